/*
 * Builds a per-hue saturation filter over the model's pre-filter using five starting numbers (0,
 * 10, -100, 20, 50), one for each of the numeric Parameters that follow. Init registers four
 * reference actions sharing algoNA, the last keyed by hueRefMsg. Unlike SelectiveBrightnessGL, it
 * does not call setPro.
 */
package valdavia.color

import valdavia.DynamicEffectType
import unnamed.StringDecoder2
import zpfr.filter.color.PerHueSaturationGL
import zpfr.model.Model
import zpfr.ui.Parameters

/** Adjusts the saturation of a specific hue. */
class SelectiveSaturationGL (model: Model) : DynamicEffectType(
    StringDecoder2.decode(""),
    { PerHueSaturationGL.create(
        model.preFilter,
        0f,
        10f,
        -100f,
        20f,
        50f
    ) },
    Parameters.HUE,
    Parameters.SATURATION_IN,
    Parameters.SATURATION_OUT,
    Parameters.TOLERANCE,
    Parameters.HARDNESS,
    StringDecoder2.decode("")
) {
    init
    {
        val hueRefMsg = StringDecoder2.decode("")
        val algoNA = StringDecoder2.decode("")

        applySetRefAction(model, StringDecoder2.decode(""), algoNA)
        applySetRefAction(model, StringDecoder2.decode(""), algoNA)
        applySetRefAction(model, StringDecoder2.decode(""), algoNA)
        applySetRefAction(model, hueRefMsg, algoNA)
    }
}

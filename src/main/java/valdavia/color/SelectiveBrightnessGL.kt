/*
 * Builds a per-hue brightness filter over the model's pre-filter using five starting numbers (0,
 * 20, -10, 20, 30). Their count matches the five numeric Parameters listed after them: hue,
 * brightness in, brightness out, tolerance and hardness. Init registers four reference actions
 * sharing algoNA, the last keyed by hueRefMsg, and then calls setPro.
 */
package valdavia.color

import valdavia.DynamicEffectType
import unnamed.StringDecoder2
import zpfr.filter.color.PerHueBrightnessGL
import zpfr.model.Model
import zpfr.ui.Parameters

/** Adjusts the brightness of a specific hue. */
class SelectiveBrightnessGL(model: Model) : DynamicEffectType (
    StringDecoder2.decode(""),
    {
        PerHueBrightnessGL.create(
            model.preFilter,
            0f,
            20f,
            -10f,
            20f,
            30f
        )
    },
    Parameters.HUE,
    Parameters.BRIGHTNESS_IN,
    Parameters.BRIGHTNESS_OUT,
    Parameters.TOLERANCE,
    Parameters.HARDNESS,
    StringDecoder2.decode("")
)
{
    init
    {
        val hueRefMsg = StringDecoder2.decode("")
        val algoNA = StringDecoder2.decode("")

        applySetRefAction(model, StringDecoder2.decode(""), algoNA)
        applySetRefAction(model, StringDecoder2.decode(""), algoNA)
        applySetRefAction(model, StringDecoder2.decode(""), algoNA)
        applySetRefAction(model, hueRefMsg, algoNA)

        setPro()
    }
}

/*
 * Registers a second effect on the RGBWaveOffsetGL filter as a DynamicEffectType. It uses one
 * shape-mode translation-and-scaling control in place of the per-channel ones, plus two reference
 * actions that share s1.
 */
package valdavia.glitch

import valdavia.DynamicEffectType

import zenderex.Generator

import unnamed.StringDecoder2

import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class RGBWaveOffsetMirroredGL(model: Model) : DynamicEffectType(StringDecoder2.decode(""), object : Generator<Filter> {
    override fun eval(): Filter {
        // The integer 1 placed before the ten floats makes this a different create call from the
        // one in RGBWaveOffsetGL, which passes ten floats only.
        return zpfr.filter.glitch.RGBWaveOffsetGL.create(model.preFilter, 1, 0f, 0f, 0.3f, 0.3f, 0f, 0f, 0.1f, 0f, 0f, 0.1f)
    }
}, arrayOf(
        Parameters.Utils_2.MODEL_ANGLE_NAMED_ANGLE,
        Parameters.Utils_2.POWER_RELATIVE,
        StringDecoder2.decode("")
)) {
    init {
        val s1 = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), s1)
        applySetRefAction(model, StringDecoder2.decode(""), s1)
        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape, "", "", StringDecoder2.decode(""), false,
                false)
        addChecked(StringDecoder2.decode(""))
    }
}

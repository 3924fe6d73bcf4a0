/*
 * Sets up a sine spike effect built on the glitch package's RGBWaveOffsetGL filter. It has a
 * single angle parameter and one combined translation-and-scaling registration in ScaleAndPanShape
 * mode.
 */
package valdavia.distort

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.filter.glitch.RGBWaveOffsetGL
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class SineSpike(model: Model) : DynamicEffectType(StringDecoder2.fm(""),
    Generator<Filter>{RGBWaveOffsetGL.create(model.preFilter, 2, 0f, 0f, 0.4f, 0.1f, 0f, 0f, 0.1f, 0f, 0f, 0.1f)},
    arrayOf(Parameters.MODEL_ANGLE_NAMED_ANGLE, StringDecoder2.fm("")
    )) {
    private val s = StringDecoder2.fm("")
    init {
        applySetRefAction(model, StringDecoder2.fm(""), StringDecoder2.fm(""))
        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape, "", "", StringDecoder2.fm(""), false, false)
        addChecked(s)
        setPro()
    }
}

/*
 * Builds a hue hills effect over the model's pre-filter in the same way as HueFanGL. It adds three
 * set-ref actions that share one decoded value, combined translation and scaling in
 * ScaleAndPanShape mode, and a checked entry. It has no manipulator and does not change the
 * referential.
 */
package valdavia.color

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class HueHillsGL(model: Model, main: FragmentMain)
    : DynamicEffectType(StringDecoder2.decode(""),
        object : Generator<Filter> {
            /**
             * The qualified name keeps this call from resolving to the effect class of the same
             * name.
             */
            override fun eval(): Filter = zpfr.filter.color.HueHillsGL.create(model.preFilter, 100f)
        },
        arrayOf(Parameters.INTENSITY, Parameters.SATURATION, Parameters.MODEL_ANGLE, StringDecoder2.decode("")))
{
    init {
        StringDecoder2.decode("").also { s ->
            applySetRefAction(model, StringDecoder2.decode(""), s)
            applySetRefAction(model, StringDecoder2.decode(""), s)
            applySetRefAction(model, StringDecoder2.decode(""), s)
            add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape,
                    StringDecoder2.decode(""), StringDecoder2.decode(""), StringDecoder2.decode(""),
                    false, false)
            addChecked(StringDecoder2.decode(""))
        }
        // setPro is called unconditionally, after the also block.
        setPro()
    }
}

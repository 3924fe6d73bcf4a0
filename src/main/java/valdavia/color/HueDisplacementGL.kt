/*
 * Builds a hue displacement effect whose filter is the same-named class in zpfr.filter.color,
 * created over the model's pre-filter with 75f. Init adds five set-ref actions that share one
 * decoded value, then translation and scaling in Window mode, then a checked entry. It always
 * calls setPro.
 */
package valdavia.color

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class HueDisplacementGL(model: Model)
    : DynamicEffectType(StringDecoder2.decode(""),
        object : Generator<Filter> {
            /**
             * The fully qualified name is needed because this class shares the simple name
             * HueDisplacementGL, and inside it an unqualified call would resolve to the effect
             * class itself.
             */
            override fun eval(): Filter = zpfr.filter.color.HueDisplacementGL.create(model.preFilter, 75f)
        },
        arrayOf(Parameters.INTENSITY, Parameters.DISTORTION, Parameters.DISPLACEMENT_FIELD, Parameters.ANGLE,
            Parameters.SATURATION, StringDecoder2.decode("")))
{
    init {
        StringDecoder2.decode("").also { s ->
            applySetRefAction(model, StringDecoder2.decode(""), s)
            applySetRefAction(model, StringDecoder2.decode(""), s)
            applySetRefAction(model, StringDecoder2.decode(""), s)
            applySetRefAction(model, StringDecoder2.decode(""), s)
            applySetRefAction(model, StringDecoder2.decode(""), s)
        }
        // Unlike the ScaleAndPanShape effects, this translation call takes a fifth string
        // argument, and both calls pass true.
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""),
            true, StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), true)
        addChecked(StringDecoder2.decode(""))
        setPro()
    }
}

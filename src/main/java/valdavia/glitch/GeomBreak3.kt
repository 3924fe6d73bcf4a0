/*
 * Defines a dynamic glitch effect that wraps model.preFilter in a zpfr GeomBreak3 filter with .1f
 * and exposes COUNT_1_10, MODEL_ANGLE_NAMED_ANGLE and one decoded name.
 */
package valdavia.glitch

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class GeomBreak3(model: Model) : DynamicEffectType(
        StringDecoder2.decode(""),
        object : Generator<Filter> {
            override fun eval(): Filter =
                    zpfr.filter.glitch.GeomBreak3.create(model.preFilter, .1f)
        },
        arrayOf(Parameters.Names.COUNT_1_10, Parameters.Names.MODEL_ANGLE_NAMED_ANGLE, StringDecoder2.decode(""))
) {
    // Three reference actions share one decoded value. They are followed by ScaleAndPanShape
    // translation and scaling, both passed false, and then a checked item, the same ending as
    // GeomBreak2.
    init {
        val refValue = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), refValue)
        applySetRefAction(model, StringDecoder2.decode(""), refValue)
        applySetRefAction(model, StringDecoder2.decode(""), refValue)
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, StringDecoder2.decode(""), StringDecoder2.decode(""), false)
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf(StringDecoder2.decode("")), false)
        addChecked(StringDecoder2.decode(""))
    }
}

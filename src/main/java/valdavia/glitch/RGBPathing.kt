/*
 * Registers the RGBPathing glitch as a LocusEffectType, which, unlike the DynamicEffectType
 * classes, also receives the model and FragmentMain directly. eval builds a new filter from
 * model.preFilter with 5f and 0.1f on each call. The parameters are four Parameters.Utils_2
 * constants and two decoded strings. Init registers, in order, three reference actions that share
 * s1, window translation and scaling, a checked entry, and setPro.
 */
package valdavia.glitch

import valdavia.LocusEffectType

import zenderex.Generator

import unnamed.StringDecoder2

import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class RGBPathing(model: Model, main: FragmentMain) : LocusEffectType(model, main, StringDecoder2.decode(""), object : Generator<Filter> {
    override fun eval(): Filter {
        return zpfr.filter.glitch.RGBPathing.create(model.preFilter, 5f, 0.1f)
    }
}, arrayOf(
        Parameters.Utils_2.COUNT_1_1000,
        Parameters.Utils_2.INTENSITY_RELATIVE,
        Parameters.Utils_2.ANGLE,
        Parameters.Utils_2.LOCUS_MODE_WITH_CD,
        StringDecoder2.decode(""),
        StringDecoder2.decode("")
)) {
    init {
        val s1 = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), s1)
        applySetRefAction(model, StringDecoder2.decode(""), s1)
        applySetRefAction(model, StringDecoder2.decode(""), s1)
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), true,
                StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)
        addChecked(StringDecoder2.decode(""))
        setPro()
    }
}

/*
 * Registers a GeomBreak6-based effect as a DynamicEffectType whose eval wraps model.preFilter in a
 * new GeomBreak6 filter on each call. Its parameter list pairs four Parameters.Utils_2 constants
 * with two decoded strings, and it takes no FragmentMain. Init registers four reference actions
 * that share s1, then translation and scaling for ScaleAndPanShape followed by Window, and finally
 * calls setPro.
 */
package valdavia.glitch

import valdavia.DynamicEffectType

import zenderex.Generator

import unnamed.StringDecoder2

import zpfr.filter.Filter
import zpfr.filter.glitch.GeomBreak6
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class Portals(model: Model) : DynamicEffectType(StringDecoder2.decode(""), object : Generator<Filter> {
    override fun eval(): Filter {
        return GeomBreak6.create(model.preFilter, 1.2f, 85f, 0f, 10)
    }
}, arrayOf(
        Parameters.Utils_2.INTENSITY,
        Parameters.Utils_2.COUNT_1_100,
        Parameters.Utils_2.MODEL_ANGLE_NAMED_ANGLE,
        Parameters.Utils_2.VIEW_ANGLE,
        StringDecoder2.decode(""),
        StringDecoder2.decode("")
)) {
    init {
        val s1 = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), s1)
        applySetRefAction(model, StringDecoder2.decode(""), s1)
        applySetRefAction(model, StringDecoder2.decode(""), s1)
        applySetRefAction(model, StringDecoder2.decode(""), s1)
        // Each delegation mode has its translation registered before its scaling, and both calls
        // pass true, as in the Window pair below.
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, StringDecoder2.decode(""), StringDecoder2.decode(""),
                true, StringDecoder2.decode(""), StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf(StringDecoder2.decode("")), true)
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), true,
                StringDecoder2.decode(""), StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)
        addChecked(StringDecoder2.decode(""))
        setPro()
    }
}

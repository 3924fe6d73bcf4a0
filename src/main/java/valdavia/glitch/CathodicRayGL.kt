/*
 * Registers a cathodic-ray glitch effect that builds the library filter of the same name over the
 * model's pre-filter. It exposes intensity and balance descriptors. The init block adds three
 * reference actions, a translation and a scaling entry, marks a checked item, and finally calls
 * setPro.
 */
package valdavia.glitch

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class CathodicRayGL(model: Model) : DynamicEffectType(
    StringDecoder2.decode(""),
    object : Generator<Filter> {
        override fun eval(): Filter {
            // Qualified with its package because the unqualified name would point back at this
            // class; the four floats are the starting values handed to the filter.
            return zpfr.filter.glitch.CathodicRayGL.create(model.preFilter, 25.0f, 10.0f, 0.0f, 0.0f)
        }
    },
    Parameters.Utils.INTENSITY,
    Parameters.Utils.BALANCE,
    StringDecoder2.decode("")
) {
    init {
        // All three applySetRefAction calls below reuse this one decoded name.
        val baseX0000Name = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), baseX0000Name)
        applySetRefAction(model, StringDecoder2.decode(""), baseX0000Name)
        applySetRefAction(model, StringDecoder2.decode(""), baseX0000Name)
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), false)
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), false)
        addChecked(StringDecoder2.decode(""))
        setPro()
    }
}

/*
 * Defines a locus-driven glitch effect that picks colors through the aliased color-pick filter
 * over the model's pre-filter. It exposes count, X and Y scale, locus-mode and color-field
 * descriptors. The init block attaches five reference actions that share one name, registers a
 * translation with an extra name and a scaling entry, both with a true flag, marks a checked item
 * and calls setPro.
 */
package valdavia.glitch

import valdavia.LocusEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class ColorPickAliased(model: Model, main: FragmentMain) : LocusEffectType(
    model, main, StringDecoder2.decode(""),
    object : Generator<Filter> {
        override fun eval(): Filter {
            // Unlike the other effects, the first value here is an Int, 4, followed by two floats;
            // the package prefix avoids resolving to this class.
            return zpfr.filter.glitch.ColorPickAliased.create(model.preFilter, 4, 0.0f, 1.0f)
        }
    },
    Parameters.Utils.COUNT_1_100, Parameters.Utils.SCALE_X, Parameters.Utils.SCALE_Y, Parameters.Utils.LOCUS_MODE_WITH_CD,
    Parameters.Utils.COLOR_FIELD, StringDecoder2.decode(""), StringDecoder2.decode("")
) {
    init {
        // All five applySetRefAction calls below pass this same decoded name.
        val centerXName: String = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), centerXName)
        applySetRefAction(model, StringDecoder2.decode(""), centerXName)
        applySetRefAction(model, StringDecoder2.decode(""), centerXName)
        applySetRefAction(model, StringDecoder2.decode(""), centerXName)
        applySetRefAction(model, StringDecoder2.decode(""), centerXName)
        // This call uses the same four-name, true-flag form as BlockTransition2ColorGL, but
        // without the sixth name.
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)
        addChecked(StringDecoder2.decode(""))
        setPro()
    }
}

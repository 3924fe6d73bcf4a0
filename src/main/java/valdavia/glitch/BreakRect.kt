/*
 * Defines a locus-driven glitch effect around the library's BreakRect filter. It passes the model,
 * the main fragment, a per-eval filter Generator and three parameter descriptors to
 * LocusEffectType. Its init wires two reference actions, a translation, a scaling entry and a
 * checked item.
 */
package valdavia.glitch

import valdavia.LocusEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class BreakRect(model: Model, main: FragmentMain) : LocusEffectType(
    model, main, StringDecoder2.decode(""),
    object : Generator<Filter> {
        override fun eval(): Filter {
            // The full package path is required here because a bare BreakRect would resolve to
            // this enclosing class, not to the filter.
            return zpfr.filter.glitch.BreakRect.create(model.preFilter, 0.1f, 0.1f, 0.0f)
        }
    },
    Parameters.Utils.COLOR1A,
    Parameters.Utils.MODEL_ANGLE_NAMED_ANGLE,
    Parameters.Utils.LOCUS_MODE_WITH_CD,
    StringDecoder2.decode(""),
    StringDecoder2.decode("")
) {
    init {
        // This name is decoded first but used only at the end, by addChecked; the two reference
        // actions use positionXFieldName instead.
        val rectTypeFieldName: String = StringDecoder2.decode("")
        val positionXFieldName: String = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), positionXFieldName)
        applySetRefAction(model, StringDecoder2.decode(""), positionXFieldName)
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), false)
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), false)
        addChecked(rectTypeFieldName)
    }
}

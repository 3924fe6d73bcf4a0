/*
 * Builds a contour-interpolation glitch effect on LocusEffectType whose generator combines the raw
 * input with a blurred copy of it. The parameter list uses LOCUS_MODE without the CD variant. The
 * init block registers five ref actions but no translation or scaling, then adds the checked entry
 * and calls setPro.
 */
package valdavia.glitch

import valdavia.DynamicEffectType
import valdavia.LocusEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class ContourInterpolate(model: Model, main: FragmentMain)
: LocusEffectType(
    model, main, StringDecoder2.decode(""),
    object : Generator<Filter> {
        override fun eval(): Filter {
            // makeBlur is handed the current model.preFilter with 5.0f, and its result is used as
            // a second input.
            val blurred = DynamicEffectType.makeBlur(
                model, model.preFilter, 5.0f)
            // Both the unblurred preFilter and the blurred filter go to create, along with 10 and
            // 0.0f.
            val filter = zpfr.filter.glitch.ContourInterpolate.create(model.preFilter, blurred, 10,
                0.0f)
            // the blurred input stays referenced by the resulting filter
            filter.addRef(StringDecoder2.decode(""), blurred)
            return filter
        }
    },
    arrayOf(
        Parameters.Utils_2.COUNT_1_100,
        Parameters.Utils_2.SMOOTHING,
        Parameters.Utils_2.ANGLE,
        Parameters.Utils_2.LOCUS_MODE,
        StringDecoder2.decode("")
    )
) {
    init {
        val ATTACHMENT = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), ATTACHMENT)
        // Only this ref action uses a separately decoded third argument in place of ATTACHMENT.
        applySetRefAction(model, StringDecoder2.decode(""), StringDecoder2.decode(""))
        applySetRefAction(model, StringDecoder2.decode(""), ATTACHMENT)
        applySetRefAction(model, StringDecoder2.decode(""), ATTACHMENT)
        applySetRefAction(model, StringDecoder2.decode(""), ATTACHMENT)
        val CHECKED = StringDecoder2.decode("")
        addChecked(CHECKED)
        setPro()
    }
}

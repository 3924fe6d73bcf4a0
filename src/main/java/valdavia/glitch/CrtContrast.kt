/*
 * Builds a CRT-contrast glitch effect on LocusEffectType with intensity, radius and plain
 * LOCUS_MODE parameters. Its init block holds just two ref actions and the checked entry, with no
 * gesture setup and no setPro call.
 */
package valdavia.glitch

import valdavia.LocusEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class CrtContrast(model: Model, main: FragmentMain)
    : LocusEffectType(
    model, main, StringDecoder2.decode(""),
    object : Generator<Filter> {
        /**
         * The current model.preFilter is passed with the starting values 50.0f and 20.0f, in the
         * same order as the INTENSITY and RADIUS entries.
         */
        override fun eval(): Filter =
            zpfr.filter.glitch.CrtContrast.create(model.preFilter, 50.0f, 20.0f)
    },
    arrayOf(
        Parameters.Utils_2.INTENSITY,
        Parameters.Utils_2.RADIUS,
        Parameters.Utils_2.LOCUS_MODE,
        StringDecoder2.decode("")
    )
) {
    init {
        val ATTACHMENT = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), ATTACHMENT)
        applySetRefAction(model, StringDecoder2.decode(""), ATTACHMENT)

        val CHECKED = StringDecoder2.decode("")
        addChecked(CHECKED)
    }
}

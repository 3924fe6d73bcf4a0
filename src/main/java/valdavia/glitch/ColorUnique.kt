/*
 * Builds a unique-colour glitch effect on LocusEffectType whose parameters include separate
 * SCALE_X and SCALE_Y entries where the colour-pick effects have ANGLE. The init block follows the
 * same order: five ref actions on a shared attachment name, window translation and scaling with
 * the flag true, the checked entry, then setPro.
 */
package valdavia.glitch

import valdavia.LocusEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class ColorUnique(model: Model, main: FragmentMain)
    :LocusEffectType(
    model, main, StringDecoder2.decode(""),
    object : Generator<Filter> {
        /**
         * eval reads model.preFilter at call time and passes it with the fixed starting arguments
         * 4, 0.0f and 1.0f.
         */
        override fun eval(): Filter =
            zpfr.filter.glitch.ColorUnique.create(model.preFilter, 4, 0.0f, 1.0f)
    },
    arrayOf(
        Parameters.Utils_2.COUNT_1_100,
        Parameters.Utils_2.SCALE_X,
        Parameters.Utils_2.SCALE_Y,
        Parameters.Utils_2.LOCUS_MODE_WITH_CD,
        Parameters.Utils_2.COLOR_FIELD,
        StringDecoder2.decode(""),
        StringDecoder2.decode(""))
) {
    init {
        val ATTACHMENT = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), ATTACHMENT)
        applySetRefAction(model, StringDecoder2.decode(""), ATTACHMENT)
        applySetRefAction(model, StringDecoder2.decode(""), ATTACHMENT)
        applySetRefAction(model, StringDecoder2.decode(""), ATTACHMENT)
        applySetRefAction(model, StringDecoder2.decode(""), ATTACHMENT)
        // The translation call passes a trailing decoded name after the true flag, as
        // ColorPickAngular and ColorPickCircle do.
        add2xTranslation(
            FragmentMain.DelegationMode.Window,
            StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode("")
        )
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)
        val CHECKED = StringDecoder2.decode("")
        addChecked(CHECKED)
        setPro()
    }
}

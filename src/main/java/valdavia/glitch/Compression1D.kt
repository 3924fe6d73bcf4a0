/*
 * Builds a one-dimensional compression glitch effect on LocusEffectType with three trailing
 * decoded parameter entries. The init block registers four ref actions, then two
 * translation-and-scaling pairs: the Window pair with the flag true, followed by the
 * ScaleAndPanShape pair with the flag false. The checked entry and setPro come last.
 */
package valdavia.glitch

import valdavia.LocusEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class Compression1D(model: Model, main: FragmentMain)
    : LocusEffectType(
    model, main, StringDecoder2.decode(""),
    object : Generator<Filter> {
        /**
         * The current model.preFilter is passed along with the starting arguments 25.0f, 0.0f,
         * 0.0f and 1.0f.
         */
        override fun eval(): Filter =
            zpfr.filter.glitch.Compression1D.create(model.preFilter, 25.0f, 0.0f, 0.0f, 1.0f)
    },
    arrayOf(
        Parameters.Utils_2.INTENSITY_RELATIVE,
        Parameters.Utils_2.ANGLE,
        Parameters.Utils_2.LOCUS_MODE_WITH_CD,
        Parameters.Utils_2.DISPLACEMENT_FIELD,
        StringDecoder2.decode(""),
        StringDecoder2.decode(""),
        StringDecoder2.decode(""))
) {
    init {
        val ATTACHMENT = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), ATTACHMENT)
        applySetRefAction(model, StringDecoder2.decode(""), ATTACHMENT)
        applySetRefAction(model, StringDecoder2.decode(""), ATTACHMENT)
        applySetRefAction(model, StringDecoder2.decode(""), ATTACHMENT)

        // This Window translation passes two extra decoded names after the flag, one more than the
        // colour-pick effects pass.
        add2xTranslation(FragmentMain.DelegationMode.Window,
            StringDecoder2.decode(""), StringDecoder2.decode(""), true,
            StringDecoder2.decode(""), StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)

        // The second pair targets ScaleAndPanShape with the flag false and no trailing names, so
        // the two delegation modes are set up with opposite flags.
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape,
            StringDecoder2.decode(""), StringDecoder2.decode(""), false)
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape,
            arrayOf(StringDecoder2.decode("")), false)
        val CHECKED = StringDecoder2.decode("")
        addChecked(CHECKED)
        setPro()
    }
}

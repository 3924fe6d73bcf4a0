/*
 * Builds a coloured-stripes glitch effect on LocusEffectType whose parameters cover colour,
 * regularity, random seed, colour variability, model angle and locus mode, followed by two decoded
 * entries. Its init block registers four ref actions rather than five and passes false to both
 * window translation and scaling. It does not call setPro.
 */
package valdavia.glitch

import android.graphics.Color
import valdavia.LocusEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class ColoredStripes(model: Model, main: FragmentMain) :
    LocusEffectType(
        model,
        main,
        StringDecoder2.decode(""),
        object : Generator<Filter> {
            override fun eval(): Filter =
                zpfr.filter.glitch.ColoredStripes.create(model.preFilter, 0.1f, 0.1f, 0.0f,
                    Color.argb(64, 255, 128, 0))
        },
        arrayOf(
            Parameters.Utils_2.COLOR1A,
            Parameters.Utils_2.REGULARITY,
            Parameters.Utils_2.RANDOMSEED,
            Parameters.Utils_2.COLOR_VARIABILITY,

            Parameters.Utils_2.MODEL_ANGLE_NAMED_ANGLE,
            Parameters.Utils_2.LOCUS_MODE_WITH_CD,
            StringDecoder2.decode(""),
            StringDecoder2.decode("")
        )
    ) {

    init {
        val ATTACHMENT = StringDecoder2.decode("")

        // The four ref actions share the ATTACHMENT value decoded once above.
        applySetRefAction(model, StringDecoder2.decode(""), ATTACHMENT)
        applySetRefAction(model, StringDecoder2.decode(""), ATTACHMENT)
        applySetRefAction(model, StringDecoder2.decode(""), ATTACHMENT)
        applySetRefAction(model, StringDecoder2.decode(""), ATTACHMENT)
        // The false flag here and in addScaling below is the reverse of the true used by the
        // colour-pick effects.
        add2xTranslation(
            FragmentMain.DelegationMode.Window,
            StringDecoder2.decode(""), StringDecoder2.decode(""), false
        )
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), false)
        // the checked parameter is the second to last entry of the parameter list
        val CHECKED = StringDecoder2.decode("")
        addChecked(CHECKED)
    }
}

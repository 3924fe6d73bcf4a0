/*
 * Declares an effect type whose filter comes from ExternalColoredBorderGL.createUneven applied to
 * the model's prefilter. Its parameters are the four side parameters, a colour, aspect ratio and
 * one decoded key. After the superclass constructor has run, the init block registers three
 * reference actions, one translation and one scaling entry, then a checked entry, and finally
 * calls setPro.
 */
package valdavia.border

import valdavia.DynamicEffectType
import unnamed.StringDecoder2
import zpfr.filter.border.ExternalColoredBorderGL
import zpfr.model.Model
import zpfr.ui.Parameters

class ExternalUnevenBorderedColor(
    model: Model
) : DynamicEffectType(
    StringDecoder2.decode(""), {
        /**
         * One value fills two adjacent createUneven arguments, so both start at 10.0f. The two
         * arguments after them start at 0.0f.
         */
        val pr = 10.0f

        ExternalColoredBorderGL.createUneven(
            model.preFilter,
            -16777216,
            pr, pr,
            0.0f, 0.0f
        )
    },
    arrayOf(
        Parameters.LEFT, Parameters.RIGHT,
            Parameters.TOP, Parameters.BOTTOM,
        Parameters.COLOR1A, Parameters.ASPECT_RATIO, StringDecoder2.decode("")
    )
) {
    init {
        val wf = StringDecoder2.decode("")

        applySetRefAction(model, StringDecoder2.decode(""), wf)
        applySetRefAction(model, StringDecoder2.decode(""), wf)
        applySetRefAction(model, StringDecoder2.decode(""), wf)


        val er = StringDecoder2.decode("")

        add2xTranslation(
            StringDecoder2.decode(""),
            StringDecoder2.decode(""), true, er
        )

        addScaling(arrayOf(er), true)

        addChecked(StringDecoder2.decode(""))
        setPro()
    }
}

/*
 * Declares an effect type that wraps MarkerBorderGL.create over the model's prefilter, with 20.0f
 * as its last argument. Its parameters are thickness, colour, regularity, random seed, a named
 * model angle, aspect ratio and two decoded keys. The init block runs after the superclass
 * constructor. It registers six reference actions, then a translation and scaling pair for the
 * Window delegation mode, a second pair for the Offset mode, and a checked entry.
 */
package valdavia.border

import valdavia.DynamicEffectType
import unnamed.StringDecoder2
import zpfr.filter.border.MarkerBorderGL
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class MarkerBorder(
        model: Model

) : DynamicEffectType(
        StringDecoder2.decode(""), {
    /**
     * The lambda captures model and reads preFilter only when it is invoked, so it uses whatever
     * prefilter the model holds at that moment, not at construction.
     */
    MarkerBorderGL.create(
        model.preFilter, -16777216, 20.0f
    )
        },
        arrayOf(
            Parameters.THICKNESS,
            Parameters.COLOR1A,
            Parameters.REGULARITY,
            Parameters.RANDOMSEED,
            Parameters.MODEL_ANGLE_NAMED_ANGLE,
            Parameters.ASPECT_RATIO,
            StringDecoder2.decode(""),
            StringDecoder2.decode("")
        )
) {
    init {
        // Decoded once and shared as the third argument of all six applySetRefAction calls below.
        val wf = StringDecoder2.decode("")

        applySetRefAction(model, StringDecoder2.decode(""), wf)
        applySetRefAction(model, StringDecoder2.decode(""), wf)
        applySetRefAction(model, StringDecoder2.decode(""), wf)
        applySetRefAction(model, StringDecoder2.decode(""), wf)
        applySetRefAction(model, StringDecoder2.decode(""), wf)
        applySetRefAction(model, StringDecoder2.decode(""), wf)

        add2xTranslation(
            FragmentMain.DelegationMode.Window, StringDecoder2.decode(""),
            StringDecoder2.decode(""), true,
          StringDecoder2.decode("")
        )

        addScaling(
            FragmentMain.DelegationMode.Window,
            arrayOf(StringDecoder2.decode("")), true
        )


        // The Offset translation passes one more decoded string than the Window call above, so the
        // two modes are registered with different argument lists.
        add2xTranslation(FragmentMain.DelegationMode.Offset,
            StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""), StringDecoder2.decode(""))

        addScaling(
            FragmentMain.DelegationMode.Offset,
            arrayOf(StringDecoder2.decode("")), true
        )


        addChecked(StringDecoder2.decode(""))

    }
}

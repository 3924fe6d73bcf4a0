/*
 * Builds a copy-machine glitch effect on DynamicEffectType rather than LocusEffectType, so the
 * constructor takes only the model and passes no FragmentMain. The init block registers three ref
 * actions, then a ScaleAndPanShape translation-and-scaling pair followed by a Window pair, all
 * with the flag true, and finally the checked entry and setPro.
 */
package valdavia.glitch

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.filter.glitch.GeomBreak4
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class CopyMachine(model: Model) : DynamicEffectType(
    StringDecoder2.decode(""),
    object : Generator<Filter> {
        /**
         * GeomBreak4 receives the current model.preFilter at eval time, with the starting
         * arguments 0.5f, 0.5f, 0.1f and 1.
         */
        override fun eval(): Filter =
            GeomBreak4.create(model.preFilter, 0.5f, 0.5f, 0.1f, 1)
    },
    arrayOf(
        Parameters.Utils_2.COUNT_1_100,
        Parameters.Utils_2.MODEL_ANGLE_NAMED_ANGLE,
        StringDecoder2.decode(""),
        StringDecoder2.decode("")
    )
) {
    init {
        val ATTACHMENT = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), ATTACHMENT)
        applySetRefAction(model, StringDecoder2.decode(""), ATTACHMENT)
        applySetRefAction(model, StringDecoder2.decode(""), ATTACHMENT)
        // The ScaleAndPanShape pair is registered before the Window pair, which is the opposite of
        // the order used in Compression1D.
        add2xTranslation(
            FragmentMain.DelegationMode.ScaleAndPanShape,
            StringDecoder2.decode(""), StringDecoder2.decode(""), true)
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape,
            arrayOf(StringDecoder2.decode("")), true)
        // The Window translation passes two extra decoded names after the flag, as the one in
        // Compression1D does.
        add2xTranslation(FragmentMain.DelegationMode.Window,
            StringDecoder2.decode(""), StringDecoder2.decode(""),
            true, StringDecoder2.decode(""), StringDecoder2.decode("")
        )
        addScaling(FragmentMain.DelegationMode.Window,
            arrayOf(StringDecoder2.decode("")), true)
        val CHECKED = StringDecoder2.decode("")
        addChecked(CHECKED)
        setPro()
    }
}

/*
 * Defines a caustics light effect: the superclass gets a decoded label, a generator for the
 * caustics filter, and eight parameter entries, the last a decoded string. After the superclass is
 * constructed, init adds seven set-ref actions that share one value, then a two-axis translation
 * and a scaling control, both in Window mode, and finally a checked entry.
 */
package valdavia.lights

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class CausticsGL(model: Model) : DynamicEffectType(StringDecoder2.decode(""),

    object : Generator<Filter> {
        /**
         * Runs on each eval call and reads model.preFilter at that time, so the filter uses the
         * model's current pre-filter.
         */
        override fun eval(): Filter = zpfr.filter.color.CausticsGL.create(model.preFilter, 20f, 3f)
    },

    arrayOf(Parameters.Utils.INTENSITY_RELATIVE, Parameters.Utils.REGULARITY, Parameters.Utils.DISPERSION,
        Parameters.Utils.VIGNETTING, Parameters.Utils.MODEL_ANGLE, Parameters.Utils.RANDOMSEED,
        Parameters.Utils.COLOR1A, StringDecoder2.decode(""))) {

    init {
        val s = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), s)
        applySetRefAction(model, StringDecoder2.decode(""), s)

        applySetRefAction(model, StringDecoder2.decode(""), s)
        applySetRefAction(model, StringDecoder2.decode(""), s)

        applySetRefAction(model, StringDecoder2.decode(""), s)
        applySetRefAction(model, StringDecoder2.decode(""), s)

        applySetRefAction(model, StringDecoder2.decode(""), s)

        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), true,
            StringDecoder2.decode(""), StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)

        addChecked(StringDecoder2.decode(""))
    }
}

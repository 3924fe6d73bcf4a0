/*
 * Defines a bokeh light effect: the DynamicEffectType superclass gets a decoded label, a generator
 * that builds the filter on the model's pre-filter, and eight parameter entries (seven from
 * Parameters.Utils, one decoded). The init block then registers six set-ref actions, one
 * translation-and-scaling control in ScaleAndPanShape mode, and a checked entry.
 */
package valdavia.lights

import android.graphics.Color
import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters

class BokehLightsGL(model: Model, main: FragmentMain) : DynamicEffectType(StringDecoder2.decode(""),

    object : Generator<Filter> {
        /**
         * model.preFilter is read on every eval call, so each filter wraps whatever pre-filter the
         * model holds at that moment.
         */
        override fun eval(): Filter =
            zpfr.filter.color.BokehLightsGL.create(model.preFilter, 30f, 15f, Color.rgb(0x79, 0xad, 0xec), 50f, 50f, 0.2f)
    },

    arrayOf(Parameters.Utils.INTENSITY, Parameters.Utils.BLADE_COUNT, Parameters.Utils.REGULARITY,
        Parameters.Utils.RADIUS, Parameters.Utils.RADIUS_VARIABILITY, Parameters.Utils.COLOR_VARIABILITY,
        Parameters.Utils.COLOR1A, StringDecoder2.decode(""))) {

    init {
        // The one decoded value s is the last argument of all six applySetRefAction calls.
        val s = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), s)
        applySetRefAction(model, StringDecoder2.decode(""), s)

        applySetRefAction(model, StringDecoder2.decode(""), s)
        applySetRefAction(model, StringDecoder2.decode(""), s)

        applySetRefAction(model, StringDecoder2.decode(""), s)
        applySetRefAction(model, StringDecoder2.decode(""), s)

        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape, StringDecoder2.decode(""),
            StringDecoder2.decode(""), StringDecoder2.decode(""), false, false)

        addChecked(StringDecoder2.decode(""))
    }
}

/*
 * Defines a directional light effect: the superclass gets a decoded label, a generator for the
 * directional light filter, and eight parameter entries (seven from Parameters.Utils, one
 * decoded). The init block registers seven set-ref actions that share one decoded value, a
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

class DirectionalLightGL (model: Model, main: FragmentMain) : DynamicEffectType(StringDecoder2.decode(""),

    object : Generator<Filter> {
        /**
         * Color.rgb(0x79, 0xad, 0xec) packs an opaque color with red 121, green 173 and blue 236,
         * and model.preFilter is read anew on each eval call.
         */
        override fun eval(): Filter =
            zpfr.filter.color.DirectionalLightGL.create(model.preFilter, 0.3f, Color.rgb(0x79, 0xad, 0xec), 50f, 0.8f)
    },

    arrayOf(Parameters.Utils.INTENSITY, Parameters.Utils.LIGHT_SOURCE_ANGLE,
        Parameters.Utils.MODEL_ANGLE_NAMED_ANGLE, Parameters.Utils.REGULARITY, Parameters.Utils.COLOR_VARIABILITY,
        Parameters.Utils.BLUR, Parameters.Utils.COLOR1A, StringDecoder2.decode(""))) {

    init {
        val s = StringDecoder2.decode("")
        applySetRefAction(model, StringDecoder2.decode(""), s)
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

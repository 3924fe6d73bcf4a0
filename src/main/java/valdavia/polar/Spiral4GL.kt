/*
 * Defines a spiral effect type whose generator wraps the model's pre-filter in a new Spiral4GL
 * filter and whose seven parameter entries add DISTORTION and SHADOWS to the Spiral3GL set.
 * Construction then registers six ref actions on one shared center value, a Window translation and
 * scaling, an Offset translation and scaling, one checked entry, and finally calls setPro.
 */
package valdavia.polar

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.filter.polar.Spiral4GL as Spiral4GLFilter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters.Utils.ASPECT_RATIO
import zpfr.ui.Parameters.Utils.DISTORTION
import zpfr.ui.Parameters.Utils.INTENSITY_RELATIVE
import zpfr.ui.Parameters.Utils.MODEL_ANGLE
import zpfr.ui.Parameters.Utils.SHADOWS

class Spiral4GL(model: Model): DynamicEffectType(
    StringDecoder2.decode(""),
    object : Generator<Filter> {
        /**
         * model.preFilter is read on each eval call, not captured once, so every new filter wraps
         * the model's current pre-filter; the fixed arguments match SpiralDrosteGL's exactly.
         */
        override fun eval(): Filter = Spiral4GLFilter.create(model.preFilter, 0f, 0f, 0.75f, 17f, 1f, false)
    },
    arrayOf(INTENSITY_RELATIVE, DISTORTION, MODEL_ANGLE, ASPECT_RATIO, SHADOWS, StringDecoder2.decode(""), StringDecoder2.decode(""))
)
{
    init {
        val center = StringDecoder2.decode("")

        // All six calls pass the same center value and differ only in the second, separately
        // decoded argument.
        applySetRefAction(model, StringDecoder2.decode(""), center);
        applySetRefAction(model, StringDecoder2.decode(""), center);
        applySetRefAction(model, StringDecoder2.decode(""), center);
        applySetRefAction(model, StringDecoder2.decode(""), center);
        applySetRefAction(model, StringDecoder2.decode(""), center);
        applySetRefAction(model, StringDecoder2.decode(""), center);

        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), false)
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")))
        // The Offset translation passes true and one extra decoded argument, where the Window
        // translation above passes false and no extra argument.
        add2xTranslation(FragmentMain.DelegationMode.Offset, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.Offset, arrayOf(StringDecoder2.decode("")))
        addChecked(StringDecoder2.decode(""))
        // setPro runs only after every registration above has been made.
        setPro()
    }
}

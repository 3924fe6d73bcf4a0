/*
 * Defines a spiral effect type by handing DynamicEffectType a decoded name, a generator that wraps
 * the model's pre-filter in a new Spiral3GL filter, and six parameter entries: four shared
 * constants followed by two decoded ones. The init block then runs during construction in a fixed
 * order. It registers five ref actions that share one center value, then a translation and a
 * scaling for Window mode, then the same pair for Offset mode, and finally one checked entry.
 */
package valdavia.polar

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.filter.polar.Spiral3GL as Spiral3GLFilter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters.Utils.ASPECT_RATIO
import zpfr.ui.Parameters.Utils.COUNT_1_1000
import zpfr.ui.Parameters.Utils.INTENSITY_RELATIVE
import zpfr.ui.Parameters.Utils.MODEL_ANGLE

class Spiral3GL(model: Model): DynamicEffectType(
    StringDecoder2.decode(""),
    object : Generator<Filter> {
        /**
         * The anonymous generator captures the constructor's model and reads model.preFilter on
         * each eval call rather than at construction, so every filter it creates wraps the
         * pre-filter the model holds at that moment; the third argument is 1f here where Spiral4GL
         * and SpiralDrosteGL pass 0.75f.
         */
        override fun eval(): Filter = Spiral3GLFilter.create(model.preFilter, 0f, 0f, 1f, 17f, 1f, false)
    },
    arrayOf(INTENSITY_RELATIVE, MODEL_ANGLE, COUNT_1_1000, ASPECT_RATIO, StringDecoder2.decode(""), StringDecoder2.decode(""))
)
{
    init {
        val center = StringDecoder2.decode("")

        applySetRefAction(model, StringDecoder2.decode(""), center);
        applySetRefAction(model, StringDecoder2.decode(""), center);
        applySetRefAction(model, StringDecoder2.decode(""), center);
        applySetRefAction(model, StringDecoder2.decode(""), center);
        applySetRefAction(model, StringDecoder2.decode(""), center);

        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), false)
        // One decoded value serves both scaling calls below, so the Window and Offset arrays carry
        // the same string.
        val bandWidth = StringDecoder2.decode("")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(bandWidth))
        add2xTranslation(FragmentMain.DelegationMode.Offset, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""))
        addScaling(FragmentMain.DelegationMode.Offset, arrayOf(bandWidth))
        addChecked(StringDecoder2.decode(""))
    }
}

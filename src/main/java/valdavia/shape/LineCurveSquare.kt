/*
 * Defines a square line-curve shape effect type using the same parameter list and registration
 * sequence as LineCurve, with a LineCurveSquare filter in its generator. The init block registers
 * six ref actions on one center value, a Window translation and scaling, and one checked entry,
 * then calls setPro last.
 */
package valdavia.shape

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.filter.shapes.LineCurveSquare as LineCurveSquareFilter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters.Utils.COLOR1A
import zpfr.ui.Parameters.Utils.COUNT_1_1000
import zpfr.ui.Parameters.Utils.MODEL_ANGLE
import zpfr.ui.Parameters.Utils.THICKNESS

class LineCurveSquare(model: Model): DynamicEffectType(
    StringDecoder2.decode(""),
    object : Generator<Filter> {
        /**
         * Each eval call builds a filter from the pre-filter the model holds at that moment; no
         * other arguments are supplied.
         */
        override fun eval(): Filter = LineCurveSquareFilter.create(model.preFilter)
    },
    arrayOf(COUNT_1_1000, THICKNESS, MODEL_ANGLE, COLOR1A, StringDecoder2.decode(""))
)
{
    init {
        val center = StringDecoder2.decode("")

        applySetRefAction(model, StringDecoder2.decode(""), center);
        applySetRefAction(model, StringDecoder2.decode(""), center);
        applySetRefAction(model, StringDecoder2.decode(""), center);
        applySetRefAction(model, StringDecoder2.decode(""), center);
        applySetRefAction(model, StringDecoder2.decode(""), center);
        applySetRefAction(model, StringDecoder2.decode(""), center);

        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), false)
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), false)

        addChecked(StringDecoder2.decode(""))
        // setPro is the only step that distinguishes this init block from LineCurve's.
        setPro()
    }
}

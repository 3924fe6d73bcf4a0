/*
 * Defines a bar-code shape effect type whose generator wraps the model's pre-filter in a new
 * BarCode filter with one integer argument, and whose five parameter entries are MODE, GLOW,
 * MODEL_ANGLE, COLOR1A and one decoded entry. Construction registers seven ref actions on a shared
 * center value, then a single Window translation and scaling with no Offset pair, then one checked
 * entry.
 */
package valdavia.shape

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.filter.shapes.BarCode as BarCodeFilter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters.Utils.COLOR1A
import zpfr.ui.Parameters.Utils.GLOW
import zpfr.ui.Parameters.Utils.MODE
import zpfr.ui.Parameters.Utils.MODEL_ANGLE

class BarCode(model: Model): DynamicEffectType(
    StringDecoder2.decode(""),
    object : Generator<Filter> {
        /**
         * The integer -16777216 is 0xFF000000 as a 32-bit value; preFilter is read on each eval
         * call.
         */
        override fun eval(): Filter = BarCodeFilter.create(model.preFilter, -16777216)
    },
    arrayOf(MODE, GLOW, MODEL_ANGLE, COLOR1A, StringDecoder2.decode(""))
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
        applySetRefAction(model, StringDecoder2.decode(""), center);

        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), false)
        // The explicit false third argument is passed here, as in the other shape types except
        // Grid2D, which passes true.
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), false)
        addChecked(StringDecoder2.decode(""))
    }
}

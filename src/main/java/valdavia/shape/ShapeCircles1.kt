/*
 * Defines a circle-pattern shape effect type whose generator wraps the model's pre-filter in a new
 * ShapeCircles1 filter, and whose ten parameter entries include mode, thickness, count,
 * regularity, random seed, radius, color, angle, glow and one decoded entry. The init block
 * registers nine ref actions on one center value, then a Window translation and scaling, then one
 * checked entry, and ends with setPro.
 */
package valdavia.shape

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.filter.shapes.ShapeCircles1 as ShapeCircles1Filter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters.Utils.COLOR1A
import zpfr.ui.Parameters.Utils.COUNT_1_1000
import zpfr.ui.Parameters.Utils.GLOW
import zpfr.ui.Parameters.Utils.MODEL_ANGLE
import zpfr.ui.Parameters.Utils.MODE_0_4095
import zpfr.ui.Parameters.Utils.RADIUS
import zpfr.ui.Parameters.Utils.RANDOMSEED
import zpfr.ui.Parameters.Utils.REGULARITY
import zpfr.ui.Parameters.Utils.THICKNESS

class ShapeCircles1(model: Model): DynamicEffectType(
    StringDecoder2.decode(""),
    object : Generator<Filter> {
        /**
         * The arguments match Grid2D's: 5f, 5f, 1.5f, -0xff0001 and 60f; ShapeCircles2 differs
         * only in passing 0.75f as the third value.
         */
        override fun eval(): Filter = ShapeCircles1Filter.create(model.preFilter, 5f, 5f, 1.5f, -0xff0001, 60f)
    },
    arrayOf(MODE_0_4095, THICKNESS, COUNT_1_1000, REGULARITY, RANDOMSEED, RADIUS, COLOR1A, MODEL_ANGLE, GLOW, StringDecoder2.decode(""))
)
{
    init {
        val center = StringDecoder2.decode("")

        // Nine ref actions follow, all sharing the center value and each decoding its own second
        // argument.
        applySetRefAction(model, StringDecoder2.decode(""), center);
        applySetRefAction(model, StringDecoder2.decode(""), center);
        applySetRefAction(model, StringDecoder2.decode(""), center);
        applySetRefAction(model, StringDecoder2.decode(""), center);
        applySetRefAction(model, StringDecoder2.decode(""), center);
        applySetRefAction(model, StringDecoder2.decode(""), center);
        applySetRefAction(model, StringDecoder2.decode(""), center);
        applySetRefAction(model, StringDecoder2.decode(""), center);
        applySetRefAction(model, StringDecoder2.decode(""), center);

        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), false)
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), false)
        addChecked(StringDecoder2.decode(""))
        // setPro comes after the checked entry, so it is the final step of construction.
        setPro()
    }
}

/*
 * Defines a grid shape effect type whose generator wraps the model's pre-filter in a new Grid2D
 * filter, and whose six parameter entries cover thickness, count, color, angle, glow and one
 * decoded entry. The init block registers five ref actions on one center value, a Window
 * translation and scaling, and one checked entry.
 */
package valdavia.shape

import valdavia.DynamicEffectType
import zenderex.Generator
import unnamed.StringDecoder2
import zpfr.filter.Filter
import zpfr.filter.shapes.Grid2D as Grid2DFilter
import zpfr.model.Model
import zpfr.ui.FragmentMain
import zpfr.ui.Parameters.Utils.COLOR1A
import zpfr.ui.Parameters.Utils.COUNT_1_1000
import zpfr.ui.Parameters.Utils.GLOW
import zpfr.ui.Parameters.Utils.MODEL_ANGLE
import zpfr.ui.Parameters.Utils.THICKNESS

class Grid2D(model: Model): DynamicEffectType(
    StringDecoder2.decode(""),
    object : Generator<Filter> {
        /**
         * The fixed arguments are the same as ShapeCircles1's: 5f, 5f, 1.5f, -0xff0001 (0xFF00FFFF
         * as a 32-bit value) and 60f.
         */
        override fun eval(): Filter = Grid2DFilter.create(model.preFilter, 5f, 5f, 1.5f, -0xff0001, 60f)
    },
    arrayOf(THICKNESS, COUNT_1_1000, COLOR1A, MODEL_ANGLE, GLOW, StringDecoder2.decode(""))
)
{
    init {
        val center = StringDecoder2.decode("")

        applySetRefAction(model, StringDecoder2.decode(""), center);
        applySetRefAction(model, StringDecoder2.decode(""), center);
        applySetRefAction(model, StringDecoder2.decode(""), center);
        applySetRefAction(model, StringDecoder2.decode(""), center);
        applySetRefAction(model, StringDecoder2.decode(""), center);

        // This is the only translation call in this group that passes true in Window mode together
        // with two extra decoded arguments.
        add2xTranslation(FragmentMain.DelegationMode.Window, StringDecoder2.decode(""), StringDecoder2.decode(""), true, StringDecoder2.decode(""), StringDecoder2.decode(""))
        // Passes true where BarCode, LineCurve and the other shape types pass false.
        addScaling(FragmentMain.DelegationMode.Window, arrayOf(StringDecoder2.decode("")), true)

        addChecked(StringDecoder2.decode(""))
    }
}

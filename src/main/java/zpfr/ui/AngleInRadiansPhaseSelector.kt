/*
 * A float slider that sends the raw slider value to one filter argument, but converts from radians
 * to degrees before formatting its label.
 */
package zpfr.ui

import cyberen.FluidSelector
import zpfr.filter.Constant
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.util.SelectorBuilder

class RadiansPhaseSel(
    private val filter: Filter,
    private val argName: String,
    private val minAngle: Float,
    private val maxAngle: Float,
    private val name: String,
    initial: Float,
    lo: Float,
    hi: Float,
    title: String,
    tag: String
) :
    SelectorBuilder.FloatSelector(initial, lo, hi, title, tag) {
    /**
     * The filter gets the unconverted value; only the label is converted. Priority 0 selects
     * SELECTOR_PRIORITY_0, and anything else selects SELECTOR_PRIORITY_1.
     */
    override fun modifyModel(model: Model, x: Float, priority: Int) {
        filter.setArgAsync(
            argName,
            Constant(x),
            if (priority == 0) FragmentMain.SELECTOR_PRIORITY_0 else FragmentMain.SELECTOR_PRIORITY_1
        )
    }

    override fun getValueText(v: Float): String {
        // Converts radians to degrees in double precision: for example, 1.5708 * 180 / PI gives
        // about 90.0, which is then formatted.
        val value = v * 180 / Math.PI
        return FluidSelector.format.format(value).toString() + ""
    }

    override fun modifyParameters(parameters: zpfr.model.Parameters, x: Float) {}

}

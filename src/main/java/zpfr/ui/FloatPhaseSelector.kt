/*
 * A float slider that sends its value unchanged to one filter argument; since it does not override
 * getValueText, its label comes from FloatSelector.
 */
package zpfr.ui

import zpfr.filter.Constant
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.util.SelectorBuilder

class FloatPhaseSel(
    private val filter: Filter,
    private val argName: String,
    private val size: Float,
    private val min: Float,
    private val max: Float,
    private val name: String,
    initial: Float,
    lo: Float,
    hi: Float,
    title: String,
    tag: String
) :
    SelectorBuilder.FloatSelector(initial, lo, hi, title, tag) {
    /**
     * Each change becomes a Constant that is set asynchronously, with priority 0 mapped to
     * SELECTOR_PRIORITY_0 and other values mapped to SELECTOR_PRIORITY_1.
     */
    override fun modifyModel(model: Model, x: Float, priority: Int) {
        filter.setArgAsync(
            argName,
            Constant(x),
            if (priority == 0) FragmentMain.SELECTOR_PRIORITY_0 else FragmentMain.SELECTOR_PRIORITY_1
        )
    }

    override fun modifyParameters(parameters: zpfr.model.Parameters, x: Float) {}

}

/*
 * A color swatch selector that forwards the picked color object to one filter argument.
 */
package zpfr.ui

import zpfr.filter.Constant
import zpfr.filter.Filter
import zpfr.model.Model
import zpfr.ui.util.SelectorBuilder

class ColorSel(
    private val filter: Filter,
    private val argName: String,
    private val colorSet: ArrayList<*>,
    colorList: ArrayList<*>
) :
    SelectorBuilder.SimpleColorSelector(colorList) {
    /**
     * The chosen object is wrapped in a Constant as is; priority 0 maps to SELECTOR_PRIORITY_0,
     * and any other value maps to SELECTOR_PRIORITY_1.
     */
    override fun modifyModel(model: Model, o: Any, priority: Int) {
        filter.setArgAsync(
            argName,
            Constant(o),
            if (priority == 0) FragmentMain.SELECTOR_PRIORITY_0 else FragmentMain.SELECTOR_PRIORITY_1
        )
    }

    override fun modifyParameters(parameters: zpfr.model.Parameters, o: Any) {}
}

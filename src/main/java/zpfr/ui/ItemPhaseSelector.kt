/*
 * A vignette selector over prebuilt items that writes the chosen item's value to one filter
 * argument, optionally typed by a supplied function.
 */
package zpfr.ui

import zenderex.TypedFunction1
import zpfr.filter.Constant
import zpfr.filter.Filter
import zpfr.filter.type.Type
import zpfr.model.Model
import zpfr.ui.util.SelectorBuilder
import zpfr.ui.util.ValueForSelector

class ItemPhaseSel(
    private val fragment: FragmentMain,
    private val filter: Filter,
    private val argName: String,
    private val typer: TypedFunction1<Any, Type>?,
    private val itemSet: ArrayList<*>,
    itemList: ArrayList<SelectorBuilder.Item>
) :
    SelectorBuilder.SimpleVignetteSelector(itemList) {
    override fun modifyModel(model: Model, o: Any?, priority: Int) {
        // A null selection leaves the filter unchanged.
        if (o != null) {
            var value: Any?
            value = if (o is ValueForSelector) {
                o.onModify(fragment)
                o.value
            } else {
                o
            }
            // Without a typer the Constant gets a null type; priority 0 maps to
            // SELECTOR_PRIORITY_0, and others map to SELECTOR_PRIORITY_1.
            filter.setArgAsync(
                argName,
                Constant(value, if (typer != null) typer.eval(value) else null),
                if (priority == 0) FragmentMain.SELECTOR_PRIORITY_0 else FragmentMain.SELECTOR_PRIORITY_1)
        }
    }

    override fun modifyParameters(parameters: zpfr.model.Parameters, o: Any) {}

}

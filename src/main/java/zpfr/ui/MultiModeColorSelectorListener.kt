package zpfr.ui

import cyberen.MultiModeColorSelector
import zpfr.filter.Filter
import zpfr.filter.FilterListener

private class MultiModeColorSelectorListener(private val argName: String,
                                             private val selector: MultiModeColorSelector) : FilterListener {

    override fun onChange(filter: Filter, arg: Any?) {
        Selectors.Utils.syncMultiModeColorSelectorToFilter(filter, argName, selector)
    }
}

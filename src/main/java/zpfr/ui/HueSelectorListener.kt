package zpfr.ui

import cyberen.HueSelector
import zpfr.filter.Filter
import zpfr.filter.FilterListener

private class HueSelectorListener(private val argName: String,
                                  private val selector: HueSelector) : FilterListener {

    override fun onChange(filter: Filter, arg: Any?) {
        Selectors.Utils.syncHueSelectorToFilter(filter, argName, selector)
    }
}

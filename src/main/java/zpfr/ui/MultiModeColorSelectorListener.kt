/*
 * A two-way binding between a multi-mode color selector and a filter argument: filter changes
 * resync the selector, and each picked color updates a toolbar button and the argument.
 */
package zpfr.ui

import cyberen.MultiModeColorSelector
import zpfr.filter.Filter
import zpfr.filter.FilterListener
import cyberen.ColorModelListener
import cyberen.ToolbarToggleColorButton
import zpfr.filter.Constant

class MultiModeFilterListener(private val argName: String,
                                             private val selector: MultiModeColorSelector) : FilterListener {

    override fun onChange(filter: Filter, arg: Any?) {
        Selectors.Utils.syncMultiModeColorSelectorToFilter(filter, argName, selector)
    }
}

class MultiModeColorListener(private val button: ToolbarToggleColorButton,
                             private val filter: Filter,
                             private val argName: String) : ColorModelListener {

    override fun colorChanged(color: Int) {
        // The button takes the new color before the asynchronous filter update; the raw color int
        // is stored at SELECTOR_PRIORITY_1.
        button.setColor(color)
        filter.setArgAsync(argName, Constant(color), FragmentMain.SELECTOR_PRIORITY_1)
    }
}

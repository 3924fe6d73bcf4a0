/*
 * A two-way binding between a hue selector and a filter argument: filter changes are pushed into
 * the selector, and color changes in the selector are written back to the argument.
 */
package zpfr.ui

import cyberen.HueSelector
import zpfr.filter.Filter
import zpfr.filter.FilterListener
import cyberen.ColorModelListener
import zenderex.HSLColor
import zpfr.filter.Constant

class HueFilterListener(private val argName: String,
                                  private val selector: HueSelector) : FilterListener {

    override fun onChange(filter: Filter, arg: Any?) {
        Selectors.Utils.syncHueSelectorToFilter(filter, argName, selector)
    }
}

class HueColorListener(private val filter: Filter,
                       private val argName: String) : ColorModelListener {

    override fun colorChanged(color: Int) {
        // Stores only the first component of the HSL conversion of the RGB int, always at
        // SELECTOR_PRIORITY_1.
        filter.setArgAsync(argName, Constant(HSLColor.fromRGB(color)[0]), FragmentMain.SELECTOR_PRIORITY_1)
    }
}

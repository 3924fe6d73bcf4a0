/*
 * Pairs a selector value with an overridable hook that acts on the main fragment; the base hook
 * does nothing.
 */
package zpfr.ui.util

import zpfr.ui.FragmentMain

open class ValueForSelector(val value: Any) {
    open fun onModify(fragment: FragmentMain) {}
}

/*
 * A selector value carrying a locus delegation mode, which its hook copies onto the fragment
 * before refreshing the current effect.
 */
package zpfr.ui.util

import valdavia.EffectType
import zpfr.ui.FragmentMain

class ValueWithLocusDelegation(value    : Any,
                               val delegation: FragmentMain.DelegationMode) : ValueForSelector(value) {
    override fun onModify(fragment: FragmentMain) {
        with (fragment) {
            locusDelegationMode = delegation
            // With no current effect, only the mode is stored and no update runs.
            getCurrentEffect()?.update()
        }
    }
}

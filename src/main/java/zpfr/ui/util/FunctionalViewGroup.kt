/*
 * Holds an activation button and a selector view, either given directly or built lazily from an
 * initializer the first time init is called.
 */
package zpfr.ui.util

import android.view.View
import zenderex.Pair
import zenderex.TypedFunction0

class FunctionalViewGroup {
    var activationButton: View? = null
    var selector: View? = null
    var initialized: Boolean = false
    private var initializer: TypedFunction0<Pair<View, View>>? = null

    constructor(activationButton: View?, selector: View?) {
        this.activationButton = activationButton
        this.selector = selector
        this.initialized = true
    }

    constructor(activationButton: View?) : this(activationButton, null) {}

    constructor(initializer: TypedFunction0<Pair<View, View>>) : this(null, null) {
        this.initializer = initializer
        this.initialized = false
    }

    /**
     * Runs the initializer at most once, with left becoming activationButton and right becoming
     * selector. Groups built directly are already initialized, so for them this does nothing.
     */
    fun init() {
        if (!this.initialized && this.initializer != null && this.initializer != null) {
            val panel = this.initializer?.eval()
            this.initialized = true
            this.activationButton = panel?.left
            this.selector = panel?.right
        }
    }
}

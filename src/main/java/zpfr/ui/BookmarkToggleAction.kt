/*
 * Hooked to the toolbar's bookmarks button, so the selector rereads the bookmarks each time it
 * opens; turning it off does nothing.
 */
package zpfr.ui

import android.view.View
import cyberen.ToggleAction
import zpfr.ui.util.SelectorBuilder

/** Refreshes the bookmarks shown by the selector when its button is turned on. */
class BookmarkToggleAction(private val builder: SelectorBuilder) : ToggleAction {
    override fun run(button: View, turningOn: Boolean) {
        if (turningOn) builder.updateModel()
    }
}

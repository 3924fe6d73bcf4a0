/*
 * Callback for a toolbar toggle button, given the button and its new state.
 */
package cyberen;

import android.view.View;

/** What a toolbar toggle button does when it is turned on or off. */
public interface ToggleAction {
    void run(View button, boolean turningOn);
}

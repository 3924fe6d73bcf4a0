/*
 * Groups toggle buttons so that, in automatic mode, checking one unchecks the rest; it does this
 * by installing a checked-change listener on each button. With automatic mode off the listeners do
 * nothing, and callers keep the group consistent through toggle, check and uncheckAll.
 */
package cyberen;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import zenderex.Collections;

import java.util.ArrayList;

public class RadioButtons {

    protected boolean toggling = false;

    protected boolean automaticMode = true;

    protected ArrayList<ToggleButton> toggleButtons;

    public RadioButtons(ToggleButton... buttons) {
        this.toggleButtons = Collections.arrayList(buttons);

        for (ToggleButton button : buttons) {
            addToggleBehavior(button);
        }
    }

    public RadioButtons(boolean automaticMode, ToggleButton... buttons) {
        this.automaticMode = automaticMode;
        this.toggleButtons = Collections.arrayList(buttons);

        for (ToggleButton button : buttons) {
            addToggleBehavior(button);
        }
    }

    /**
     * Leaves the given view's state untouched and only clears the others.
     */
    public void toggle(View view) {
        for (ToggleButton button : toggleButtons) {
            if (button != view) {
                button.setChecked(false);
            }
        }
    }

    /**
     * If the view is not in the group, every button ends up unchecked.
     */
    public void check(View view) {
        for (ToggleButton button : toggleButtons) {
            if (button != view) {
                button.setChecked(false);
            } else {
                button.setChecked(true);
            }
        }
    }

    public void uncheckAll() {
        for (ToggleButton button : toggleButtons) {
            button.setChecked(false);
        }
    }

    /**
     * Returns the first checked button in list order, or null when none is checked.
     */
    public Object getSelected() {

        for (ToggleButton button : toggleButtons) {
            if (button.isChecked()) {
                return button;
            }
        }
        return null;
    }

    public void add(ToggleButton button) {
        toggleButtons.add(button);
        addToggleBehavior(button);
    }

    public void add(ToggleButton... buttons) {
        for (ToggleButton button : buttons) {
            add(button);
        }
    }

    /**
     * Replaces any checked-change listener the button already had. Unchecking the others fires
     * their listeners again, and the toggling flag makes those nested calls return at once instead
     * of looping over the list again.
     */
    protected void addToggleBehavior(final ToggleButton button) {
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!automaticMode) {
                    return;
                }

                synchronized (RadioButtons.this) {
                    if (toggling) {
                        return;
                    }
                    toggling = true;

                    if (isChecked) {
                        for (ToggleButton b : toggleButtons) {
                            if (b != button) {
                                b.setChecked(false);
                            }
                        }
                    }
                    toggling = false;
                }

            }
        });
    }
}

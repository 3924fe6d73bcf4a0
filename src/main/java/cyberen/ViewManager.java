/*
 * Records views by name, and two kinds of exclusive group: buttons of which only one stays
 * checked, and selectors of which only one stays visible, plus the button that opens each
 * selector. show and hide run on the activity's UI thread, or at once when there is no activity.
 * show hides the other members of every group that holds the view and unchecks the rival buttons
 * of its button. Groups must be set up with the add methods before show or hide can act on them.
 */
package cyberen;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the views of a screen by name and the groups in which only one view may be checked
 * (toggle buttons) or visible (selectors) at a time.
 */
public class ViewManager {
    public enum FadeInOut {
        NONE
    }

    protected Activity activity;

    public HashMap<String, ArrayList<View>> views = new HashMap<String, ArrayList<View>>();
    /**
     * One name per view; adding a view under another name replaces its entry here.
     */
    public HashMap<View, String> viewNames = new HashMap<View, String>();
    protected HashMap<View, FadeInOut> fades = new HashMap<View, FadeInOut>();
    protected HashMap<String, ArrayList<View>> checkedExclusives = new HashMap<String, ArrayList<View>>();
    protected HashMap<String, ArrayList<View>> visibilityExclusives = new HashMap<String, ArrayList<View>>();
    // the button that shows each selector
    protected HashMap<View, View> buttonsOfSelectors = new HashMap<View, View>();

    public ViewManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Creates the name's list on first use; a view is listed only once per name.
     */
    public void add(View view, FadeInOut fade, String name) {
        ArrayList<View> named = views.get(name);
        if (named == null) {
            named = new ArrayList<View>();
            views.put(name, named);
        }
        if (!named.contains(view)) named.add(view);
        viewNames.put(view, name);
        fades.put(view, fade);
    }

    public void addCheckedExclusives(String group, View... buttons) {
        addTo(checkedExclusives, group, buttons);
    }

    public void addVisibilityExclusives(String group, View... selectors) {
        addTo(visibilityExclusives, group, selectors);
    }

    public void setButtonOfSelector(View selector, View button) {
        buttonsOfSelectors.put(selector, button);
    }

    /**
     * Serves both kinds of group; a group is created on first use, and members already in it are
     * skipped.
     */
    protected void addTo(HashMap<String, ArrayList<View>> groups, String group, View... members) {
        ArrayList<View> list = groups.get(group);
        if (list == null) {
            list = new ArrayList<View>();
            groups.put(group, list);
        }
        for (View v : members) if (!list.contains(v)) list.add(v);
    }

    /** Shows the view and hides (and unchecks the buttons of) the views that exclude it. */
    public void show(final View view) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A view may belong to several groups; each of them is cleared of its other
                // members.
                for (ArrayList<View> group : visibilityExclusives.values()) {
                    if (!group.contains(view)) continue;
                    for (View other : group) if (other != view) hideNow(other);
                }
                View button = buttonsOfSelectors.get(view);
                if (button != null) {
                    // Only other buttons that are checked CompoundButtons are unchecked; plain
                    // views in the group are left alone.
                    for (ArrayList<View> group : checkedExclusives.values()) {
                        if (!group.contains(button)) continue;
                        for (View other : group)
                            if (other != button && other instanceof CompoundButton && ((CompoundButton) other).isChecked())
                                ((CompoundButton) other).setChecked(false);
                    }
                }
                view.setVisibility(View.VISIBLE);
            }
        });
    }

    /** Shows the view in the selector area, in place of the views that exclude it. */
    public void showInPage(View view) {
        show(view);
    }

    public void hide(final View view) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideNow(view);
            }
        });
    }

    protected void hideNow(View view) {
        // GONE frees the layout space; the selector's button is unchecked too, so it no longer
        // shows as active.
        view.setVisibility(View.GONE);
        View button = buttonsOfSelectors.get(view);
        if (button instanceof CompoundButton && ((CompoundButton) button).isChecked())
            ((CompoundButton) button).setChecked(false);
    }

    protected void runOnUiThread(Runnable r) {
        // Activity.runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise; without an activity the task runs on the calling thread.
        if (activity != null) activity.runOnUiThread(r);
        else r.run();
    }
}

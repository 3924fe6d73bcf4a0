/*
 * Checks when suggestRatingApp proposes a rating and what its positive answer does. It also checks
 * that menu items, the privacy notice and showApp each start an ACTION_VIEW intent. Popup items
 * are clicked by finding a ListView among all window views that Robolectric tracks and calling
 * performItemClick at the matching position. Each action is followed by settle, so its intent is
 * recorded before it is read.
 */
package ema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mg.photo.creator.pro2020.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import support.MirrorHost;
import zpfr.model.UsageStats;

/** Rating (UsageStats.proposeRating from MirrorActivity.suggestRatingApp) and the links: each starts its intent. */
@RunWith(RobolectricTestRunner.class)
public class RatingAndLinksTest {
    @Rule
    public final MirrorHost host = new MirrorHost();

    @Test
    public void ratingIsProposedOnceTheUseIsHighAndYesOpensTheStorePage() {
        // The test sets the usage counters directly on the model's stats object.
        UsageStats stats = host.activity.getModel().usageStats;
        host.activity.suggestRatingApp();
        host.settle();
        // With the counters as a fresh start leaves them, no dialog appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Together these counts are high enough for a proposal.
        stats.sessionCount = 3;
        stats.filtersRunCount = 30000;
        stats.imagesSaved = 25;
        host.activity.suggestRatingApp();
        host.settle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.activity.getApp().getRateAppTitle(), shadowOf(dialog).getTitle().toString());
        // Yes opens the store page for this package and sets dontProposeRating.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();

        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().endsWith(host.activity.getPackageName()));
        assertTrue(stats.dontProposeRating);

        // reset clears the last dialog so a new one would be noticed; with dontProposeRating set,
        // even doubled filter runs bring none.
        ShadowAlertDialog.reset();
        stats.filtersRunCount = 60000;
        host.activity.suggestRatingApp();
        host.settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void menuLinksAndAppLinksStartTheirViewIntents() {
        // The menu is shown again before each item, so every click starts from an open menu.
        host.activity.showMenu(host.activity.findViewById(R.id.container));
        host.settle();
        clickPopupItem(R.id.menu_instagram);
        assertView(shadowOf(host.activity).getNextStartedActivity());
        host.activity.showMenu(host.activity.findViewById(R.id.container));
        host.settle();
        clickPopupItem(R.id.menu_tutorials);
        assertView(shadowOf(host.activity).getNextStartedActivity());

        host.activity.showPrivacyNotice();
        assertView(shadowOf(host.activity).getNextStartedActivity());

        // Any package name works; the store link must end with it.
        host.activity.showApp("org.example.other");
        Intent app = shadowOf(host.activity).getNextStartedActivity();
        assertView(app);
        assertTrue(app.getDataString().endsWith("org.example.other"));
    }

    /** Clicks the item of the given id in the list of the popup menu shown, as a touch would. */
    private void clickPopupItem(int id) {
        // Searches every window root, because the popup is found through the window list rather
        // than the activity's findViewById.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            ListView list = findList(root);
            if (list == null) continue;
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                // Adapter items are the menu's MenuItems, so their ids are compared with the menu
                // resource ids.
                if (((MenuItem) adapter.getItem(i)).getItemId() == id) {
                    // A null view still reaches the list's item click listener with position and
                    // id, as a touch would.
                    list.performItemClick(null, i, adapter.getItemId(i));
                    // Settling lets the started intent be recorded before the caller reads it.
                    host.settle();
                    return;
                }
            }
        }
        // Reached when no window holds a list item with that id, e.g. when the menu was not shown.
        throw new AssertionError("no popup menu item " + id);
    }

    /**
     * Depth-first search returning the first ListView in the tree, or null when there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView list = findList(group.getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    /**
     * Only the action is compared, because each link has its own target.
     */
    private static void assertView(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
    }
}

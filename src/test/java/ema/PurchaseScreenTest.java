/*
 * Opens the purchase screen through showPurchase and follows it to two outcomes. In one, billing
 * refuses an attempt and everything stays unpaid. In the other, billing reports a purchase, which
 * unlocks the full version and removes the overlay. A third test turns the web view purchase off
 * to check that the native screen shows one IconAndText per purchase section. tearDown clears the
 * test purchases that BillingClient keeps statically.
 */
package ema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import cyberen.IconAndText;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import support.MirrorHost;
import unnamed.AppInfo;
import zpfr.R;
import zpfr.ui.FragmentPurchase;
import zpfr.ui.FragmentPurchaseWeb;

/** The purchase screen (PapActivity.showPurchase) on the billing stand-in, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseScreenTest {
    @Rule
    public final MirrorHost host = new MirrorHost();

    @After
    public void tearDown() {
        BillingClient.clearTestPurchases();
    }

    @Test
    public void purchaseIsRefusedWithTheCodesOwnMessageAndStaysUnpaid() {
        host.activity.showPurchase();
        // Lets queued work run before the overlay is read.
        host.settle();

        // The web view variant shows here because useWebviewPurchase is left as the settings hold
        // it.
        assertTrue(host.overlay() instanceof FragmentPurchaseWeb);
        assertEquals(host.activity.getString(R.string.purchase_title),
                ((TextView) host.activity.findViewById(R.id.purchase_title)).getText().toString());
        // The screen-view event is found in the log under the FirebaseAnalytics tag by its prefix.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(item -> item.msg.startsWith(zpfr.ui.PapActivity.ANALYTICS_SCREEN_VIEW)));

        host.activity.findViewById(R.id.pro_purchase_button).performClick();
        host.settle();

        // The refusal surfaces as a shown dialog with the generic billing error. Nothing else
        // changes: the full version stays off, the premium flag stays off, and the purchase screen
        // remains the overlay.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(host.activity.getString(R.string.purchase_generic_billing_error),
                shadowOf(dialog).getMessage().toString());
        assertFalse(host.activity.getSettings().hasFull());
        assertFalse(AppInfo.isPremium());
        assertTrue(host.overlay() instanceof FragmentPurchaseWeb);
    }

    @Test
    public void nativePurchaseScreenShowsTheAppsSections() {
        // Must be set before showPurchase, so that the native variant is the one opened.
        host.activity.getSettings().useWebviewPurchase = false;
        host.activity.showPurchase();
        host.settle();

        assertTrue(host.overlay() instanceof FragmentPurchase);
        ViewGroup sections = (ViewGroup) host.activity.findViewById(R.id.sections);
        int titles = 0;
        // Only IconAndText children are counted as section titles.
        for (int i = 0; i < sections.getChildCount(); i++) {
            if (sections.getChildAt(i) instanceof IconAndText) {
                titles++;
            }
        }
        // Expects exactly one title per entry of getPurchaseSections.
        assertEquals(host.activity.getApp().getPurchaseSections().length, titles);
    }

    @Test
    public void purchaseReportedByBillingUnlocksAndClosesThePurchaseScreen() {
        host.activity.showPurchase();
        host.settle();
        assertFalse(host.activity.getSettings().hasFull());

        // The purchase is added while the screen is open; settling lets billing's report reach the
        // activity.
        BillingClient.addTestPurchase(host.activity.getApp().getSkuPro());
        host.settle();

        assertTrue(host.activity.getSettings().hasFull());
        assertTrue(AppInfo.isPremium());
        // A reported purchase unlocks both the settings and AppInfo, and leaves no overlay.
        assertNull(host.overlay());
    }
}

/*
 * Each test builds its own host after any purchase setup, because the purchase state must exist
 * before the activity resumes. tearDown clears test purchases and closes the host, so that neither
 * carries into the next test.
 */
package ema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import promo.PromotionActivity;
import support.MirrorHost;
import unnamed.AppIds;

/** The promotion that MirrorActivity shows on resume while the user has not paid. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    /**
     * Null until a test builds it; tearDown checks for that before closing.
     */
    private MirrorHost host;

    @After
    public void tearDown() {
        // Test purchases are held by BillingClient itself through a static call, not by the host,
        // so they must be cleared here.
        BillingClient.clearTestPurchases();
        if (host != null) {
            host.close();
        }
    }

    @Test
    public void heartBeatsOnResumeWhileUnpaidAndOpensThePromotion() {
        host = new MirrorHost();
        View heart = host.activity.findViewById(AppIds.id.kc);
        assertEquals(View.VISIBLE, heart.getVisibility());
        assertNotNull(heart.getAnimation());

        heart.performClick();
        ShadowActivity.IntentForResult promotion = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(PromotionActivity.class.getName(), promotion.intent.getComponent().getClassName());
        // The promotion must be started under request code 111.
        assertEquals(111, promotion.requestCode);
    }

    @Test
    public void noPromotionOnceBillingReportsAPurchase() {
        // Runs before getSkuPro is asked of a MirrorApp built outside any activity.
        support.HiddenStrings.supply();
        // The purchase is registered before the host exists, so the activity already sees it when
        // it resumes.
        BillingClient.addTestPurchase(new app.MirrorApp().getSkuPro());
        host = new MirrorHost();
        View heart = host.activity.findViewById(AppIds.id.kc);
        // With a purchase reported, the view stays GONE and no animation is attached.
        assertEquals(View.GONE, heart.getVisibility());
        assertNull(heart.getAnimation());
    }
}

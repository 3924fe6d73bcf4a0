/*
 * Starts the snowfall animation when a view is given, then opens PromotionActivity so its result
 * comes back to the activity with requestCode.
 */
package promo;

import android.app.Activity;
import android.content.Intent;

import view.snow.SnowfallView;

/**
 * Opens the promotion: the snow falls behind the heart while the promotion screen is shown for a result.
 */
public class PromoLauncher {

    public static void open(SnowfallView snowfallView, Activity activity, int requestCode) {
        // A null view only skips the animation; the screen opens either way.
        if (snowfallView != null) {
            snowfallView.start();
        }
        activity.startActivityForResult(new Intent(activity, PromotionActivity.class), requestCode);
    }
}

/*
 * Finds the heart view in the activity, shows it and starts an endless pulse on it.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.mg.photo.creator.pro2020.MirrorActivity;

/**
 * Shows the promotion of the activity to a user who has not paid: the heart button, which beats.
 */
public class PromotionHelper {

    public static void show(MirrorActivity activity) {
        View heart = activity.findViewById(AppIds.id.kc);
        // A layout without the heart leaves the activity untouched.
        if (heart == null) {
            return;
        }
        heart.setVisibility(View.VISIBLE);
        // The heart grows to 1.2 times its size around its centre over 600 ms, then shrinks back
        // because the animation reverses, so one full beat takes 1.2 s.
        ScaleAnimation beat = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        beat.setDuration(600);
        beat.setRepeatMode(Animation.REVERSE);
        beat.setRepeatCount(Animation.INFINITE);
        heart.startAnimation(beat);
    }
}

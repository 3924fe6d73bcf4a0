package ema;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.mg.photo.creator.pro2020.MirrorActivity;
import com.mg.photo.creator.pro2020.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Builds MirrorActivity as the start command does (launcher.MirrorLauncher) and lets it run for a bounded time. */
final class Host {
    final ActivityController<MirrorActivity> controller;
    final MirrorActivity activity;

    Host() {
        support.HiddenStrings.supply();
        controller = Robolectric.buildActivity(MirrorActivity.class).setup();
        activity = controller.get();
        settle();
    }

    /** Lets the main looper run its posted work. */
    void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Lets the main looper and the worker threads run until the condition holds, for at most the given time. */
    boolean settleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /** The screen shown over the main one (settings, purchase, test screens), or null. */
    Fragment overlay() {
        return activity.getFragmentManager().findFragmentById(R.id.ce);
    }

    /**
     * Presses the intro's gallery button and answers the activity's gallery request with a picture made here;
     * true once the model holds its result.
     */
    boolean loadPicture(File dir) throws IOException, InterruptedException {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 40, 90));
        File file = new File(dir, "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(app.R.id.big_load_image_button).performClick();
        settle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return settleUntil(() -> activity.getModel().resultBitmap != null, 5000);
    }

    void close() {
        controller.pause().stop().destroy();
    }
}

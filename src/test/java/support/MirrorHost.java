/*
 * Drives MirrorActivity the way a user does. The constructor builds the activity through setup and
 * drains the main looper. loadPicture writes a bitmap as a PNG, hands it back as the gallery's
 * answer and waits until the main screen shows it. tap, press and applyEffect send the same clicks
 * and touches a finger would. Waiting is done in two ways: settle() runs 500 ms of the main
 * looper's paused clock at once, while settleUntil alternates 50 ms looper steps with 10 ms real
 * sleeps so that worker threads also make progress. All helpers share controller, activity and
 * picture.
 */
package support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mg.photo.creator.pro2020.MirrorActivity;
import com.mg.photo.creator.pro2020.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cyberen.FluidSelector;
import cyberen.ToolbarButton;
import cyberen.ToolbarToggleButton;
import ema.FragmentMirror;

/**
 * MirrorActivity as the start command builds it (launcher.MirrorLauncher): a picture made here loaded through the
 * intro's gallery button, the main screen's toolbar and selectors pressed as a user presses them, and the main looper
 * and worker threads let run for bounded times. As a @Rule it closes the activity after the test.
 */
public final class MirrorHost extends ExternalResource {
    /** The buttons of FragmentMain's toolbar, in the order initToolbar adds them. */
    public static final int UNDO = 0, REDO = 1, ADD_BOOKMARK = 2, BOOKMARKS = 3, SAVE = 4, VIDEO = 5;

    /**
     * Kept so that close() can drive pause, stop and destroy on the same activity that setup
     * started.
     */
    public final ActivityController<MirrorActivity> controller;
    public final MirrorActivity activity;
    /** The picture loaded last (by default a smooth gradient, so that JPEG keeps it close). */
    public Bitmap picture;

    /** Supplies what the hidden strings leave out, then builds and starts the activity. */
    public MirrorHost() {
        this(true);
    }

    /**
     * When supply is false nothing is filled in first, so Value's digests and the sensor service
     * stay as they were before this host was built. setup() takes the activity through create,
     * start and resume.
     */
    public MirrorHost(boolean supply) {
        if (supply) HiddenStrings.supply();
        controller = Robolectric.buildActivity(MirrorActivity.class).setup();
        activity = controller.get();
        settle();
    }

    /** A 64 x 48 gradient. */
    public static Bitmap gradient() {
        // The values never pass 255, so no channel wraps: pixel (63, 47) is rgb(40 + 126, 60 +
        // 141, 120) = rgb(166, 201, 120).
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 48; y++)
            for (int x = 0; x < 64; x++)
                bitmap.setPixel(x, y, Color.rgb(40 + x * 2, 60 + y * 3, 120));
        return bitmap;
    }

    /** Writes the bitmap as a PNG file of a new name in the folder. */
    public static File write(Bitmap bitmap, File folder) throws IOException {
        // createTempFile picks a unique name, so loading several pictures into one folder never
        // overwrites an earlier file.
        File file = File.createTempFile("picture", ".png", folder);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Presses the intro's gallery button and answers the request the activity made with the file; the request. */
    public Intent answerGallery(File file) throws InterruptedException {
        // The click makes the activity start a request for a result. The idle lets that start
        // complete before the request is read back.
        activity.findViewById(app.R.id.big_load_image_button).performClick();
        idle(200);
        // If the click started no request for a result, request is null and the next line fails.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The answer is delivered with the same request intent, so the activity can match it to
        // the request it made.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return request.intent;
    }

    public boolean loadPicture(File folder) throws Exception {
        return loadPicture(folder, gradient());
    }

    /** Loads the bitmap through the gallery button until the main screen shows the result (at most 10 s). */
    public boolean loadPicture(File folder, Bitmap bitmap) throws Exception {
        picture = bitmap;
        answerGallery(write(bitmap, folder));
        // Every link from the model's result to the shown bitmap must exist, because main() and
        // pictureView stay null until the main screen replaces the intro. The && order also keeps
        // shown() from running before they exist.
        settle(() -> activity.getModel().resultBitmap != null && main() != null && main().pictureView != null
                && shown() != null);
        // Gives work posted after the picture appears a chance to run before the test goes on.
        idle(100);
        return true;
    }

    /** The screen in the activity's container (intro, main screen), or null. */
    public Fragment screen() {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    public FragmentMirror main() {
        // Returns null while the container holds the intro or holds nothing.
        return screen() instanceof FragmentMirror ? (FragmentMirror) screen() : null;
    }

    /** The screen shown over the main one (settings, purchase, test screens), or null. */
    public Fragment overlay() {
        return activity.getFragmentManager().findFragmentById(R.id.ce);
    }

    /** The picture the main screen shows. */
    public Bitmap shown() {
        // Fails with a NullPointerException unless the main screen is showing. Callers use it only
        // after loadPicture.
        return main().pictureView.getBitmap();
    }

    /**
     * Taps the first effect of the main screen's effects and waits until its computation has ended (with hidden
     * filter argument names it ends in the evaluator's error alert, which is closed here).
     */
    public void applyEffect() throws Exception {
        // Clears the latest dialog, so that an alert from an earlier step is not taken as this
        // effect's outcome.
        ShadowDialog.reset();
        // Compared by reference below: any new bitmap object counts as a change, even if its
        // pixels are equal.
        final Bitmap before = shown();
        tap(main().effectsSelector, 0);
        settle(() -> main().getCurrentEffect() != null
                && (ShadowDialog.getLatestDialog() != null || shown() != before));
        idle(200);
        // Dismissing the alert keeps it from covering later taps and from being returned by a
        // later nextDialog.
        if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
        idle(100);
    }

    /**
     * toolbarButton is one of UNDO to VIDEO. collect does not search inside a matched button, so
     * only the outer buttons are counted. An index past the end throws IndexOutOfBoundsException.
     */
    public void press(int toolbarButton) {
        List<View> buttons = new ArrayList<View>();
        collect(main().toolbar, buttons, ToolbarButton.class, ToolbarToggleButton.class);
        buttons.get(toolbarButton).performClick();
    }

    /** The dialog shown last, once a new one shows (at most 10 s). */
    public Dialog nextDialog(Dialog previous) throws InterruptedException {
        // A dialog counts only if it differs from previous and is showing. Passing null accepts
        // the first showing dialog.
        settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    public static String message(Dialog dialog) {
        // The cast fails for any dialog that is not an AlertDialog.
        return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
    }

    /** Taps the item of that index on a selector of items. */
    public static void tap(FluidSelector selector, int index) {
        FluidSelector.ObjectSetModel<?> items = (FluidSelector.ObjectSetModel<?>) selector.getModel();
        // Aims at the centre of the item in view coordinates. With itemWidth 100 and scroll 30,
        // index 2 lands at x = 200 + 50 - 30 = 220, the middle of the third item as it sits on
        // screen.
        float x = index * items.itemWidth + items.itemWidth / 2 - items.scroll, y = selector.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart reads as a tap, not as a drag.
        selector.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        selector.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    public static <T extends View> T find(View root, Class<T> type) {
        List<View> found = new ArrayList<View>();
        collect(root, found, type);
        // Returns the first match in depth-first order. When nothing matches, get(0) throws
        // IndexOutOfBoundsException.
        return type.cast(found.get(0));
    }

    /** The views of the given types under root (root too), in their order. */
    public static void collect(View view, List<View> out, Class<?>... types) {
        // A view that matches any of the types is added, and its children are not searched.
        for (Class<?> type : types) {
            if (type.isInstance(view)) {
                out.add(view);
                return;
            }
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out, types);
    }

    /** Same size, and the same colour at every step-th pixel of every step-th row. */
    public static void assertSamePixels(Bitmap expected, Bitmap actual, int step) {
        assertEquals(expected.getWidth(), actual.getWidth());
        assertEquals(expected.getHeight(), actual.getHeight());
        // With step 5 on a 64 x 48 picture, this checks columns 0, 5, ..., 60 and rows 0, 5, ...,
        // 45: 13 x 10 pixels. Colours are compared exactly.
        for (int y = 0; y < expected.getHeight(); y += step)
            for (int x = 0; x < expected.getWidth(); x += step)
                assertEquals("pixel " + x + "," + y, expected.getPixel(x, y), actual.getPixel(x, y));
    }

    /** Lets the main looper run its posted work (500 ms of its clock, no waiting). */
    public void settle() {
        // idleFor advances the paused looper's clock and runs the tasks that fall due, without
        // real waiting, so worker threads get no time here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Runs the main looper and lets the worker threads run for the given time. */
    public void idle(long millis) throws InterruptedException {
        settleUntil(() -> false, millis);
    }

    /** Runs the main looper and lets the worker threads run until the condition holds, for at most the given time. */
    public boolean settleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        // The deadline uses the wall clock because worker threads run in real time. The looper's
        // clock is advanced separately.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round advances the looper by 50 ms, then sleeps 10 ms of real time. For
            // example, idle(200) runs at most 20 rounds, which is at most about 1 s of looper
            // time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // The condition is checked once more, so a condition reached in the last round still
        // counts as reached.
        return condition.getAsBoolean();
    }

    /** As settleUntil, for at most 10 s, failing if the condition does not hold by then. */
    public void settle(BooleanSupplier condition) throws InterruptedException {
        if (!settleUntil(condition, 10000)) throw new AssertionError("not reached within 10 s");
    }

    public void close() {
        // Follows the lifecycle order, so the activity is paused before it is stopped and stopped
        // before it is destroyed.
        controller.pause().stop().destroy();
    }

    /**
     * ExternalResource runs this after each test even when the test failed, so the activity is
     * closed either way.
     */
    @Override
    protected void after() {
        close();
    }
}

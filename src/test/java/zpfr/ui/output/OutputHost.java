package zpfr.ui.output;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cyberen.FluidSelector;
import cyberen.ToolbarButton;
import ema.FragmentMirror;

/**
 * MirrorActivity as the start command builds it (launcher.MirrorLauncher), with a picture made here loaded through the
 * intro's gallery button, and the main screen's toolbar and selectors pressed as a user presses them.
 */
final class OutputHost {
    /** The plain buttons of FragmentMain's toolbar, in the order initToolbar adds them. */
    static final int UNDO = 0, REDO = 1, ADD_BOOKMARK = 2, SAVE = 3, VIDEO = 4;

    final MirrorActivity activity;
    final FragmentMirror main;
    /** The picture loaded (a smooth gradient, so that JPEG keeps it close). */
    final Bitmap picture;

    OutputHost(File folder) throws Exception {
        support.HiddenStrings.supply();
        picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 48; y++)
            for (int x = 0; x < 64; x++)
                picture.setPixel(x, y, Color.rgb(40 + x * 2, 60 + y * 3, 120));
        File file = new File(folder, "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity = Robolectric.buildActivity(MirrorActivity.class).setup().get();
        idle(200);
        activity.findViewById(app.R.id.big_load_image_button).performClick();
        idle(200);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        settle(() -> main() != null && main().pictureView != null && main().pictureView.getBitmap() != null);
        main = main();
    }

    private FragmentMirror main() {
        android.app.Fragment f = activity.getFragmentManager().findFragmentById(R.id.container);
        return f instanceof FragmentMirror ? (FragmentMirror) f : null;
    }

    /**
     * Taps the first effect of the main screen's effects and waits until its computation has ended (with hidden
     * filter argument names it ends in the evaluator's error alert, which is closed here).
     */
    void applyEffect() throws Exception {
        ShadowDialog.reset();
        final Bitmap before = shown();
        tap(main.effectsSelector, 0);
        settle(() -> main.getCurrentEffect() != null
                && (ShadowDialog.getLatestDialog() != null || shown() != before));
        idle(200);
        if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
        idle(100);
    }

    /** The picture the main screen shows. */
    Bitmap shown() {
        return main.pictureView.getBitmap();
    }

    void press(int toolbarButton) {
        ArrayList<View> buttons = new ArrayList<View>();
        collect(main.toolbar, ToolbarButton.class, buttons);
        buttons.get(toolbarButton).performClick();
    }

    /** The dialog shown last, once a new one shows (at most 10 s). */
    Dialog nextDialog(Dialog previous) throws Exception {
        settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static String message(Dialog dialog) {
        return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
    }

    /** Taps the item of that index on a selector of items (scrolled so that the item is the first one shown). */
    static void tap(FluidSelector selector, int index) {
        FluidSelector.ObjectSetModel<?> items = (FluidSelector.ObjectSetModel<?>) selector.getModel();
        items.scroll = index * items.itemWidth;
        float x = items.itemWidth / 2, y = selector.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        selector.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        selector.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static <T extends View> T find(View root, Class<T> type) {
        ArrayList<View> found = new ArrayList<View>();
        collect(root, type, found);
        return type.cast(found.get(0));
    }

    private static void collect(View view, Class<?> type, ArrayList<View> out) {
        if (type.isInstance(view)) out.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), type, out);
    }

    static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Runs the main looper and lets the worker threads run until the condition holds (at most 10 s). */
    static void settle(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("not reached within 10 s");
    }
}

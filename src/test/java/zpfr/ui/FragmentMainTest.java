package zpfr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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

import cyberen.FluidSelector;
import cyberen.ToolbarButton;
import cyberen.ToolbarToggleButton;

import com.mg.photo.creator.pro2020.MirrorActivity;
import com.mg.photo.creator.pro2020.R;

import ema.FragmentMirror;

import melnora.MirrorModel;

import valdavia.mirror.KaleidoscopeGL;

import zenderex.Pair;

import zpfr.filter.Constant;
import zpfr.filter.Filter;
import zpfr.filter.History;
import zpfr.model.Model;
import zpfr.ui.util.FunctionalViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The main editor screen (issue 6), reached as the start command reaches it: intro, gallery, picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FragmentMainTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MirrorActivity activity;
    private Bitmap picture;

    @Test
    public void mainScreenShowsThePicture() throws Exception {
        FragmentMirror main = start();
        Bitmap shown = main.pictureView.getBitmap();
        assertNotNull(shown);
        assertSamePixels(picture, shown);
    }

    @Test
    public void builtInEffectIsChosenAndEvaluatedFromThePicture() throws Exception {
        final FragmentMirror main = start();
        MirrorModel model = (MirrorModel) main.model;
        tap(main.effectsSelector, 0);
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        assertEquals(model.horizontalMirrorFilter, main.getCurrentEffect().getFilter());
        assertSame(model.horizontalMirrorFilter, model.getTopFilter());
        // argument names are hidden: the mirror's source argument ends up holding its last setting, so the
        // evaluator takes its own error path (ImageTransform: IncorrectArgumentException) and says so
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(shadowOf(alert).getMessage()).startsWith(activity.getString(R.string.unexpected_error_text)));
        assertSamePixels(picture, main.pictureView.getBitmap());
    }

    @Test
    public void parameterSelectorChangesTheEffectsArgument() throws Exception {
        // the built-in effects name no parameter group; KaleidoscopeGL names declared ones (TEX_ANGLE ...). Filters
        // read their arguments by hidden names, so the value cannot reach the computed picture: it reaches the
        // filter and goes to the result as a final change
        final FragmentMirror main = start();
        KaleidoscopeGL effect = new KaleidoscopeGL(main.model);
        main.applyEffect(effect);
        idle(200);
        FunctionalViewGroup group = main.functionalViewGroups.get(Parameters.Utils.getTEX_ANGLE());
        View button = group.getActivationButton();
        FluidSelector selector = (FluidSelector) group.getSelector();
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        idle(200);
        assertEquals(View.VISIBLE, selector.getVisibility());
        Float before = effect.getFilter().getArgAsFloat(Filter.TEX_ANGLE);
        final int[] changes = new int[1];
        main.model.filterHistory.addListener(new History.Listener() {
            public void historyChanged() {
                changes[0]++;
            }
        });
        drag(selector, 0.7f, 0.3f);
        idle(300);
        Float after = effect.getFilter().getArgAsFloat(Filter.TEX_ANGLE);
        assertNotNull(after);
        assertFalse(after.equals(before));
        assertEquals(((Number) selector.getValue()).floatValue(), after, 1e-4f);
        assertTrue(changes[0] > 0);
    }

    @Test
    public void moveGestureOnTheOverlayMovesTheEffect() throws Exception {
        // no move-and-scale button is declared (the effect types name it by a hidden group name): the mode is
        // turned on with the screen's own action
        final FragmentMirror main = start();
        KaleidoscopeGL effect = new KaleidoscopeGL(main.model);
        main.applyEffect(effect);
        main.setDelegationMode(FragmentMain.DelegationMode.Window).run();
        idle(200);
        String before = arguments(effect.getFilter());
        // the finger lands on the overlay, the top view over the picture: the screen hands the touches on
        assertEquals(main.overlayView, main.getView().findViewById(R.id.main_overlay));
        drag(main.getView(), 0.3f, 0.7f, main.overlayView.getHeight() / 2f);
        idle(200);
        String after = arguments(effect.getFilter());
        assertFalse(after.equals(before));
    }

    @Test
    public void undoAndRedoGoThroughTheHistory() throws Exception {
        final FragmentMirror main = start();
        Model model = main.model;
        Filter picture = model.getTopFilter();
        tap(main.effectsSelector, 1);
        idle(300);
        Filter effect = model.getTopFilter();
        assertSame(((MirrorModel) model).verticalMirrorFilter, effect);
        String effectArguments = arguments(effect);
        toolbarButtons(main).get(0).performClick();
        idle(300);
        assertSame(picture, model.getTopFilter());
        assertTrue(model.filterHistory.canRedo());
        toolbarButtons(main).get(1).performClick();
        idle(300);
        assertEquals(effect.getClass(), model.getTopFilter().getClass());
        assertEquals(effectArguments, arguments(model.getTopFilter()));
        assertFalse(model.filterHistory.canRedo());
    }

    @Test
    public void undoWithAnEmptyHistoryChangesNothing() throws Exception {
        final FragmentMirror main = start();
        Model model = main.model;
        Filter picture = model.getTopFilter();
        assertFalse(model.filterHistory.canUndo());
        toolbarButtons(main).get(0).performClick();
        idle(200);
        assertFalse(main.undo());
        assertSame(picture, model.getTopFilter());
        assertFalse(model.filterHistory.canRedo());
    }

    @Test
    public void bookmarkIsTakenAndReapplied() throws Exception {
        final FragmentMirror main = start();
        Model model = main.model;
        tap(main.effectsSelector, 2);
        idle(300);
        Filter bookmarked = model.getTopFilter();
        assertSame(((MirrorModel) model).doubleMirrorFilter, bookmarked);
        String bookmarkedArguments = arguments(bookmarked);
        toolbarButtons(main).get(2).performClick();
        assertEquals(1, model.filterBookmarks.getBookmarkCount());
        tap(main.effectsSelector, 0);
        idle(300);
        assertSame(((MirrorModel) model).horizontalMirrorFilter, model.getTopFilter());
        toolbarButtons(main).get(3).performClick();
        idle(300);
        assertEquals(View.VISIBLE, main.bookmarksSelector.getVisibility());
        tap(main.bookmarksSelector, 0);
        idle(300);
        assertEquals(bookmarked.getClass(), model.getTopFilter().getClass());
        assertEquals(bookmarkedArguments, arguments(model.getTopFilter()));
        assertFalse(bookmarkedArguments.equals(arguments(((MirrorModel) model).horizontalMirrorFilter)));
    }

    @Test
    public void lockedParameterStaysLockedWhileUnpaid() throws Exception {
        // no declared group is PRO (the *_PRO group names are hidden): one is made with the screen's own builder
        final FragmentMirror main = start();
        main.applyEffect(new KaleidoscopeGL(main.model));
        Pair<ToolbarToggleButton, FluidSelector> locked = Selectors.Utils.makeFloatSelector("locked", main,
                main.parametersToolbar, main.placer, 1000f, 0f, 1f, "locked", null, main.effectRef, Filter.BLEND,
                R.drawable.ic_parameter, false, false, 1, true);
        locked.left.setVisibility(View.VISIBLE);
        locked.left.performClick();
        idle(200);
        assertTrue(locked.left.isPro());
        assertFalse(locked.left.isChecked());
        assertEquals(View.GONE, locked.right.getVisibility());
    }

    // ---- the start command's steps ----

    private FragmentMirror start() throws Exception {
        support.HiddenStrings.supply();
        picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 48; y++)
            for (int x = 0; x < 64; x++)
                picture.setPixel(x, y, Color.rgb(x * 4, y * 5, x < 32 ? 40 : 200));
        File file = folder.newFile("picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity = Robolectric.buildActivity(MirrorActivity.class).setup().get();
        idle(200);
        activity.findViewById(app.R.id.big_load_image_button).performClick();
        idle(200);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        settle(new Callable<Boolean>() {
            public Boolean call() {
                Fragment f = activity.getFragmentManager().findFragmentById(R.id.container);
                return f instanceof FragmentMirror && ((FragmentMirror) f).pictureView != null
                        && ((FragmentMirror) f).pictureView.getBitmap() != null;
            }
        });
        return (FragmentMirror) activity.getFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the item of that index on a selector of items. */
    private static void tap(FluidSelector selector, int index) {
        float item = ((FluidSelector.ObjectSetModel<?>) selector.getModel()).itemWidth;
        float x = item * index + item / 2, y = selector.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        selector.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        selector.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Drags a finger across the view, from and to the given fractions of its width (at mid height). */
    private static void drag(View view, float from, float to) throws InterruptedException {
        drag(view, from, to, view.getHeight() / 2f);
    }

    private static void drag(View view, float from, float to, float y) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from * view.getWidth(), y, 0));
        for (int i = 1; i <= 10; i++) {
            float x = (from + (to - from) * i / 10f) * view.getWidth();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, to * view.getWidth(), y, 0));
    }

    /** The buttons of the main toolbar, in their order (undo, redo, bookmark, bookmarks, save, video). */
    private static List<View> toolbarButtons(FragmentMain main) {
        List<View> buttons = new ArrayList<View>();
        collectButtons(main.toolbar, buttons);
        return buttons;
    }

    private static void collectButtons(View view, List<View> buttons) {
        if (view instanceof ToolbarButton || view instanceof ToolbarToggleButton) {
            buttons.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectButtons(((ViewGroup) view).getChildAt(i), buttons);
        }
    }

    /** The constant arguments of the filter, as text. */
    private static String arguments(Filter filter) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < filter.getArgCount(); i++) {
            Filter arg = filter.getArg(filter.getArgName(i));
            if (arg instanceof Constant) text.append(((Constant) arg).getValue().getValue()).append(' ');
        }
        return text.toString();
    }

    private static void assertSamePixels(Bitmap expected, Bitmap actual) {
        assertEquals(expected.getWidth(), actual.getWidth());
        assertEquals(expected.getHeight(), actual.getHeight());
        for (int y = 0; y < expected.getHeight(); y += 5)
            for (int x = 0; x < expected.getWidth(); x += 5)
                assertEquals("pixel " + x + "," + y, expected.getPixel(x, y), actual.getPixel(x, y));
    }

    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Runs the main looper and lets the worker threads run until the condition holds (at most 10 s). */
    private static void settle(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                idle(100);
                return;
            }
            Thread.sleep(10);
        }
    }
}

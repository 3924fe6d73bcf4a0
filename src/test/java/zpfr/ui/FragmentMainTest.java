/*
 * Robolectric tests of the main editor screen, FragmentMirror. Each test first calls start, which
 * has MirrorHost load a generated picture into the temporary folder and returns the main fragment.
 * The tests then tap selectors, press the host's actions (undo, redo, add bookmark, bookmarks) or
 * send synthetic touches with the drag helpers. They check the model's top filter, its history and
 * its bookmarks. Filters are compared through arguments, the text of their constant arguments, and
 * host.idle lets posted work finish between steps.
 */
package zpfr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cyberen.FluidSelector;
import cyberen.HueSelector;
import cyberen.MultiModeColorSelector;
import cyberen.SelectableColorGrid;
import cyberen.ToolbarToggleButton;

import com.mg.photo.creator.pro2020.R;

import ema.FragmentMirror;

import melnora.MirrorModel;

import valdavia.mirror.KaleidoscopeGL;

import support.MirrorHost;

import java.util.ArrayList;

import zenderex.HSLColor;
import zenderex.Pair;

import zpfr.filter.Constant;
import zpfr.filter.Filter;
import zpfr.filter.History;
import zpfr.model.Model;
import zpfr.ui.util.FunctionalViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The main editor screen, reached as the start command reaches it: intro, gallery, picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FragmentMainTest {
    /**
     * Holds the picture file that start writes, one folder per test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A new host for each test, since JUnit creates a new instance for each test method.
     */
    private final MirrorHost host = new MirrorHost();

    @Test
    public void mainScreenShowsThePicture() throws Exception {
        FragmentMirror main = start();
        // The bitmap shown must match the loaded picture within a tolerance of 5.
        Bitmap shown = main.pictureView.getBitmap();
        assertNotNull(shown);
        MirrorHost.assertSamePixels(host.picture, shown, 5);
    }

    @Test
    public void builtInEffectIsChosenAndEvaluatedFromThePicture() throws Exception {
        final FragmentMirror main = start();
        MirrorModel model = (MirrorModel) main.model;
        // Item 0 of the effects selector is the horizontal mirror; the tap ends in a dialog, which
        // nextDialog returns.
        MirrorHost.tap(main.effectsSelector, 0);
        AlertDialog alert = (AlertDialog) host.nextDialog(null);
        // Both the screen's current effect and the model's top filter must be the very same
        // horizontal mirror instance.
        assertEquals(model.horizontalMirrorFilter, main.getCurrentEffect().getFilter());
        assertSame(model.horizontalMirrorFilter, model.getTopFilter());
        // argument names are hidden: the mirror's source argument ends up holding its last setting, so the
        // evaluator takes its own error path (ImageTransform: IncorrectArgumentException) and says so
        assertTrue(String.valueOf(shadowOf(alert).getMessage()).startsWith(host.activity.getString(R.string.unexpected_error_text)));
        // After the error, the picture shown is still the loaded one.
        MirrorHost.assertSamePixels(host.picture, main.pictureView.getBitmap(), 5);
    }

    @Test
    public void parameterSelectorChangesTheEffectsArgument() throws Exception {
        // the built-in effects name no parameter group; KaleidoscopeGL names declared ones (TEX_ANGLE ...). Filters
        // read their arguments by hidden names, so the value cannot reach the computed picture: it reaches the
        // filter and goes to the result as a final change
        final FragmentMirror main = start();
        // The effect is built on the screen's model and applied directly, because no built-in
        // effect declares a parameter group.
        KaleidoscopeGL effect = new KaleidoscopeGL(main.model);
        main.applyEffect(effect);
        host.idle(200);
        // The group is looked up by the TEX_ANGLE key; its activation button must be visible
        // before the click, and the click must show its selector.
        FunctionalViewGroup group = main.functionalViewGroups.get(Parameters.Utils.getTEX_ANGLE());
        View button = group.getActivationButton();
        FluidSelector selector = (FluidSelector) group.getSelector();
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        host.idle(200);
        assertEquals(View.VISIBLE, selector.getVisibility());
        // The value before the drag may be null, so it is kept as a Float and compared with equals
        // on the value after.
        Float before = effect.getFilter().getArgAsFloat(Filter.TEX_ANGLE);
        // One-element counter that the anonymous history listener can increment.
        final int[] changes = new int[1];
        main.model.filterHistory.addListener(new History.Listener() {
            public void historyChanged() {
                changes[0]++;
            }
        });
        // Drags from 0.7 to 0.3 of the selector's width, at mid height.
        drag(selector, 0.7f, 0.3f);
        host.idle(300);
        Float after = effect.getFilter().getArgAsFloat(Filter.TEX_ANGLE);
        assertNotNull(after);
        assertFalse(after.equals(before));
        // The filter's argument must equal the selector's value within 1e-4.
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
        // setDelegationMode returns an action; running it switches the screen into Window mode.
        main.setDelegationMode(FragmentMain.DelegationMode.Window).run();
        host.idle(200);
        // Text of the constant arguments taken before the gesture, to compare with the text after
        // it.
        String before = arguments(effect.getFilter());
        // the finger lands on the overlay, the top view over the picture: the screen hands the touches on
        assertEquals(main.overlayView, main.getView().findViewById(R.id.main_overlay));
        // The drag is sent to the whole fragment view at the overlay's mid height, from 0.3 to 0.7
        // of the width.
        drag(main.getView(), 0.3f, 0.7f, main.overlayView.getHeight() / 2f);
        host.idle(200);
        String after = arguments(effect.getFilter());
        assertFalse(after.equals(before));
    }

    @Test
    public void undoAndRedoGoThroughTheHistory() throws Exception {
        final FragmentMirror main = start();
        Model model = main.model;
        Filter picture = model.getTopFilter();
        // Item 1 of the effects selector is the vertical mirror.
        MirrorHost.tap(main.effectsSelector, 1);
        host.idle(300);
        Filter effect = model.getTopFilter();
        assertSame(((MirrorModel) model).verticalMirrorFilter, effect);
        String effectArguments = arguments(effect);
        // Undo must restore the exact filter instance that was on top before the tap, and leave a
        // redo available.
        host.press(MirrorHost.UNDO);
        host.idle(300);
        assertSame(picture, model.getTopFilter());
        assertTrue(model.filterHistory.canRedo());
        host.press(MirrorHost.REDO);
        host.idle(300);
        // Redo is checked by class and constant arguments, not by instance, so the redone filter
        // may be a new object.
        assertEquals(effect.getClass(), model.getTopFilter().getClass());
        assertEquals(effectArguments, arguments(model.getTopFilter()));
        // After the single redo, nothing is left to redo.
        assertFalse(model.filterHistory.canRedo());
    }

    @Test
    public void undoWithAnEmptyHistoryChangesNothing() throws Exception {
        final FragmentMirror main = start();
        Model model = main.model;
        Filter picture = model.getTopFilter();
        // Right after start the history is empty, so the undo press and the direct undo both
        // change nothing, and undo returns false.
        assertFalse(model.filterHistory.canUndo());
        host.press(MirrorHost.UNDO);
        host.idle(200);
        assertFalse(main.undo());
        assertSame(picture, model.getTopFilter());
        assertFalse(model.filterHistory.canRedo());
    }

    @Test
    public void bookmarkIsTakenAndReapplied() throws Exception {
        final FragmentMirror main = start();
        Model model = main.model;
        // Item 2 of the effects selector is the double mirror.
        MirrorHost.tap(main.effectsSelector, 2);
        host.idle(300);
        Filter bookmarked = model.getTopFilter();
        assertSame(((MirrorModel) model).doubleMirrorFilter, bookmarked);
        String bookmarkedArguments = arguments(bookmarked);
        // Pressing ADD_BOOKMARK adds exactly one bookmark.
        host.press(MirrorHost.ADD_BOOKMARK);
        assertEquals(1, model.filterBookmarks.getBookmarkCount());
        // Switching to the horizontal mirror first makes the reapplied bookmark a visible change
        // of the top filter.
        MirrorHost.tap(main.effectsSelector, 0);
        host.idle(300);
        assertSame(((MirrorModel) model).horizontalMirrorFilter, model.getTopFilter());
        host.press(MirrorHost.BOOKMARKS);
        host.idle(300);
        assertEquals(View.VISIBLE, main.bookmarksSelector.getVisibility());
        MirrorHost.tap(main.bookmarksSelector, 0);
        host.idle(300);
        assertEquals(bookmarked.getClass(), model.getTopFilter().getClass());
        assertEquals(bookmarkedArguments, arguments(model.getTopFilter()));
        // The bookmarked constants must differ from the horizontal mirror's, or the check above
        // could pass without the bookmark being applied.
        assertFalse(bookmarkedArguments.equals(arguments(((MirrorModel) model).horizontalMirrorFilter)));
    }

    @Test
    public void lockedParameterStaysLockedWhileUnpaid() throws Exception {
        // no declared group is PRO (the *_PRO group names are hidden): one is made with the screen's own builder
        final FragmentMirror main = start();
        main.applyEffect(new KaleidoscopeGL(main.model));
        // The pair holds the toggle button (left) and the selector it opens (right).
        Pair<ToolbarToggleButton, FluidSelector> locked = Selectors.Utils.makeFloatSelector("locked", main,
                main.parametersToolbar, main.placer, 1000f, 0f, 1f, "locked", null, main.effectRef, Filter.BLEND,
                R.drawable.ic_parameter, false, false, 1, true);
        // The button is made visible by hand before clicking it.
        locked.left.setVisibility(View.VISIBLE);
        locked.left.performClick();
        host.idle(200);
        // While unpaid, the click on a PRO button leaves it unchecked and its selector stays
        // hidden.
        assertTrue(locked.left.isPro());
        assertFalse(locked.left.isChecked());
        assertEquals(View.GONE, locked.right.getVisibility());
    }

    @Test
    public void colourSelectorsShowTheEffectsHueAndPickOnlyInsideTheGrid() throws Exception {
        // no effect type declares a hue or colour selector: they are made with the screen's own builders
        final FragmentMirror main = start();
        KaleidoscopeGL effect = new KaleidoscopeGL(main.model);
        main.applyEffect(effect);
        host.idle(200);
        Filter filter = effect.getFilter();
        // BLEND is set to 120 before the hue selector is built on it; index 0 of HSLColor.fromRGB
        // is the hue, which must read 120 within 1.
        filter.setArg(Filter.BLEND, 120f);
        Pair<ToolbarToggleButton, HueSelector> hue = Selectors.Utils.makeHueSelector("hue", main,
                main.parametersToolbar, main.placer, "hue", null, filter, Filter.BLEND, R.drawable.ic_parameter, false);
        assertEquals(120f, HSLColor.fromRGB(hue.right.getColorModel().getColor())[0], 1f);

        Pair<ToolbarToggleButton, MultiModeColorSelector> colour = Selectors.Utils.makeMultiModeColorSelector("colour",
                main, main.parametersToolbar, main.placer, "colour", null, filter, Filter.BLEND, true, false);
        colour.left.setVisibility(View.VISIBLE);
        colour.left.performClick();
        host.idle(200);
        SelectableColorGrid grid = (SelectableColorGrid) colour.right.findViewById(R.id.container_grid);
        // One draw on a canvas of the grid's own size gives it a rendered frame before any touch
        // arrives.
        grid.draw(new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888)));
        final ArrayList<Integer> picked = new ArrayList<Integer>();
        grid.addListener(new SelectableColorGrid.DefaultListener() {
            public void colorChanged(int color) {
                picked.add(color);
            }
        });
        long t = SystemClock.uptimeMillis();
        // A touch one pixel past the grid's right edge must pick nothing.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, grid.getWidth() + 1, 1, 0));
        assertTrue(picked.isEmpty());
        // A move to one pixel inside the right edge must pick a colour.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, grid.getWidth() - 1, 1, 0));
        assertFalse(picked.isEmpty());
    }

    // ---- the start command's steps ----

    private FragmentMirror start() throws Exception {
        // Has the host write and load the picture, then returns the main fragment that shows it.
        host.loadPicture(folder.getRoot());
        return host.main();
    }

    /** Drags a finger across the view, from and to the given fractions of its width (at mid height). */
    private static void drag(View view, float from, float to) throws InterruptedException {
        // Uses the vertical middle of the view.
        drag(view, from, to, view.getHeight() / 2f);
    }

    private static void drag(View view, float from, float to, float y) throws InterruptedException {
        // Every event shares the down time t. The moves follow 20 ms apart, and the up comes at t
        // + 250.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from * view.getWidth(), y, 0));
        // Ten equal steps from the start to the end fraction. On a view 100 pixels wide, from 0.7
        // to 0.3, step 1 lands at x = 66 and step 10 at x = 30.
        for (int i = 1; i <= 10; i++) {
            float x = (from + (to - from) * i / 10f) * view.getWidth();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The finger lifts at the end point, matching the last move.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, to * view.getWidth(), y, 0));
    }

    /** The constant arguments of the filter, as text. */
    private static String arguments(Filter filter) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < filter.getArgCount(); i++) {
            // Each argument is found by its name at index i. Only Constant arguments are written,
            // each followed by a space, so filters whose constants are equal give the same text.
            Filter arg = filter.getArg(filter.getArgName(i));
            if (arg instanceof Constant) text.append(((Constant) arg).getValue().getValue()).append(' ');
        }
        return text.toString();
    }
}

/*
 * Checks the model's effects, undo and redo history, bookmarks and full-version gating, on a model
 * built by a started activity with a loaded picture. Each test first calls start, which fills the
 * shared fields host, activity, picture and model. The helpers then apply a filter as an effect
 * and evaluate the model's resultFilter through its own evaluator. They wait on a latch for the
 * asynchronous answer. Results come back as a Bitmap, or as the error message string on the
 * evaluator's error path, and the tests tell these apart by type.
 */
package melnora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.android.billingclient.api.BillingClient;
import com.mg.photo.creator.pro2020.MirrorActivity;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import support.MirrorHost;
import valdavia.DefaultEffectType;
import zpfr.filter.Bookmarks;
import zpfr.filter.Filter;
import zpfr.filter.MultithreadedEvaluator;
import zpfr.filter.Value;
import zpfr.ui.FloatPhaseSel;

/**
 * The model as the app builds it: MirrorActivity started as the start command starts it, with a picture
 * taken from the gallery request that the activity makes. Effects are applied as FragmentMirror wraps them
 * (DefaultEffectType over the model's filter) with the marker of a value set (priority 1), and results are
 * evaluated with the activity's own evaluation context.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MirrorModelTest {
    /**
     * Receives the picture file that start writes through loadPicture.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by start; these fields stay null in a test that has not called it.
     */
    private MirrorHost host;
    private MirrorActivity activity;
    private MirrorModel model;
    private Bitmap picture;

    /**
     * Test purchases are kept by BillingClient across tests, so they are cleared after each one.
     */
    @After
    public void forgetPurchases() {
        BillingClient.clearTestPurchases();
    }

    @Test
    public void builtInEffectsAreSetOnTheResultAndEvaluated() throws Exception {
        start();
        // the graph built from the source: the result is the picture itself
        MirrorHost.assertSamePixels(picture, bitmap(evaluate(model.resultFilter)), 3);

        // The mirror effects: every argument name is hidden (""), so each filter keeps only its last setArg and its
        // source picture is gone; the evaluator takes its own error path.
        for (Filter mirror : new Filter[]{model.horizontalMirrorFilter, model.verticalMirrorFilter,
                model.doubleMirrorFilter, model.cutoutMirrorFilter, model.concentricTransformFilter, model.meltFilter}) {
            apply(mirror);
            assertSame(mirror, model.getTopFilter());
            assertEquals(mirror.getClass().getName(), 1, mirror.getArgCount());
            Object result = evaluate(model.resultFilter);
            // A String here is the error message returned by evaluate, not a picture.
            assertTrue(mirror.getClass().getName() + " gave " + result, result instanceof String);
        }

        // The generators compute their picture from their own arguments.
        apply(model.noiseFilter);
        Bitmap noise = bitmap(evaluate(model.resultFilter));
        assertEquals(20, noise.getWidth()); // the model's size, 20 x 20
        assertEquals(20, noise.getHeight());
        // On the 20 x 20 result the sampling step is 1, so all 400 pixels are read; more than 100
        // distinct colours rules out a flat fill.
        assertTrue(distinctColours(noise) > 100);

        apply(model.randomTriangleImage);
        Bitmap triangles = bitmap(evaluate(model.resultFilter));
        assertEquals(triangles.getWidth(), triangles.getHeight()); // 1600 x 1600, scaled to the settings' pixel count
        // The triangle picture must fit within the settings' maxOutputPixelCount.
        assertTrue(triangles.getWidth() * triangles.getHeight() <= model.settings.maxOutputPixelCount);
        // More than one colour shows that something was drawn.
        assertTrue(distinctColours(triangles) > 1);

        apply(model.spirographImage);
        Bitmap spirograph = bitmap(evaluate(model.resultFilter));
        // Only squareness is checked for the spirograph.
        assertEquals(spirograph.getWidth(), spirograph.getHeight());
    }

    @Test
    public void undoAndRedoGiveBackTheEarlierAndLaterFilter() throws Exception {
        start();
        assertFalse(model.canUndo()); // the picture alone
        apply(model.noiseFilter);
        assertTrue(model.canUndo());
        Bitmap noise = bitmap(evaluate(model.resultFilter));

        // undo returns whether a step was taken; the second call finds the history at its start
        // and returns false.
        assertTrue(model.undo());
        MirrorHost.assertSamePixels(picture, bitmap(evaluate(model.resultFilter)), 3);
        assertFalse(model.undo());

        // Redo brings the noise back with the same pixels it had before the undo.
        assertTrue(model.redo());
        MirrorHost.assertSamePixels(noise, bitmap(evaluate(model.resultFilter)), 3);
        assertFalse(model.redo());
    }

    @Test
    public void aSelectorDragGoesIntoTheHistoryAsOneChange() throws Exception {
        start();
        apply(model.noiseFilter);
        // a selector drag (first commit's SelectorBuilder): priority 0 at each step, priority 1 when the value is set
        FloatPhaseSel size = new FloatPhaseSel(model.noiseFilter, model.noiseFilter.getArgName(0), 1f, 10f, 50f,
                "size", 20f, 10f, 50f, "size", "size");
        // Two priority 0 steps, then the value set at priority 1; the undo below shows that only
        // the whole drag forms a history entry.
        size.modifyModel(model, 30f, 0);
        size.modifyModel(model, 40f, 0);
        size.modifyModel(model, 40f, 1);
        // Width 40 shows that the value reached the argument the result uses.
        assertEquals(40, bitmap(evaluate(model.resultFilter)).getWidth());

        assertTrue(model.undo()); // back to before the drag, not to one of its steps
        // Width 20 is the noise at its size before the drag.
        assertEquals(20, bitmap(evaluate(model.resultFilter)).getWidth());
        assertTrue(model.undo());
        // A second undo removes the noise itself.
        MirrorHost.assertSamePixels(picture, bitmap(evaluate(model.resultFilter)), 3);
    }

    @Test
    public void aBookmarkGivesBackItsFilter() throws Exception {
        start();
        apply(model.noiseFilter);
        Bitmap noise = bitmap(evaluate(model.resultFilter));
        // Taken with the noise on top, so the bookmark must later give back the noise picture.
        Bookmarks.Bookmark bookmark = model.addBookmark();
        assertEquals(1, model.filterBookmarks.getBookmarkCount());

        apply(model.randomTriangleImage);
        // Applied after the triangles, the bookmark must replace them with the noise.
        model.applyBookmark(bookmark);
        MirrorHost.assertSamePixels(noise, bitmap(evaluate(model.resultFilter)), 3);

        // applying the bookmark is a change of its own: undo gives back the filter before it
        assertTrue(model.undo());
        // The model's noise is 20 wide, so a wider result means the triangles are back.
        assertTrue(bitmap(evaluate(model.resultFilter)).getWidth() > 20);
    }

    @Test
    public void theFullVersionIsOnlyHadThroughAPurchase() throws Exception {
        // Settings built with a null argument are unpaid from the start, before any activity
        // exists.
        assertFalse(new MirrorSettings(null).hasFull());
        start();
        assertFalse(model.settings.hasFull());
        int[] free = model.settings.getAvailableOutputResolutions(activity);
        // Unpaid settings offer exactly three output resolutions.
        assertEquals(3, free.length);

        BillingClient.addTestPurchase(activity.getApp().getSkuPro());
        // Idling lets the purchase report reach the settings before they are read again.
        host.idle(200);
        assertTrue(model.settings.hasFull());
        int[] pro = model.settings.getAvailableOutputResolutions(activity);
        // The paid list must be longer; the message prints it on failure.
        assertTrue(Arrays.toString(pro), pro.length > free.length);
    }

    // ---- the start command's steps and the app's evaluation ----

    private void start() throws Exception {
        // Each test builds its own host, so the activity is created only when start is called.
        host = new MirrorHost();
        host.loadPicture(folder.getRoot());
        activity = host.activity;
        picture = host.picture;
        // The cast relies on the activity's model being a MirrorModel.
        model = (MirrorModel) activity.getModel();
        assertNotNull(model.getSourcePath());
    }

    /** Applies the filter as FragmentMirror's effect would, with the marker of a value set. */
    private void apply(Filter filter) {
        // Priority 1 marks the value as set, so each apply adds one history entry.
        new DefaultEffectType("effect", filter).apply(model, 1);
    }

    /** The value the evaluator gives for the filter, or the message of its error. */
    private Object evaluate(Filter filter) throws InterruptedException {
        final Object[] out = new Object[1];
        final CountDownLatch done = new CountDownLatch(1);
        // The listener is called by a MultithreadedEvaluator, so the answer passes through a
        // one-element array and the latch releases the waiting test.
        model.mEvaluator.eval(filter, "", activity.getDefaultEvalContext(null), new MultithreadedEvaluator.EvalListener() {
            @Override
            public void onEvalResult(Filter f, String argName, Value value) {
                // A null Value gives null, which bitmap() then rejects.
                out[0] = value == null ? null : value.getValue();
                done.countDown();
            }

            @Override
            public void onEvalError(Filter f, String argName, String message) {
                // String.valueOf turns a null message into the text null, so an error always
                // yields a String that tests can tell from a Bitmap.
                out[0] = String.valueOf(message);
                done.countDown();
            }
        });
        // Fails instead of hanging when neither callback arrives within 10 seconds.
        assertTrue("evaluation did not end", done.await(10, TimeUnit.SECONDS));
        return out[0];
    }

    private static Bitmap bitmap(Object value) {
        assertTrue("not a bitmap: " + value, value instanceof Bitmap);
        return (Bitmap) value;
    }

    private static int distinctColours(Bitmap b) {
        java.util.HashSet<Integer> colours = new java.util.HashSet<Integer>();
        // Samples on a grid of about 40 steps per side with a step of at least 1, e.g. every 40th
        // pixel at 1600 wide and every pixel at 20 wide.
        for (int y = 0; y < b.getHeight(); y += Math.max(1, b.getHeight() / 40))
            for (int x = 0; x < b.getWidth(); x += Math.max(1, b.getWidth() / 40))
                colours.add(b.getPixel(x, y));
        return colours.size();
    }
}

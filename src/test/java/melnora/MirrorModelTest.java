package melnora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.mg.photo.creator.pro2020.MirrorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import valdavia.DefaultEffectType;
import zpfr.filter.Bookmarks;
import zpfr.filter.Filter;
import zpfr.filter.MultithreadedEvaluator;
import zpfr.filter.Value;
import zpfr.ui.FloatPhaseSel;

/**
 * The model (issue 4) as the app builds it: MirrorActivity started as the start command starts it, with a picture
 * taken from the gallery request that the activity makes. Effects are applied as FragmentMirror wraps them
 * (DefaultEffectType over the model's filter) with the marker of a value set (priority 1), and results are
 * evaluated with the activity's own evaluation context.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MirrorModelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MirrorActivity activity;
    private MirrorModel model;
    private Bitmap picture;

    @After
    public void forgetPurchases() {
        BillingClient.clearTestPurchases();
    }

    @Test
    public void builtInEffectsAreSetOnTheResultAndEvaluated() throws Exception {
        start();
        // the graph built from the source: the result is the picture itself
        assertSamePixels(picture, bitmap(evaluate(model.resultFilter)));

        // The mirror effects: every argument name is hidden (""), so each filter keeps only its last setArg and its
        // source picture is gone; the evaluator takes its own error path.
        for (Filter mirror : new Filter[]{model.horizontalMirrorFilter, model.verticalMirrorFilter,
                model.doubleMirrorFilter, model.cutoutMirrorFilter, model.concentricTransformFilter, model.meltFilter}) {
            apply(mirror);
            assertSame(mirror, model.getTopFilter());
            assertEquals(mirror.getClass().getName(), 1, mirror.getArgCount());
            Object result = evaluate(model.resultFilter);
            assertTrue(mirror.getClass().getName() + " gave " + result, result instanceof String);
        }

        // The generators compute their picture from their own arguments.
        apply(model.noiseFilter);
        Bitmap noise = bitmap(evaluate(model.resultFilter));
        assertEquals(20, noise.getWidth()); // the model's size, 20 x 20
        assertEquals(20, noise.getHeight());
        assertTrue(distinctColours(noise) > 100);

        apply(model.randomTriangleImage);
        Bitmap triangles = bitmap(evaluate(model.resultFilter));
        assertEquals(triangles.getWidth(), triangles.getHeight()); // 1600 x 1600, scaled to the settings' pixel count
        assertTrue(triangles.getWidth() * triangles.getHeight() <= model.settings.maxOutputPixelCount);
        assertTrue(distinctColours(triangles) > 1);

        apply(model.spirographImage);
        Bitmap spirograph = bitmap(evaluate(model.resultFilter));
        assertEquals(spirograph.getWidth(), spirograph.getHeight());
    }

    @Test
    public void undoAndRedoGiveBackTheEarlierAndLaterFilter() throws Exception {
        start();
        assertFalse(model.canUndo()); // the picture alone
        apply(model.noiseFilter);
        assertTrue(model.canUndo());
        Bitmap noise = bitmap(evaluate(model.resultFilter));

        assertTrue(model.undo());
        assertSamePixels(picture, bitmap(evaluate(model.resultFilter)));
        assertFalse(model.undo());

        assertTrue(model.redo());
        assertSamePixels(noise, bitmap(evaluate(model.resultFilter)));
        assertFalse(model.redo());
    }

    @Test
    public void aSelectorDragGoesIntoTheHistoryAsOneChange() throws Exception {
        start();
        apply(model.noiseFilter);
        // a selector drag (first commit's SelectorBuilder): priority 0 at each step, priority 1 when the value is set
        FloatPhaseSel size = new FloatPhaseSel(model.noiseFilter, model.noiseFilter.getArgName(0), 1f, 10f, 50f,
                "size", 20f, 10f, 50f, "size", "size");
        size.modifyModel(model, 30f, 0);
        size.modifyModel(model, 40f, 0);
        size.modifyModel(model, 40f, 1);
        assertEquals(40, bitmap(evaluate(model.resultFilter)).getWidth());

        assertTrue(model.undo()); // back to before the drag, not to one of its steps
        assertEquals(20, bitmap(evaluate(model.resultFilter)).getWidth());
        assertTrue(model.undo());
        assertSamePixels(picture, bitmap(evaluate(model.resultFilter)));
    }

    @Test
    public void aBookmarkGivesBackItsFilter() throws Exception {
        start();
        apply(model.noiseFilter);
        Bitmap noise = bitmap(evaluate(model.resultFilter));
        Bookmarks.Bookmark bookmark = model.addBookmark();
        assertEquals(1, model.filterBookmarks.getBookmarkCount());

        apply(model.randomTriangleImage);
        model.applyBookmark(bookmark);
        assertSamePixels(noise, bitmap(evaluate(model.resultFilter)));

        // applying the bookmark is a change of its own: undo gives back the filter before it
        assertTrue(model.undo());
        assertTrue(bitmap(evaluate(model.resultFilter)).getWidth() > 20);
    }

    @Test
    public void theFullVersionIsOnlyHadThroughAPurchase() throws Exception {
        assertFalse(new MirrorSettings(null).hasFull());
        start();
        assertFalse(model.settings.hasFull());
        int[] free = model.settings.getAvailableOutputResolutions(activity);
        assertEquals(3, free.length);

        BillingClient.addTestPurchase(activity.getApp().getSkuPro());
        idle(200);
        assertTrue(model.settings.hasFull());
        int[] pro = model.settings.getAvailableOutputResolutions(activity);
        assertTrue(Arrays.toString(pro), pro.length > free.length);
    }

    // ---- the start command's steps and the app's evaluation ----

    private void start() throws Exception {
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
        idle(300);
        model = (MirrorModel) activity.getModel();
        assertNotNull(model.getSourcePath());
    }

    /** Applies the filter as FragmentMirror's effect would, with the marker of a value set. */
    private void apply(Filter filter) {
        new DefaultEffectType("effect", filter).apply(model, 1);
    }

    /** The value the evaluator gives for the filter, or the message of its error. */
    private Object evaluate(Filter filter) throws InterruptedException {
        final Object[] out = new Object[1];
        final CountDownLatch done = new CountDownLatch(1);
        model.mEvaluator.eval(filter, "", activity.getDefaultEvalContext(null), new MultithreadedEvaluator.EvalListener() {
            @Override
            public void onEvalResult(Filter f, String argName, Value value) {
                out[0] = value == null ? null : value.getValue();
                done.countDown();
            }

            @Override
            public void onEvalError(Filter f, String argName, String message) {
                out[0] = String.valueOf(message);
                done.countDown();
            }
        });
        assertTrue("evaluation did not end", done.await(10, TimeUnit.SECONDS));
        return out[0];
    }

    private static Bitmap bitmap(Object value) {
        assertTrue("not a bitmap: " + value, value instanceof Bitmap);
        return (Bitmap) value;
    }

    private static int distinctColours(Bitmap b) {
        java.util.HashSet<Integer> colours = new java.util.HashSet<Integer>();
        for (int y = 0; y < b.getHeight(); y += Math.max(1, b.getHeight() / 40))
            for (int x = 0; x < b.getWidth(); x += Math.max(1, b.getWidth() / 40))
                colours.add(b.getPixel(x, y));
        return colours.size();
    }

    private static void assertSamePixels(Bitmap expected, Bitmap actual) {
        assertEquals(expected.getWidth(), actual.getWidth());
        assertEquals(expected.getHeight(), actual.getHeight());
        for (int y = 0; y < expected.getHeight(); y += 3)
            for (int x = 0; x < expected.getWidth(); x += 3)
                assertEquals("pixel " + x + "," + y, expected.getPixel(x, y), actual.getPixel(x, y));
    }

    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}

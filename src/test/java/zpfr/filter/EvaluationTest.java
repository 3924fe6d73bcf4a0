/*
 * Evaluates filter graphs on a small picture through the activity's withBitmap and waits on a
 * latch for either callback. setUp builds a fresh host, writes an 8 x 4 gradient as a PNG into the
 * class-wide folder and makes it the model's source with Replace. evaluate passes a filter to
 * withBitmap and blocks for up to 30 s. One test checks a working mirror pixel by pixel and then
 * its cached answer. The others check that the error callback fires with the expected message.
 */
package zpfr.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.mg.photo.creator.pro2020.MirrorActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import melnora.MirrorModel;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import support.MirrorHost;
import unnamed.StringDecoder2;
import zenderex.Crash;
import zpfr.filter.glitch.ChannelSwapGL;
import zpfr.model.Model;

/**
 * Filter graphs of the model evaluated by the model's MultithreadedEvaluator, through the activity's own
 * evaluation call (PapActivity.withBitmap) on MirrorActivity as the launcher builds it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EvaluationTest {
    /**
     * W is even, so the mirror axis falls between columns 3 and 4 and no column is its own mirror
     * image.
     */
    private static final int W = 8, H = 4;

    // kept for the whole class: evaluations that earlier tests' activities started may still read their picture
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private MirrorActivity activity;
    private MirrorModel model;
    private Bitmap source;

    @Before
    public void setUp() throws Exception {
        activity = new MirrorHost().activity;
        model = (MirrorModel) activity.model;
        source = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // Every column and row has its own colour, so a wrong mirror shows up. Pixel (7,
                // 3) is rgb(210, 180, 200), and no channel passes 255.
                source.setPixel(x, y, Color.rgb(30 * x, 60 * y, 200));
            }
        }
        model.setSource(activity, Model.LoadMode.Replace, Uri.fromFile(MirrorHost.write(source, folder.getRoot())));
    }

    /** What the activity's evaluation hands back: the bitmap, or the error message. */
    private static class Outcome {
        /**
         * A latch of one: whichever callback fires first releases the await.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * volatile because a callback may run on another thread than the test thread.
         */
        volatile Bitmap bitmap;
        volatile String error;
    }

    private Outcome evaluate(Filter filter) throws InterruptedException {
        final Outcome outcome = new Outcome();
        activity.withBitmap(filter, 100 * 100,
                (f, bitmap) -> {
                    outcome.bitmap = bitmap;
                    outcome.done.countDown();
                },
                (f, message) -> {
                    outcome.error = message;
                    outcome.done.countDown();
                });
        // If nothing ends within 30 s, await returns false and the test fails instead of hanging.
        assertTrue("evaluation ended", outcome.done.await(30, TimeUnit.SECONDS));
        return outcome;
    }

    @Test
    public void mirrorOfTheSourceEvaluatesToTheMirroredPicture() throws Exception {
        // as MirrorModel.resetHorizontalMirror starts it: a MirrorImage on the model's preFilter (source picture);
        // its settings are left at their defaults (horizontal, axis in the middle)
        Filter mirror = new MirrorImage();
        mirror.setArg(StringDecoder2.decode(""), model.preFilter);

        Outcome outcome = evaluate(mirror);

        assertNull(outcome.error);
        Bitmap result = outcome.bitmap;
        assertEquals(W, result.getWidth());
        assertEquals(H, result.getHeight());
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // With W = 8, x = 6 gives min(6, 1) = 1, so column 6 must show source column 1.
                // Columns 0 to 3 keep their own pixels.
                int kept = Math.min(x, W - 1 - x);
                assertEquals("pixel " + x + "," + y, source.getPixel(kept, y), result.getPixel(x, y));
            }
        }

        // the same graph again is answered from the evaluator's cache, before the call returns
        final Bitmap[] again = new Bitmap[1];
        // The error callback fails the test. again[0] is read right after the call, so the success
        // callback must already have run.
        activity.withBitmap(mirror, 100 * 100, (f, bitmap) -> again[0] = bitmap, (f, message) -> fail(message));
        assertSame(result, again[0]);
    }

    @Test
    public void modelsMirrorEffectEndsInTheEvaluatorsErrorPath() throws Exception {
        // Hidden argument names: every setArg of MirrorModel.resetHorizontalMirror goes to "", so the last setting
        // (a Float) replaces the source; ImageTransform.eval finds no bitmap and the evaluator reports the error.
        assertEquals(1, model.horizontalMirrorFilter.getArgCount());

        Outcome outcome = evaluate(model.horizontalMirrorFilter);

        assertNull(outcome.bitmap);
        assertNotNull(outcome.error);
        // the message is the IncorrectArgumentException's: the value found where the source was looked for
        assertTrue(outcome.error, outcome.error.startsWith("1.0"));
    }

    @Test
    public void glFilterOnTheSourceEndsInTheEvaluatorsErrorPath() throws Exception {
        // as ChannelSwapGL.create starts it: the GL filter on the model's preFilter. The GL worker starts on
        // Robolectric's EGL14/GLES20 stand-in; the shader is a raw resource with a hidden name, which is not found,
        // so the worker hands back the failure and the evaluator reports an error.
        Filter gl = new ChannelSwapGL();
        gl.setArg(StringDecoder2.decode(""), model.preFilter);

        Outcome outcome;
        // The logs read below are taken while Crash is enabled. The finally block turns it off
        // even when evaluate fails, so later tests are not affected.
        Crash.enable();
        try {
            outcome = evaluate(gl);
        } finally {
            Crash.disable();
        }

        assertNull(outcome.bitmap);
        // The error text is just the exception's class name, with no message.
        assertEquals(EvalException.class.getName(), outcome.error);
        boolean shaderNotFound = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crashlytics")) {
            // |= keeps the flag set once any logged throwable matches.
            shaderNotFound |= item.throwable instanceof Resources.NotFoundException;
        }
        assertTrue("the worker failed on the shader's raw resource", shaderNotFound);
    }
}

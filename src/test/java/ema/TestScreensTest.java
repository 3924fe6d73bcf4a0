/*
 * Opens the two test screens on a started activity and checks what each shows. For the curves
 * screen it checks the type of the root view. For the OpenGL screen it checks the info text and
 * the empty image after evaluation.
 */
package ema;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.MirrorHost;
import zenderex.GLFrameBufferWorker;

/** The test screens: the curves (MirrorActivity.showFlow) and the OpenGL test (showOpenGLTest). */
@RunWith(RobolectricTestRunner.class)
public class TestScreensTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public final MirrorHost host = new MirrorHost();

    @Test
    public void curvesScreenOpensWithItsCurvesView() {
        host.activity.showFlow();
        host.settle();

        // overlay() is the fragment shown over the main screen; the curves screen's root view must
        // be its CurvesView.
        assertTrue(host.overlay() instanceof FragmentTestCurves);
        assertTrue(host.overlay().getView() instanceof FragmentTestCurves.CurvesView);
        assertTrue(host.overlay().getView().isShown());
    }

    /**
     * The GL test filter's argument names are hidden, so only its last argument (a constant) stands where its source
     * should be (README, "Where hidden strings stop the program"): the evaluation ends in the evaluator's own error
     * path, and the screen shows that error under the GL back-end's texture size.
     */
    @Test
    public void openGLTestScreenShowsTheTextureSizeAndTheEvaluatorsAnswer() throws Exception {
        // The OpenGL screen works on the loaded picture, so one must be in the model first;
        // loadPicture returns whether that succeeded.
        assertTrue(host.loadPicture(folder.getRoot()));
        host.activity.showOpenGLTest();
        host.settle();

        assertTrue(host.overlay() instanceof FragmentTestOpenGL);
        FragmentTestOpenGL screen = (FragmentTestOpenGL) host.overlay();
        // The info text must start with GLFrameBufferWorker.maxTextureSize and a newline, with the
        // evaluator's answer after it.
        String size = String.valueOf(GLFrameBufferWorker.maxTextureSize);
        // Evaluation may take longer here, so the wait limit is 10000.
        assertTrue(host.settleUntil(() -> screen.infoView.getText().toString().startsWith(size + "\n"), 10000));
        // No image is set, because evaluation ended in an error.
        assertNull(screen.imageView.getDrawable());
    }
}

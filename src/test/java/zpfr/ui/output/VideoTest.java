/*
 * Exports key-frame videos built from bookmarks. Each test loads a picture, applies an effect,
 * adds bookmarks with the main screen's button and opens the video dialog. It then picks key
 * frames by tapping, by index, the FluidSelector found in that dialog's view tree. One test
 * follows the export to the error dialog that the effect's filter leads to. The other fills the
 * selector up to the settings' key-frame limit and checks that one more tap brings a warning.
 */
package zpfr.ui.output;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import android.app.Dialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import cyberen.FluidSelector;
import support.MirrorHost;
import zpfr.R;

/** Video export: the main screen's video button, zpfr.ui.VideoDialog with key frames from the bookmarks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final MirrorHost host = new MirrorHost();

    @Test
    public void videoFromTwoBookmarks() throws Exception {
        host.loadPicture(folder.newFolder());
        host.applyEffect();
        // Two bookmarks give the selector the two items tapped below.
        host.press(MirrorHost.ADD_BOOKMARK);
        host.press(MirrorHost.ADD_BOOKMARK);
        Dialog pane1 = openVideoDialog();
        FluidSelector keyFrames = MirrorHost.find(pane1.getWindow().getDecorView(), FluidSelector.class);
        MirrorHost.tap(keyFrames, 0);
        MirrorHost.tap(keyFrames, 1);
        ((AlertDialog) pane1).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // the effect's filter (its arguments stand under hidden names) gives no picture type: the code's own error
        Dialog error = host.nextDialog(pane1);
        assertEquals(host.activity.getString(R.string.error_video_problematic_preeval), MirrorHost.message(error));
    }

    @Test
    public void keyFrameLimitHolds() throws Exception {
        host.loadPicture(folder.newFolder());
        host.applyEffect();
        // The limit is read from the settings rather than fixed, so the test follows whatever
        // value they give.
        int limit = host.activity.getSettings().getMaximumKeyFrameCount();
        // The loop runs limit + 1 times, so there is one bookmark more than allowed. For example,
        // a limit of 5 gives 6 bookmarks, at indices 0 to 5.
        for (int i = 0; i <= limit; i++) host.press(MirrorHost.ADD_BOOKMARK);
        Dialog pane1 = openVideoDialog();
        FluidSelector keyFrames = MirrorHost.find(pane1.getWindow().getDecorView(), FluidSelector.class);
        for (int i = 0; i < limit; i++) MirrorHost.tap(keyFrames, i);
        host.idle(100);
        // After exactly limit taps and an idle, no new dialog may have opened over the video
        // dialog.
        assertSame(pane1, ShadowDialog.getLatestDialog());
        // Index limit is the one bookmark beyond the allowed count.
        MirrorHost.tap(keyFrames, limit);
        Dialog warning = host.nextDialog(pane1);
        // The warning's text has the limit formatted into it.
        assertEquals(String.format(host.activity.getString(R.string.warning_key_frame_limit), limit),
                MirrorHost.message(warning));
    }

    private Dialog openVideoDialog() throws Exception {
        host.idle(200);
        host.press(MirrorHost.VIDEO);
        return host.nextDialog(null);
    }
}

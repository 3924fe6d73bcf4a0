/*
 * Runs the save flow end to end under Robolectric with native graphics. Each test loads a picture
 * through MirrorHost, opens the save dialog from the main screen, writes a target folder into the
 * dialog's path field and presses the positive button. It then reads the outcome back from the
 * disk, the latest toast and dialog, and the model's usage stats, so every check depends on the
 * save having finished first. Written files are decoded again and compared, channel by channel,
 * with what the screen showed.
 */
package zpfr.ui.output;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import support.MirrorHost;
import zpfr.R;

/**
 * Saving the result: the main screen's save button, zpfr.ui.SaveDialog, PapActivity.saveResult through
 * MirrorActivity's override, the file, the save count.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveTest {
    /**
     * A fresh temporary folder per test holds the loaded picture and every save target, so no test
     * sees another's files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own host.
     */
    private final MirrorHost host = new MirrorHost();

    @Test
    public void savesTheShownResultIntoTheFolderTheDialogNames() throws Exception {
        host.loadPicture(folder.newFolder());
        host.applyEffect();
        Bitmap shown = host.shown();
        File target = folder.newFolder("saved");

        Dialog dialog = openSaveDialog();
        // the unpaid app mode keeps the format spinner fixed (StringDecoder2.select(appMode, restrictedMode))
        assertFalse(dialog.findViewById(R.id.type_spinner).isEnabled());
        assertEquals("JPEG", ((Spinner) dialog.findViewById(R.id.type_spinner)).getSelectedItem());
        // The name is read back from the dialog's prefilled field, so the test follows whatever
        // default name the dialog proposes.
        String name = ((EditText) dialog.findViewById(R.id.filename_edittext)).getText().toString();
        save(dialog, target);

        File file = new File(target, name);
        // The assertions below wait until a toast exists, because the toast is what carries the
        // saved file's path.
        host.settle(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog
        assertTrue(file.isFile());
        assertEquals(file.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        assertEquals(1, host.activity.getModel().usageStats.imagesSaved);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decoding returns null and only fills the options, such as
        // outMimeType, so the file's format is checked without decoding any pixels.
        options.inJustDecodeBounds = true;
        decode(file, options);
        assertEquals("image/jpeg", options.outMimeType);
        // A second, full decode is compared with the picture shown before saving, allowing for
        // JPEG loss.
        assertClose(shown, decode(file, null));
    }

    @Test
    public void savesAtTheChosenResolutionOfTheUnpaidOnes() throws Exception {
        // no effect here: an effect's filter, its arguments under hidden names, has no picture type, and the model
        // then offers no resolutions (Model.getExportConfigurations answers null)
        host.loadPicture(folder.newFolder());
        Bitmap shown = host.shown();
        File target = folder.newFolder("saved");

        Dialog dialog = openSaveDialog();
        SeekBar resolutions = (SeekBar) dialog.findViewById(R.id.resolution_seekbar);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.resolution_container).getVisibility());
        // output_resolutions_values (1, 2, 4 Mpixels), not the PRO ones, while unpaid
        assertEquals(2, resolutions.getMax());
        // Progress 0 selects the first of the max + 1 = 3 steps.
        resolutions.setProgress(0);
        String name = ((EditText) dialog.findViewById(R.id.filename_edittext)).getText().toString();
        save(dialog, target);

        host.settle(() -> ShadowToast.getTextOfLatestToast() != null);
        Bitmap saved = decode(new File(target, name), null);
        assertNotNull(saved);
        int pixels = saved.getWidth() * saved.getHeight();
        // The pixel count may fall a little short of 1 Mpixel but never go over it. For example, a
        // 4:3 picture at 1,000,000 pixels is about 1154.7 by 866.0, and 1154 × 866 = 999,364 falls
        // inside the accepted range.
        assertTrue(pixels + " pixels", pixels <= 1000000 && pixels > 990000);
        // The saved width-to-height ratio must stay within 0.01 of 4:3.
        assertEquals(64f / 48f, saved.getWidth() / (float) saved.getHeight(), 0.01f);
        // The shown picture is scaled to the saved size first, so that assertClose compares
        // bitmaps of the same size.
        assertClose(Bitmap.createScaledBitmap(shown, saved.getWidth(), saved.getHeight(), true), saved);
    }

    @Test
    public void emptyFileNameAndUnwritableFolderTakeTheErrorPath() throws Exception {
        host.loadPicture(folder.newFolder());
        host.applyEffect();
        File target = folder.newFolder("saved");

        Dialog dialog = openSaveDialog();
        ((EditText) dialog.findViewById(R.id.filename_edittext)).setText("");
        // Only the start of the message is fixed, so the error text may carry more after it.
        Dialog error = host.nextDialog(save(dialog, target));
        assertTrue(MirrorHost.message(error).startsWith(host.activity.getString(R.string.unexpected_error_text)));
        error.dismiss();

        // a folder under a plain file can be neither made nor written, whoever runs the test
        File underFile = new File(folder.newFile("plain"), "sub");
        dialog = openSaveDialog();
        error = host.nextDialog(save(dialog, underFile));
        assertEquals(host.activity.getString(R.string.error_directory_cannot_be_created), MirrorHost.message(error));

        // Neither failure may leave a file in the target, create the impossible folder or count a
        // save.
        assertEquals(0, target.list().length);
        assertFalse(underFile.exists());
        assertEquals(0, host.activity.getModel().usageStats.imagesSaved);
    }

    @Test
    public void saveCountLeadsToMirrorActivitysFollowUp() throws Exception {
        host.loadPicture(folder.newFolder());
        host.applyEffect();
        // nine pictures saved before, in the third session: the tenth save proposes following the app's account
        host.activity.getModel().usageStats.imagesSaved = 9;
        host.activity.getModel().usageStats.sessionCount = 3;

        Dialog dialog = save(openSaveDialog(), folder.newFolder("saved"));
        Dialog proposal = host.nextDialog(dialog);
        // The save itself raises the count from 9 to 10.
        assertEquals(10, host.activity.getModel().usageStats.imagesSaved);
        // The title is read through the shadow, because AlertDialog has no public getter for it.
        assertEquals(host.activity.getString(com.mg.photo.creator.pro2020.R.string.dx),
                String.valueOf(shadowOf((AlertDialog) proposal).getTitle()));
    }

    /**
     * Presses the main screen's save button and returns the dialog that comes up.
     */
    private Dialog openSaveDialog() throws Exception {
        host.press(MirrorHost.SAVE);
        return host.nextDialog(null);
    }

    /** Names the folder in the dialog's path and presses save. */
    private Dialog save(Dialog dialog, File target) throws Exception {
        ((TextView) dialog.findViewById(R.id.path_textview)).setText(target.getAbsolutePath());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle(100);
        // Returns the same dialog so that a caller can hand it straight to host.nextDialog.
        return dialog;
    }

    /**
     * Reads the whole file before decoding it. Options may be null for a full decode, and the
     * result is null when only bounds are asked for or when the bytes are not an image.
     */
    private static Bitmap decode(File file, BitmapFactory.Options options) throws Exception {
        byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /** Same size, and every pixel but the border's within JPEG's loss of the expected one. */
    private static void assertClose(Bitmap expected, Bitmap actual) {
        assertNotNull(actual);
        assertEquals(expected.getWidth(), actual.getWidth());
        assertEquals(expected.getHeight(), actual.getHeight());
        // Starting at 1 and stopping one short of each edge skips the border, and only every third
        // row and column is sampled. For example, a 640×480 bitmap gives 213 × 160 samples.
        for (int y = 1; y < expected.getHeight() - 1; y += 3)
            for (int x = 1; x < expected.getWidth() - 1; x += 3) {
                int e = expected.getPixel(x, y), a = actual.getPixel(x, y);
                // Shifts 0, 8 and 16 take blue, green and red from the ARGB int, and alpha is
                // never compared. For 0xFF336699 the channels are 0x99, 0x66 and 0x33, and each
                // may differ from the expected one by up to 12.
                for (int shift = 0; shift <= 16; shift += 8)
                    assertEquals("pixel " + x + "," + y, (e >> shift) & 0xff, (a >> shift) & 0xff, 12);
            }
    }
}

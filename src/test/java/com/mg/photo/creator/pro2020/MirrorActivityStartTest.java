/*
 * Robolectric tests that drive MirrorActivity from the start screen through loading a picture, a
 * failed load, the camera button, the recent-picture permission and the promotion screen. A new
 * MirrorHost builds the activity for each test. The tests then press buttons or answer the gallery
 * request through the host. They wait either on a condition with a timeout (settleUntil) or for a
 * fixed time (idle), and then check the model, the dialogs, toasts, permission requests and
 * started activities that Robolectric recorded.
 */
package com.mg.photo.creator.pro2020;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import promo.PromotionActivity;
import support.MirrorHost;
import unnamed.AppIds;
import unnamed.Snowflake;
import view.snow.SnowfallView;

/**
 * The program's start, through MirrorActivity as the start command builds it: the intro, a picture from the
 * gallery, a picked file that is not a picture, the camera, the recent picture's permission, the promotion.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MirrorActivityStartTest {
    /**
     * Gives each test its own directory for the picture and non-picture files it writes; JUnit
     * deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit creates a new instance for each test method, so every test gets a fresh host and
     * activity; the activity field is the host's own, so both refer to the same screen.
     */
    private final MirrorHost host = new MirrorHost();
    private final MirrorActivity activity = host.activity;

    @Test
    public void introShows() {
        // Before any picture is chosen, the first screen is the intro fragment, with both the
        // gallery and the camera buttons shown.
        assertTrue(host.screen() instanceof ema.FragmentIntro);
        View gallery = activity.findViewById(app.R.id.big_load_image_button);
        assertNotNull(gallery);
        assertTrue(gallery.isShown());
        assertTrue(activity.findViewById(app.R.id.big_camera_button).isShown());
    }

    @Test
    public void galleryPictureGoesIntoModelAndMainScreenShows() throws Exception {
        // Each pixel gets a colour from its own coordinates: red x*4 runs from 0 to 252, green y*5
        // from 0 to 235, blue stays at 200. A shifted, flipped or rescaled copy would therefore
        // fail the exact comparison below.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                picture.setPixel(x, y, Color.rgb(x * 4, y * 5, 200));
            }
        }
        // The file is written into the temporary folder, and the returned file Uri is what the
        // model must later report as its source.
        Uri uri = answerGallery(MirrorHost.write(picture, folder.getRoot()));
        // Loading finishes asynchronously, so the test waits until the model holds a result
        // bitmap, giving up after 5000 ms.
        host.settleUntil(() -> activity.getModel().resultBitmap != null, 5000);

        assertTrue(host.screen() instanceof ema.FragmentMirror);
        assertEquals(uri, activity.getModel().getSourcePath());
        Bitmap result = activity.getModel().resultBitmap;
        assertNotNull(result);
        // Both arrays hold 64 * 48 = 3072 pixels; exact equality means the loaded result is the
        // picture unchanged, with the same size and no filtering.
        int[] expected = new int[64 * 48];
        int[] actual = new int[64 * 48];
        picture.getPixels(expected, 0, 64, 0, 0, 64, 48);
        assertEquals(64, result.getWidth());
        assertEquals(48, result.getHeight());
        result.getPixels(actual, 0, 64, 0, 0, 64, 48);
        assertArrayEquals(expected, actual);
    }

    @Test
    public void pickedFileThatIsNotAPictureTakesTheErrorPath() throws Exception {
        // The name ends in .png, but the bytes are plain text, so decoding must fail even though
        // the extension looks like a picture.
        File file = folder.newFile("notes.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not a picture".getBytes("UTF-8"));
        }
        answerGallery(file);
        // The error dialog marks the end of the failed load, so the test waits for it rather than
        // for a fixed time.
        host.settleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        // Only the start of the message is compared, since text may follow the fixed error string.
        String message = ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message.startsWith(activity.getString(R.string.unexpected_error_text)));
        // A failed load must leave the model without a result bitmap.
        assertNull(activity.getModel().resultBitmap);
    }

    /** The camera asks the package manager for a hidden feature name: no feature answers, and the code says so. */
    @Test
    public void cameraStopsAtItsOwnErrorWithoutTheHiddenFeatureName() throws Exception {
        activity.findViewById(app.R.id.big_camera_button).performClick();
        // There is no condition to wait on here; a fixed idle gives any toast, permission request
        // or activity start time to appear.
        host.idle(1000);

        assertEquals(activity.getString(R.string.error_no_camera), ShadowToast.getTextOfLatestToast());
        // With no permission asked for and no activity started, the camera path stopped at its own
        // error before doing either.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * The recent picture is asked for behind a permission; granting it runs the request. (Past the grant the request
     * stops at the hidden column names of AndroidUtils.getLastModifiedPicture: reported, not tested.)
     */
    @Test
    public void recentPictureAsksPermissionAndOnlyAGrantRunsTheRequest() throws Exception {
        activity.findViewById(app.R.id.big_recent_button).performClick();
        host.idle(1000);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(asked);
        // Only checks that a request code was recorded; its exact value is not fixed by the test.
        assertTrue(asked.requestCode >= 0);

        // A one-element array lets the anonymous Runnable set a flag from inside, since captured
        // locals must be effectively final.
        final boolean[] ran = {false};
        // CAMERA is used only to make a second request whose code the test can read; the request
        // recorded right after this call is taken to be the one checkAndRun made.
        activity.getPermissionHandler().checkAndRun(new Runnable() {
            @Override
            public void run() {
                ran[0] = true;
            }
        }, Manifest.permission.CAMERA);
        ShadowActivity.PermissionsRequest own = shadowOf(activity).getLastRequestedPermission();
        // Denial comes first and must not run the Runnable; the grant that follows, with the same
        // code and permissions, must run it.
        activity.onRequestPermissionsResult(own.requestCode, own.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(ran[0]);
        activity.onRequestPermissionsResult(own.requestCode, own.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(ran[0]);
    }

    /** While unpaid, resuming shows the beating heart; the heart opens the promotion with the snowfall. */
    @Test
    public void promotionShowsWhileUnpaidAndHeartOpensIt() throws Exception {
        // While unpaid, the view found under this id is visible and already has an animation
        // attached after resume.
        View heart = activity.findViewById(AppIds.id.kc);
        assertEquals(View.VISIBLE, heart.getVisibility());
        assertNotNull(heart.getAnimation());

        heart.performClick();
        // The click starts PromotionActivity for a result, and that same intent is later used to
        // send the result back.
        ShadowActivity.IntentForResult promo = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PromotionActivity.class.getName(), promo.intent.getComponent().getClassName());
        SnowfallView snow = (SnowfallView) activity.findViewById(AppIds.id.xd);
        assertTrue(snow.isRunning());
        // flakes that leave the screen come back at the builder's scale, 0.5 to 1
        host.idle(200);
        // Moving every flake far to the left puts all of them off screen at once.
        for (Snowflake flake : snow.flakes) flake.setX(-100000f);
        snow.lastUpdateTime = System.currentTimeMillis();
        // One draw on a small off-screen canvas gives the view a frame; the settle that follows
        // waits until no flake keeps the off-screen x, that is until each one has been placed
        // again.
        snow.draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        host.settle(() -> Arrays.stream(snow.flakes).allMatch(flake -> flake.getX() != -100000f));
        host.idle(100);
        // The bounds are inclusive, so a scale of exactly 0.5 or 1 passes.
        for (Snowflake flake : snow.flakes) assertTrue(flake.getScale() >= 0.5f && flake.getScale() <= 1f);
        // Cancelling the promotion, delivered for the intent that started it, must stop the
        // snowfall.
        shadowOf(activity).receiveResult(promo.intent, Activity.RESULT_CANCELED, null);
        assertFalse(snow.isRunning());
    }

    /** Presses the intro's gallery button and answers the request that the activity made with the file. */
    private Uri answerGallery(File file) throws InterruptedException {
        Intent request = host.answerGallery(file);
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());
        return Uri.fromFile(file);
    }
}

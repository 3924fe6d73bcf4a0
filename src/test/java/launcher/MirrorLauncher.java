package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.mg.photo.creator.pro2020.MirrorActivity;
import com.mg.photo.creator.pro2020.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start command (see README): Robolectric is the host. It creates MirrorActivity and takes it through create,
 * start and resume; given -Dpicture=FILE it presses the intro's gallery button and answers the gallery request that
 * the activity made with that file; it prints the screen shown and writes a PNG of the window to target/.
 * With -Dhidden=supply it first supplies what the hidden strings leave out (support.HiddenStrings); without it the
 * program stops where README's "Where hidden strings stop the program" says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MirrorLauncher {
    @Test
    public void start() throws Exception {
        if ("supply".equals(System.getProperty("hidden"))) {
            support.HiddenStrings.supply();
        }
        MirrorActivity activity = Robolectric.buildActivity(MirrorActivity.class).setup().get();
        settle(activity, 1000);
        System.out.println("shown: " + shown(activity));

        String picture = System.getProperty("picture");
        if (picture != null && !picture.isEmpty()) {
            activity.findViewById(app.R.id.big_load_image_button).performClick();
            settle(activity, 1000);
            ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            System.out.println("asked for: " + request.intent.getAction() + " " + request.intent.getType());
            Intent data = new Intent().setData(Uri.fromFile(new File(picture).getAbsoluteFile()));
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
            settle(activity, 5000);
            System.out.println("shown: " + shown(activity));
        }

        View window = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        File out = new File("target/mirror-window.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("window: " + out.getAbsolutePath());
    }

    private static String shown(Activity activity) {
        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.container);
        return fragment == null ? "nothing" : fragment.getClass().getName();
    }

    /** Lets the main looper and the activity's worker threads run for up to the given time. */
    private static void settle(Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}

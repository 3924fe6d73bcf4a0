/*
 * Runs the program once under Robolectric as a test method and reports what it shows on standard
 * output. System properties choose whether the missing strings are supplied and which picture file
 * answers the gallery request. After each phase, the class of the shown screen is printed.
 * Finally, the window's decor view is drawn into a bitmap and saved as a PNG.
 */
package launcher;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import support.MirrorHost;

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
        // Only the exact value supply turns supplying on; any other value, or none, leaves it off.
        MirrorHost host = new MirrorHost("supply".equals(System.getProperty("hidden")));
        // Gives start-up work time before the first screen is read.
        host.idle(1000);
        System.out.println("shown: " + shown(host));

        String picture = System.getProperty("picture");
        // An empty property counts as absent, so no gallery press happens.
        if (picture != null && !picture.isEmpty()) {
            // getAbsoluteFile resolves a relative path against the working directory before the
            // file is answered.
            Intent request = host.answerGallery(new File(picture).getAbsoluteFile());
            System.out.println("asked for: " + request.getAction() + " " + request.getType());
            // Waits so that the answered picture can be loaded before the screen is read again.
            host.idle(5000);
            System.out.println("shown: " + shown(host));
        }

        View window = host.activity.getWindow().getDecorView();
        // Math.max keeps the bitmap at least 1 x 1, since createBitmap rejects a zero width or
        // height, e.g. for a window never laid out.
        Bitmap shot = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // The path is relative to the working directory; target/ must exist, or FileOutputStream
        // throws.
        File out = new File("target/mirror-window.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("window: " + out.getAbsolutePath());
    }

    private static String shown(MirrorHost host) {
        // Reports nothing instead of failing on a null screen.
        return host.screen() == null ? "nothing" : host.screen().getClass().getName();
    }
}

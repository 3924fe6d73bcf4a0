/*
 * Generates a bitmap of random opaque colours, one per pixel, from a seed read from the arguments
 * (0 by default), so the same seed and size always give the same image.
 */
package imaging.filter.generator;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Random;

import sbzr.Task;

import unnamed.StringDecoder2;

import zpfr.filter.EvalContext;
import zpfr.filter.EvalException;
import zpfr.filter.Filter;
import zpfr.filter.ImageGenerator;
import zpfr.filter.Value;

// An image of random opaque colors, one per pixel (the same seed gives the same image)
public class NoiseImage extends ImageGenerator {

    public static final String TAG = NoiseImage.class.toString();

    @Override
    public Bitmap eval(Task task, int w, int h, float repeatX, float repeatY, HashMap<String, Value> args, String argsSHA1, EvalContext context) throws EvalException {
        Random rnd = new Random(getInt(StringDecoder2.decode(""), args, 0));
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            // Full alpha with 24 random RGB bits: nextInt(0x1000000) gives 0 to 0xffffff.
            pixels[i] = 0xff000000 | rnd.nextInt(0x1000000);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Stride w: the array is laid out row by row, w ints per row.
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    @Override
    public Filter copy() {
        NoiseImage out = new NoiseImage();
        // The class holds no fields of its own, so a new instance plus copyChildren makes the
        // whole copy.
        copyChildren(out);
        return out;
    }

    @Override
    public String getName() {
        return StringDecoder2.decode("");
    }
}

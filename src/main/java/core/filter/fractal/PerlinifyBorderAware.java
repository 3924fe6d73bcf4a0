/*
 * Builds a filter node that turns a noise bitmap into layered noise of the same size. eval copies
 * the source pixels into an array once. For each output pixel it calls sample once per octave,
 * summing weighted channels into a shared four-slot accumulator, then normalises them and packs
 * them back to ARGB.
 */
package core.filter.fractal;

import android.graphics.Bitmap;

import java.util.HashMap;

import sbzr.Task;

import unnamed.StringDecoder2;

import zpfr.filter.Constant;
import zpfr.filter.EvalContext;
import zpfr.filter.EvalException;
import zpfr.filter.Filter;
import zpfr.filter.ImageTransform;
import zpfr.filter.Value;

// Fractal (Perlin-like) noise from a noise image: the sum of `octaves` copies of the source, each twice the
// frequency and half the weight of the previous one, sampled bilinearly and wrapped around the borders so the
// result tiles
public class PerlinifyBorderAware extends ImageTransform {

    public static final String TAG = PerlinifyBorderAware.class.toString();

    public static Filter create(Filter noise, int octaves) {
        Filter out = new PerlinifyBorderAware();
        out.setArg(StringDecoder2.decode(""), noise);
        out.setArg(StringDecoder2.decode(""), new Constant(octaves));
        return out;
    }

    @Override
    public Bitmap eval(Task task, Bitmap source, float scaleX, float scaleY, HashMap<String, Value> args, String sha1, EvalContext ec) throws EvalException {
        // The octave count defaults to 6 when the argument is absent and is raised to at least 1,
        // so total is never zero in the division below.
        int octaves = Math.max(1, getInt(StringDecoder2.decode(""), args, 6));
        int sw = source.getWidth();
        int sh = source.getHeight();
        int[] src = new int[sw * sh];
        source.getPixels(src, 0, sw, 0, 0, sw, sh);

        int w = sw, h = sh;
        int[] out = new int[w * h];
        float[] acc = new float[4];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The accumulator is reused across pixels, so it must be cleared for each one.
                acc[0] = acc[1] = acc[2] = acc[3] = 0;
                float amp = 1f, total = 0f;
                for (int k = 0; k < octaves; k++) {
                    // octave k repeats the source 2^k times over the image
                    float freq = (float) (1 << k);
                    sample(src, sw, sh, x * freq, y * freq, amp, acc);
                    total += amp;
                    amp *= 0.5f;
                }
                // Dividing by the summed weights keeps each channel a weighted mean within 0..255;
                // with 3 octaves the weights are 1, 0.5 and 0.25, total 1.75.
                out[y * w + x] = ((int) (acc[3] / total) << 24) | ((int) (acc[0] / total) << 16)
                        | ((int) (acc[1] / total) << 8) | (int) (acc[2] / total);
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

    // adds weight x the bilinear sample at (fx, fy), coordinates wrapped around the borders
    private static void sample(int[] src, int w, int h, float fx, float fy, float weight, float[] acc) {
        // Math.floor rather than a cast keeps x0 right for negative coordinates, and floorMod
        // wraps them back: fx = -0.5 gives x0 = -1, which maps to column w - 1.
        int x0 = (int) Math.floor(fx), y0 = (int) Math.floor(fy);
        float ax = fx - x0, ay = fy - y0;
        for (int dy = 0; dy <= 1; dy++) {
            for (int dx = 0; dx <= 1; dx++) {
                // Bilinear weights: fx = 2.25 gives ax = 0.25, so columns 2 and 3 get 0.75 and
                // 0.25 of the weight.
                float f = weight * (dx == 0 ? 1 - ax : ax) * (dy == 0 ? 1 - ay : ay);
                int c = src[Math.floorMod(y0 + dy, h) * w + Math.floorMod(x0 + dx, w)];
                acc[0] += f * ((c >> 16) & 0xff);
                acc[1] += f * ((c >> 8) & 0xff);
                acc[2] += f * (c & 0xff);
                acc[3] += f * ((c >>> 24) & 0xff);
            }
        }
    }

    @Override
    public Filter copy() {
        PerlinifyBorderAware out = new PerlinifyBorderAware();
        copyChildren(out);
        return out;
    }

    @Override
    public String getName() {
        return StringDecoder2.decode("");
    }
}

/*
 * Two factories build filter nodes with the source, a mode and, for downscaling, a target
 * resolution. eval reads the mode back and either downscales with filtering or upscales by a whole
 * factor without filtering. It returns the source itself when no change is needed.
 */
package zpfr.filter;

import android.graphics.Bitmap;

import java.util.HashMap;

import sbzr.Task;

import unnamed.StringDecoder2;

// Changes the resolution of its source: down to a given longest side, or back up by the largest whole factor
// that the evaluation allows (nearest neighbour, so the pixels stay square)
public class ScaledImage extends ImageTransform {

    public static final String TAG = ScaledImage.class.toString();

    public static final int MODE_RESOLUTION_SCALING = 0;
    public static final int MODE_MAX_ROUND_UPSCALE = 1;

    public static Filter createResolutionScaling(Filter source, int resolution) {
        Filter out = new ScaledImage();
        out.setArg(StringDecoder2.decode(""), source);
        out.setArg(StringDecoder2.decode(""), new Constant(MODE_RESOLUTION_SCALING));
        out.setArg(StringDecoder2.decode(""), new Constant(resolution));
        return out;
    }

    public static Filter createMaxRoundUpscale(Filter source) {
        Filter out = new ScaledImage();
        out.setArg(StringDecoder2.decode(""), source);
        out.setArg(StringDecoder2.decode(""), new Constant(MODE_MAX_ROUND_UPSCALE));
        return out;
    }

    @Override
    public Bitmap eval(Task task, Bitmap source, float scaleX, float scaleY, HashMap<String, Value> args, String sha1, EvalContext ec) throws EvalException {
        // Without a mode argument, eval downscales.
        int mode = getInt(StringDecoder2.decode(""), args, MODE_RESOLUTION_SCALING);
        int w = source.getWidth();
        int h = source.getHeight();
        if (mode == MODE_MAX_ROUND_UPSCALE) {
            // A limit of 0 or less stands for the current pixel count, which gives a factor of 1.
            int maxPixels = ec.maxBitmapSize > 0 ? ec.maxBitmapSize : w * h;
            // The factor is the largest whole number whose square keeps the pixel count within the
            // limit: 100 x 100 with a limit of 90,000 gives sqrt(9) = 3, so 300 x 300; a limit of
            // 80,000 gives 2.
            int factor = Math.max(1, (int) Math.floor(Math.sqrt((double) maxPixels / (w * h))));
            return factor == 1 ? source : Bitmap.createScaledBitmap(source, w * factor, h * factor, false);
        }
        // Without a resolution the longest side is used, so s is 1 and the source comes back
        // unchanged.
        int resolution = getInt(StringDecoder2.decode(""), args, Math.max(w, h));
        float s = (float) resolution / Math.max(w, h);
        // This mode never enlarges.
        if (s >= 1f) {
            return source;
        }
        // E.g. 4000 x 3000 at resolution 1000 gives s = 0.25 and a result of 1000 x 750; each side
        // is at least 1.
        return Bitmap.createScaledBitmap(source, Math.max(1, Math.round(w * s)), Math.max(1, Math.round(h * s)), true);
    }

    @Override
    public Filter copy() {
        ScaledImage out = new ScaledImage();
        copyChildren(out);
        return out;
    }

    @Override
    public String getName() {
        return StringDecoder2.decode("");
    }
}

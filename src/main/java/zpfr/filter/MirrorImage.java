/*
 * create builds a filter node that holds the source and two settings as arguments. eval reads its
 * settings back with defaults, copies the source pixels into an array and overwrites the replaced
 * half in place. It returns the array as a new ARGB_8888 bitmap and leaves the source untouched.
 */
package zpfr.filter;

import android.graphics.Bitmap;

import java.util.HashMap;

import sbzr.Task;

import unnamed.StringDecoder2;

// Mirrors one half of the picture onto the other: about a vertical axis (horizontal mirror) or a horizontal one,
// the axis placed at `position` (0..1 of the width or height); `invert` keeps the other half
public class MirrorImage extends ImageTransform {

    public static final String TAG = MirrorImage.class.toString();

    public static Filter create(Filter source, float position, boolean horizontal) {
        Filter out = new MirrorImage();
        out.setArg(StringDecoder2.decode(""), source);
        out.setArg(StringDecoder2.decode(""), new Constant(horizontal));
        out.setArg(StringDecoder2.decode(""), new Constant(position));
        return out;
    }

    @Override
    public Bitmap eval(Task task, Bitmap source, float scaleX, float scaleY, HashMap<String, Value> args, String sha1, EvalContext ec) throws EvalException {
        // With no arguments set, the axis is vertical through the centre and the left half is
        // kept.
        boolean horizontal = getBoolean(StringDecoder2.decode(""), args, true);
        float position = getFloat(StringDecoder2.decode(""), args, 0.5f);
        boolean invert = getBoolean(StringDecoder2.decode(""), args, false);

        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);

        // each pixel of the replaced half takes the pixel at the same distance on the kept side of the axis
        int size = horizontal ? w : h;
        // The position is clamped, so the axis lies between 0 and size.
        float axis = size * Math.max(0f, Math.min(1f, position));
        for (int i = 0; i < size; i++) {
            float c = i + 0.5f;
            boolean replaced = invert ? c < axis : c > axis;
            if (!replaced) continue;
            // Reflects the pixel centre across the axis: size 10 and position 0.5 give axis 5, so
            // column 7 (centre 7.5) takes column 2.
            int j = (int) Math.floor(2 * axis - c);
            // With an off-centre axis the reflection can leave the picture, e.g. with axis 3,
            // column 9 maps to -4; such pixels keep their own value.
            if (j < 0 || j >= size) continue;
            if (horizontal) {
                // Only pixels on the kept side are read, and those are never written, so copying
                // in place gives the same result as copying from the original.
                for (int y = 0; y < h; y++) pixels[y * w + i] = pixels[y * w + j];
            } else {
                // Rows are contiguous in the array, so a whole row is copied at once.
                System.arraycopy(pixels, j * w, pixels, i * w, w);
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    @Override
    public Filter copy() {
        MirrorImage out = new MirrorImage();
        copyChildren(out);
        return out;
    }

    @Override
    public String getName() {
        return StringDecoder2.decode("");
    }
}

/*
 * Draws a row of 26 vertical bars of mixed width in one colour on a copy of the input bitmap,
 * forming a barcode-like mark whose pattern comes from a seed value. eval reads its settings from
 * the argument map and builds a matrix that centres drawing on the bitmap. It then fills one
 * rectangle per bar. create builds a ready-made filter from an input filter, a seed and fixed
 * values, and copy makes a fresh instance through copyChildren.
 */
package zpfr.filter.shapes;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.HashMap;

import sbzr.Task;

import unnamed.StringDecoder2;

import zpfr.filter.EvalContext;
import zpfr.filter.EvalException;
import zpfr.filter.Filter;
import zpfr.filter.ImageTransform;
import zpfr.filter.Value;

public class BarCode extends ImageTransform {

    @Override
    public Bitmap eval(Task task, Bitmap img, float t, float dt, HashMap<String, Value> args, String filename, EvalContext context) throws EvalException {
        float blur = getFloat(StringDecoder2.fm(""), args, 0f);
        int color = getInt(StringDecoder2.fm(""), args, Color.WHITE);
        float seed = getFloat(StringDecoder2.fm(""), args, 0f);
        int seed2 = getInt(StringDecoder2.fm(""), args, 15);
        float cx = getFloat(StringDecoder2.fm(""), args, 0f);
        float cy = getFloat(StringDecoder2.fm(""), args, 0f);
        float scx = getFloat(StringDecoder2.fm(""), args, 1f);
        float rot = getFloat(StringDecoder2.fm(""), args, 0f);

        // Canvas needs a mutable bitmap, so drawing goes onto an ARGB_8888 copy and the input
        // bitmap is left as it was.
        Bitmap dest = img.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(dest);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);

        // Every size derives from image height: for a 500 px tall image, bars are 100 tall and the
        // row spans 200 wide.
        float maxR = (float)img.getHeight();
        // Because each step is pre-concatenated, drawing coordinates are rotated first (rot is in
        // radians, turned into degrees), then scaled. They are then shifted by cx and cy in units
        // of half the height, then moved to the bitmap centre, so (0,0) lands at the centre when
        // cx and cy are 0.
        Matrix matrix = new Matrix();
        matrix.preTranslate(dest.getWidth() / 2f, dest.getHeight() / 2f);
        matrix.preTranslate(cx * maxR / 2, cy * maxR / 2);
        matrix.preScale(scx, scx);
        matrix.preRotate((float) (rot * 180 / Math.PI));
        canvas.setMatrix(matrix);

        paint.setStyle(Paint.Style.FILL);
        // The radius is blur × height × 2e-5, for example 0.6 px for blur 30 on a 1000 px image;
        // zero or negative blur adds no mask filter.
        if (blur > 0) {
            paint.setMaskFilter(new BlurMaskFilter(blur * maxR * 2e-5f, BlurMaskFilter.Blur.NORMAL));
        }

        final int barCount = 26;

        float h = maxR / 5;
        float w = 2 * h;

        // The low bits of rnd pick bar widths: each pass tests the lowest bit and then halves rnd.
        // Seed 0 gives 546446664, which is even, so the first bar is narrow. A very large seed can
        // wrap the int sum negative, and a negative odd rnd leaves remainder -1, which also gives
        // a wide bar.
        int rnd = 546446664 + Math.round(seed) + Math.round(236654 * seed);
        for (int i = 0; i < barCount; ++i) {
            float wi = ((rnd % 2) == 0) ? 1 : 2;
            // Each bar starts at its own slot of w/26, counted from -w/2, and fills one or two
            // thirds of that slot. With w = 200, a slot is about 7.7 and a bar about 2.6 or 5.1.
            float l1 = w / barCount * i + -w / 2;
            float l2 = w / barCount * i + -w / 2 + wi * w / barCount / 3;

            canvas.drawRect(l1, -h / 2, l2, h / 2, paint);
            rnd /= 2;
        }

        return dest;
    }

    @Override
    public Filter copy() {
        BarCode res = new BarCode();
        copyChildren(res);
        return res;
    }

    public static Filter create(Filter img, int seed) {
        Filter res = new BarCode();
        res.setArg(StringDecoder2.fm(""), img);
        res.setArg(StringDecoder2.fm(""), 15);
        res.setArg(StringDecoder2.fm(""), 0f);
        res.setArg(StringDecoder2.fm(""), 0f);
        res.setArg(StringDecoder2.fm(""), seed);
        res.setArg(StringDecoder2.fm(""), 0f);
        res.setArg(StringDecoder2.fm(""), 0f);
        res.setArg(StringDecoder2.fm(""), 1f);
        res.setArg(StringDecoder2.fm(""), 0f);
        return res;
    }


    @Override
    public String getName() {
        return StringDecoder2.fm("");
    }

}

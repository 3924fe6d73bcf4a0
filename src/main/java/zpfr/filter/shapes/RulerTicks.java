/*
 * Draws a vertical ruler scale on a copy of the input bitmap. Short horizontal ticks, one
 * hundredth of the image height apart, cover a span equal to that height, and every fifth tick is
 * longer and thicker. eval reads blur, colour, position, scale and rotation, and applies them
 * through a canvas matrix centred on the bitmap. It then draws the ticks in one loop. create
 * builds a filter with the input image and fixed values, and copy returns a fresh instance through
 * copyChildren.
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

public class RulerTicks extends ImageTransform {

    @Override
    public Bitmap eval(Task task, Bitmap img, float t, float dt, HashMap<String, Value> args, String filename, EvalContext context) throws EvalException {
        float blur = getFloat(StringDecoder2.fm(""), args, 0f);
        int color = getInt(StringDecoder2.fm(""), args, Color.WHITE);
        float cx = getFloat(StringDecoder2.fm(""), args, 0f);
        float cy = getFloat(StringDecoder2.fm(""), args, 0f);
        float scx = getFloat(StringDecoder2.fm(""), args, 1f);
        float rot = getFloat(StringDecoder2.fm(""), args, 0f);

        Bitmap dest = img.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(dest);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);

        float maxR = (float)img.getHeight();
        Matrix matrix = new Matrix();
        matrix.preTranslate(dest.getWidth() / 2f, dest.getHeight() / 2f);
        matrix.preTranslate(cx * maxR / 2, cy * maxR / 2);
        matrix.preScale(scx, scx);
        matrix.preRotate((float) (rot * 180 / Math.PI));
        canvas.setMatrix(matrix);

        paint.setStrokeWidth(maxR * 0.001f);
        if (blur > 0) {
            paint.setMaskFilter(new BlurMaskFilter(blur * maxR * 2e-5f, BlurMaskFilter.Blur.NORMAL));
        }

        // Plain ticks reach lineW = height/40 on each side of the centre line. For a 1000 px
        // image, that is 25 px on each side, with ticks 10 px apart.
        float lineW = maxR / 40;
        float R = maxR;
        final float dy = R / 100;
        // y grows by repeated float addition, so the bound adds a tenth of a step to keep the last
        // tick at R/2 from being lost to rounding drift.
        for (float y = -R / 2; y <= R / 2 + dy * 0.1f; y += dy) {
            // Rounding y/dy recovers the integer tick index despite that drift. Java's % also
            // gives 0 for negative multiples of 5, so major ticks fall symmetrically about the
            // centre tick, which is itself major.
            int lineIdx = Math.round(y / dy);
            float k = 1;
            if (lineIdx % 5 == 0) {
                k = 1.5f;
            }
            // The stroke is set for every tick because k varies: on a 1000 px image a plain tick
            // is 1.5 px thick and a major one 2.25 px, and the half-length grows from 25 to 37.5.
            paint.setStrokeWidth(maxR * 0.0015f * k);
            canvas.drawLine(-lineW * k, y, lineW * k, y, paint);
        }

        return dest;
    }

    @Override
    public Filter copy() {
        RulerTicks res = new RulerTicks();
        copyChildren(res);
        return res;
    }

    public static Filter create(Filter img) {
        Filter res = new RulerTicks();
        res.setArg(StringDecoder2.fm(""), img);
        res.setArg(StringDecoder2.fm(""), 30f);
        res.setArg(StringDecoder2.fm(""), Color.GREEN);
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

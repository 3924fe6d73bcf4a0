/*
 * Draws a string-art diamond on a copy of the input bitmap. In each of four quadrants, a fan of
 * straight lines joins points on the horizontal axis to points on the vertical axis, and together
 * they trace curved envelopes. eval reads its settings, centres and transforms the canvas, and
 * sets the stroke and optional blur. It then runs four loops that share one index range split into
 * quarters. create builds a filter with the input image and fixed values, and copy returns a fresh
 * instance through copyChildren.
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

public class LineCurve extends ImageTransform {

    @Override
    public Bitmap eval(Task task, Bitmap img, float t, float dt, HashMap<String, Value> args, String filename, EvalContext context) throws EvalException {
        float blur = getFloat(StringDecoder2.fm(""), args, 0f);
        float width = getFloat(StringDecoder2.fm(""), args, 0f);
        int color = getInt(StringDecoder2.fm(""), args, Color.WHITE);
        int seed2 = getInt(StringDecoder2.fm(""), args, 15);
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

        // The stroke is width × height × 5e-5, so 20 on a 1000 px image gives 1 px; 0 gives
        // Android's hairline, one pixel wide whatever the matrix.
        paint.setStrokeWidth(width * maxR * 5e-5f);
        if (blur > 0) {
            paint.setMaskFilter(new BlurMaskFilter(blur * maxR * 2e-5f, BlurMaskFilter.Blur.NORMAL));
        }

        // h/2, a quarter of the image height, is the distance from the centre to each tip of the
        // diamond.
        float h = maxR / 2;

        // seed2 sets the density: n = seed2 + 1 lines per quadrant, spaced so that n steps of dL
        // cover h/2. With height 400 and seed2 15, h is 200, n is 16 and dL is 6.25. For seed2
        // below 0, no loop runs.
        int lineCount2 = seed2 + 1;
        float dL = h / 2 / (float)lineCount2;
        for (int i = 0; i < lineCount2; ++i) {
            // In the upper-left quadrant, the start x runs from -h/2 toward 0 while the end point
            // climbs the y axis from 0 toward -h/2.
            canvas.drawLine(-h / 2 + i * dL, 0, 0, -i * dL, paint);
        }

        // The index keeps counting from n and the formula offsets cancel that out: here the start
        // x runs from 0 toward h/2 and the end y from -h/2 toward 0.
        for (int i = lineCount2; i < 2 * lineCount2; ++i) {
            canvas.drawLine(((-h / 2) + i * dL), 0, 0, (-h) + i * dL, paint);
        }

        // In the lower-right quadrant, at i = 2n the start is (h/2, 0) and the end is (0, 0); they
        // move toward (0, 0) and (0, h/2).
        for (int i = 2 * lineCount2; i < 3 * lineCount2; ++i) {
            canvas.drawLine(3 * h / 2 - i * dL, 0, 0, -h + i * dL, paint);
        }

        // In the lower-left quadrant, the start x runs from 0 toward -h/2 and the end y from h/2
        // toward 0.
        for (int i = 3 * lineCount2; i < 4 * lineCount2; ++i) {
            canvas.drawLine(3 * h / 2 - i * dL, 0, 0, 2 * h - i * dL, paint);
        }

        return dest;
    }

    @Override
    public Filter copy() {
        LineCurve res = new LineCurve();
        copyChildren(res);
        return res;
    }

    public static Filter create(Filter img) {
        Filter res = new LineCurve();
        res.setArg(StringDecoder2.fm(""), img);
        res.setArg(StringDecoder2.fm(""), 40);
        res.setArg(StringDecoder2.fm(""), 0f);
        res.setArg(StringDecoder2.fm(""), 20f);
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

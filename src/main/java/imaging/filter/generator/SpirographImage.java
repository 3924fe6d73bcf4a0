/*
 * Draws a hypotrochoid on a filled background, with colours, scale, offset, pen distance, tooth
 * counts and stroke width read from the arguments or set to defaults. The curve is sampled one
 * degree at a time until it closes, scaled so its farthest reach fits half the shorter side, and
 * stroked as a single path.
 */
package imaging.filter.generator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.HashMap;

import sbzr.Task;

import unnamed.StringDecoder2;

import zpfr.filter.EvalContext;
import zpfr.filter.EvalException;
import zpfr.filter.Filter;
import zpfr.filter.ImageGenerator;
import zpfr.filter.Value;

// A spirograph drawing: the curve a pen makes in a wheel of `inner` teeth rolling inside a ring of `outer` teeth
public class SpirographImage extends ImageGenerator {

    public static final String TAG = SpirographImage.class.toString();

    @Override
    public Bitmap eval(Task task, int w, int h, float repeatX, float repeatY, HashMap<String, Value> args, String argsSHA1, EvalContext context) throws EvalException {
        // The default is opaque black.
        int background = getInt(StringDecoder2.decode(""), args, 0xff000000);
        // -1 is 0xffffffff, opaque white.
        int color = getInt(StringDecoder2.decode(""), args, -1);
        float scale = getFloat(StringDecoder2.decode(""), args, 1.0f);
        float tx = getFloat(StringDecoder2.decode(""), args, 0.0f);
        float ty = getFloat(StringDecoder2.decode(""), args, 0.0f);
        float pen = getFloat(StringDecoder2.decode(""), args, 0.85f);
        int inner = Math.max(1, getInt(StringDecoder2.decode(""), args, 30));
        // outer is kept above inner, so R - r stays positive.
        int outer = Math.max(inner + 1, getInt(StringDecoder2.decode(""), args, 44));
        float strokeWidth = getFloat(StringDecoder2.decode(""), args, 10f);

        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(background);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        // Relative to the shorter side: the default 10 on a 1000-pixel side gives 10 pixels.
        paint.setStrokeWidth(strokeWidth * Math.min(w, h) / 1000f);

        // hypotrochoid, closed after inner / gcd(outer, inner) turns
        float R = outer, r = inner, d = pen * r;
        // Example: outer 44 and inner 30 give a gcd of 2 and 15 turns.
        int turns = inner / gcd(outer, inner);
        // R - r + d is the farthest the pen gets from the centre; with the defaults that is 14 +
        // 25.5 = 39.5, so a 1000x1000 image at scale 1 gives a size of 500 / 39.5, about 12.7.
        float size = 0.5f * Math.min(w, h) * scale / (R - r + d);
        float cx = w / 2f + tx * w, cy = h / 2f + ty * h;
        Path path = new Path();
        // One point per degree: 15 turns give 5400 segments, ending at 2π·15, where the curve
        // meets its start.
        int steps = 360 * turns;
        for (int i = 0; i <= steps; i++) {
            double t = 2 * Math.PI * i / 360;
            float x = (float) ((R - r) * Math.cos(t) + d * Math.cos((R - r) / r * t));
            float y = (float) ((R - r) * Math.sin(t) - d * Math.sin((R - r) / r * t));
            if (i == 0) path.moveTo(cx + x * size, cy + y * size);
            else path.lineTo(cx + x * size, cy + y * size);
        }
        canvas.drawPath(path, paint);
        return out;
    }

    private static int gcd(int a, int b) {
        // Euclid's algorithm; since inner is at least 1, the result is never 0.
        return b == 0 ? a : gcd(b, a % b);
    }

    @Override
    public Filter copy() {
        SpirographImage out = new SpirographImage();
        copyChildren(out);
        return out;
    }

    @Override
    public String getName() {
        return StringDecoder2.decode("");
    }
}

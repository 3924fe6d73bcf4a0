/*
 * Draws a given text string onto a copy of the input bitmap, one drawn line per newline-separated
 * segment. create stores the child filter, the text, a color and several numeric settings as named
 * arguments. eval reads them back from g, builds a canvas matrix from position, scale and
 * rotation, and draws with the typeface from getFont. getFont loads that typeface once into the
 * static font field, which every instance then shares.
 */
package zpfr.filter.glitch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.HashMap;

import sbzr.Task;

import unnamed.StringDecoder2;

import zpfr.filter.EvalContext;
import zpfr.filter.EvalException;
import zpfr.filter.Filter;
import zpfr.filter.ImageTransform;
import zpfr.filter.Value;

public class Text extends ImageTransform {

    /**
     * Shared by all Text instances; it stays null until the first getFont call, and later calls
     * reuse the loaded typeface.
     */
    public static Typeface font;

    public static Filter create(Filter child, String text, int color) {
        Filter r = new Text();
        r.setArg(StringDecoder2.decode(""), child);
        r.setArg(StringDecoder2.decode(""), text);
        r.setArg(StringDecoder2.decode(""), 15.0f);
        r.setArg(StringDecoder2.decode(""), color);
        r.setArg(StringDecoder2.decode(""), 0.0f);
        r.setArg(StringDecoder2.decode(""), 0.0f);
        r.setArg(StringDecoder2.decode(""), 0.2f);
        r.setArg(StringDecoder2.decode(""), 0.0f);
        return r;
    }

    @Override
    public String getName() {
        return StringDecoder2.decode("");
    }

    @Override
    public Bitmap eval(Task src, Bitmap img, float scale, float time, final HashMap<String, Value> g, final String addr, final EvalContext ctx) throws EvalException {
        final float size = getFloat(StringDecoder2.decode(""), g, 0.0f);
        // The fallback sets alpha, red, green and blue all to 255, which is 0xFFFFFFFF, opaque
        // white.
        final int color = getInt(StringDecoder2.decode(""), g, 255 << 24 | (255<<16) | (255<<8) | 255);
        final float x = getFloat(StringDecoder2.decode(""), g, 0);
        final float y = getFloat(StringDecoder2.decode(""), g, 0);
        final float s = getFloat(StringDecoder2.decode(""), g, 1.0f);
        final float r = getFloat(StringDecoder2.decode(""), g, 0.0f);

        // Drawing goes onto a mutable ARGB_8888 copy, so the input bitmap itself is not drawn on.
        Bitmap result = img.copy(Bitmap.Config.ARGB_8888, true);
        // Text height follows the image height: a 1000-pixel-tall image gets 70-pixel text.
        float textSize = img.getHeight() * 0.07f;
        Matrix transform = new Matrix();
        // x and y are measured in half image heights, so x = 1 on a 1000-pixel-tall image moves
        // the origin 500 pixels right. Because each call pre-concatenates, points are rotated
        // first, then scaled, then translated.
        transform.preTranslate(x * result.getHeight() / 2, y * result.getHeight() / 2);
        transform.preScale(s, s);
        // r is taken as radians and converted to the degrees that Matrix.preRotate expects; r =
        // 3.14159 gives about 180 degrees.
        transform.preRotate((float) (r * 180.0f / Math.PI));
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();

        canvas.setMatrix(transform);

        String text = getString(StringDecoder2.decode(""), g, "");

        paint.setColor(color);
        paint.setTextSize(textSize);
        paint.setTypeface(getFont(ctx.context));
        // Line spacing equals the text size, so each baseline sits one text height below the
        // previous one.
        float offset = paint.getTextSize();

        String lines[] = text.split("\n");

        for (int i = 0; i < lines.length; i++) {
            // Baselines start at offset rather than 0, so the first line's glyphs hang below the
            // origin instead of rising above it.
            canvas.drawText(lines[i], 0, offset * (i + 1), paint);
        }

        return result;
    }

    @Override
    public Filter copy() {
        Text r = new Text();
        copyChildren(r);
        return r;
    }

    public Typeface getFont(Context c) {
        if (font == null) {
            font = Typeface.createFromAsset(c.getApplicationContext().getAssets(), StringDecoder2.decode(""));
        }
        return font;
    }
}

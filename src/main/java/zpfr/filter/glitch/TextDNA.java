/*
 * Draws a block of random A, T, G and C letters, grouped into spaced columns, onto a copy of the
 * input bitmap. eval reads color, position, scale, rotation and a numeric code from g, then
 * applies a canvas matrix and draws each generated line. generateCode seeds a Random with the
 * code, so a given code reproduces the same letters every time. The typeface comes from getFont,
 * which loads it from assets once into the static font field shared by all instances.
 */
package zpfr.filter.glitch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Random;

import sbzr.Task;

import unnamed.StringDecoder2;

import zpfr.filter.EvalContext;
import zpfr.filter.EvalException;
import zpfr.filter.Filter;
import zpfr.filter.ImageTransform;
import zpfr.filter.Value;

public class TextDNA extends ImageTransform {

    public static Typeface font;

    public static Filter create(Filter child, int code) {
        Filter r = new TextDNA();
        r.setArg(StringDecoder2.decode(""), child);
        r.setArg(StringDecoder2.decode(""), 15.0f);
        r.setArg(StringDecoder2.decode(""), 0);
        r.setArg(StringDecoder2.decode(""), code);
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
        // The fallback is 0xFFFFFFFF, opaque white.
        final int color = getInt(StringDecoder2.decode(""), g, 255 << 24 | (255<<16) | (255<<8) | 255);
        final float x = getFloat(StringDecoder2.decode(""), g, 0);
        final float y = getFloat(StringDecoder2.decode(""), g, 0);
        final float s = getFloat(StringDecoder2.decode(""), g, 1.0f);
        final float r = getFloat(StringDecoder2.decode(""), g, 0.0f);
        final int code = getInt(StringDecoder2.decode(""), g, 0);

        Bitmap result = img.copy(Bitmap.Config.ARGB_8888, true);
        // Text height is 7% of the image height, for example 70 pixels on a 1000-pixel-tall image.
        float textSize = img.getHeight() * 0.07f;
        Matrix transform = new Matrix();
        // Points are rotated by r radians, then scaled by s, then shifted by x and y in half image
        // heights. Text therefore starts at the top-left corner rather than the center.
        transform.preTranslate(x * result.getHeight() / 2, y * result.getHeight() / 2);
        transform.preScale(s, s);
        transform.preRotate((float) (r * 180.0f / Math.PI));
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();

        canvas.setMatrix(transform);

        String text = generateCode(code);

        paint.setColor(color);
        paint.setTextSize(textSize);
        paint.setTypeface(getFont(ctx.context));
        // Anti-aliasing is off for preview renders and on otherwise.
        paint.setAntiAlias(!ctx.preview);

        float offset = paint.getTextSize();

        String lines[] = text.split("\n");

        for (int i = 0; i < lines.length; i++) {
            // Line i has its baseline at offset * i, so the first line sits at y = 0 with its
            // glyphs above the origin.
            canvas.drawText(lines[i], 0, offset * i, paint);
        }

        return result;
    }

    public String generateCode(int code) {
        Random r = new Random(code);
        // rows runs from 1 to 225 and len from 4 to 64. span is len divided by 2^k for k from 0 to
        // aLen-2, so groups are a power of two from 4 up to len; aLen = 4 gives len 16 and span
        // 16, 8 or 4.
        int rows = (r.nextInt(15) + 1) * (r.nextInt(15) + 1);
        int aLen = r.nextInt(5) + 2;
        int len = (int)Math.pow(2, aLen);
        int span = len / (int)Math.pow(2, r.nextInt(Math.max(1, aLen-1)));
        // Limits the output to 5000 letters: 200 rows of 32 would be 6400, so rows becomes 5000 /
        // 32 = 156.
        if (rows*len > 5000) {
            rows = (int)Math.floor(5000/len);
        }
        // The extra 20 per row covers the at most 16 group spaces and the single newline each row
        // adds.
        StringBuffer result = new StringBuffer((len + 20) * rows);
        for (int y=0;y<rows;y++) {
            int count = 0;
            for (int i = 0; i < len; i++) {
                int l = r.nextInt(4);
                char c;
                // Each letter has an equal one-in-four chance; the value 3 reaches the default
                // branch and gives 'C'.
                switch (l) {
                    case 0:
                        c = 'A';
                        break;
                    case 1:
                        c = 'T';
                        break;
                    case 2:
                        c = 'G';
                        break;
                    default:
                        c = 'C';
                }
                result.append(c);
                count++;
                // Because span divides len, each row splits into equal groups and ends with a
                // space before its newline.
                if (count == span) {
                    result.append(" ");
                    count = 0;
                }
            }
            result.append("\n");
        }
        return result.toString();
    }

    @Override
    public Filter copy() {
        Filter r = new TextDNA();
        copyChildren(r);
        return r;
    }

    /**
     * Loads the typeface from the application's assets on the first call only; later calls return
     * the cached static instance.
     */
    public Typeface getFont(Context c) {
        if (font == null) {
            font = Typeface.createFromAsset(c.getApplicationContext().getAssets(), StringDecoder2.decode(""));
        }
        return font;
    }
}

/*
 * Draws a block of generated glyph text onto a copy of the input bitmap, using a numeric code
 * argument to choose both the text and the typeface. generateCode returns the PREDEF string when
 * the code is a key there. Otherwise it seeds a Random with the code and builds dense, sparse or
 * column-style text, so a given code yields the same text on every call. getFont picks one of
 * three asset typefaces, each loaded lazily into a static field shared by all instances. eval
 * centers the text with a StaticLayout on API 23 and newer, and on older versions draws it line by
 * line with drawText.
 */
package zpfr.filter.glitch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.HashMap;
import java.util.Random;

import sbzr.Task;

import unnamed.StringDecoder2;

import zpfr.filter.EvalContext;
import zpfr.filter.EvalException;
import zpfr.filter.Filter;
import zpfr.filter.ImageTransform;
import zpfr.filter.Value;

public class TextAlien extends ImageTransform {

    /**
     * Codes with fixed text; a key found here skips random generation in generateCode and always
     * selects fontA in getFont.
     */
    public static HashMap<Integer, String> PREDEF = new HashMap<>();
    static {
        PREDEF.put(10, StringDecoder2.decode(""));
        PREDEF.put(20, StringDecoder2.decode(""));
        PREDEF.put(30, StringDecoder2.decode(""));
        PREDEF.put(39, StringDecoder2.decode(""));
        PREDEF.put(40, StringDecoder2.decode(""));
        PREDEF.put(163, StringDecoder2.decode(""));
        PREDEF.put(314, StringDecoder2.decode(""));
        PREDEF.put(555, StringDecoder2.decode(""));
        PREDEF.put(666, StringDecoder2.decode(""));
        PREDEF.put(999, StringDecoder2.decode(""));
        PREDEF.put(1000, StringDecoder2.decode(""));
        PREDEF.put(1111, StringDecoder2.decode(""));
        PREDEF.put(1333, StringDecoder2.decode(""));
        PREDEF.put(1337, StringDecoder2.decode(""));
        PREDEF.put(2019, StringDecoder2.decode(""));
        PREDEF.put(3000, StringDecoder2.decode(""));

    }

    public static Filter create(Filter child, int series) {
        Filter r = new TextAlien();
        r.setArg(StringDecoder2.decode(""), child);
        r.setArg(StringDecoder2.decode(""), 15.0f);
        r.setArg(StringDecoder2.decode(""), 0);
        r.setArg(StringDecoder2.decode(""), series);
        r.setArg(StringDecoder2.decode(""), 0.0f);
        r.setArg(StringDecoder2.decode(""), 0.0f);
        r.setArg(StringDecoder2.decode(""), 0.5f);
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
        final int color = getInt(StringDecoder2.decode(""), g, 255 << 24 | (255<<16) | (255<<8) | 255);
        final float x = getFloat(StringDecoder2.decode(""), g, 0);
        final float y = getFloat(StringDecoder2.decode(""), g, 0);
        final float s = getFloat(StringDecoder2.decode(""), g, 1.0f);
        final float r = getFloat(StringDecoder2.decode(""), g, 0.0f);
        // The same code feeds both generateCode and getFont, so one value fixes the text and the
        // typeface together.
        final int code = getInt(StringDecoder2.decode(""), g, 0);

        Bitmap result = img.copy(Bitmap.Config.ARGB_8888, true);
        float textSize = img.getHeight() * 0.07f;
        Canvas canvas = new Canvas(result);

        String text = generateCode(code);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            TextPaint paint = new TextPaint();
            paint.setColor(color);
            paint.setTextSize(textSize);
            paint.setTypeface(getFont(ctx.context, code));
            // Anti-aliasing is off for preview renders and on otherwise.
            paint.setAntiAlias(!ctx.preview);

            // The layout wraps lines at 10000 pixels, explicit newlines from getColumns still
            // break lines, and each line is centered within the layout width.
            StaticLayout sl = StaticLayout.Builder.obtain(text, 0, text.length(), paint, 10000).setAlignment(Layout.Alignment.ALIGN_CENTER).build();
            Matrix transform = new Matrix();
            // Pre-operations apply in reverse order: the layout is first shifted so its center is
            // at the origin, then rotated by -r, scaled by s, and finally moved to the bitmap
            // center plus x and y in half-height units. On a 1920x1080 bitmap with x = y = 0, the
            // layout center lands at (960, 540).
            transform.preTranslate(result.getWidth()/2.0f + x * result.getHeight() / 2, result.getHeight()/2.0f + y * result.getHeight() / 2);
            transform.preScale(s, s);
            // The angle is negated here, while the drawText branch below rotates by +r.
            transform.preRotate((float) (-r * 180.0f / Math.PI));
            transform.preTranslate(-(float)sl.getWidth()/2, -(float)sl.getHeight()/2);

            canvas.setMatrix(transform);

            sl.draw(canvas);
        } else {
            Paint paint = new Paint();

            paint.setColor(color);
            paint.setTextSize(textSize);
            paint.setTypeface(getFont(ctx.context, code));
            paint.setAntiAlias(!ctx.preview);
            float offset = paint.getTextSize();

            String lines[] = text.split("\n");

            Matrix transform = new Matrix();
            // This branch anchors text at the top-left origin plus the offset rather than
            // centering it.
            transform.preTranslate(x * result.getHeight() / 2, y * result.getHeight() / 2);
            transform.preScale(s, s);
            transform.preRotate((float) (r * 180.0f / Math.PI));

            canvas.setMatrix(transform);

            for (int i = 0; i < lines.length; i++) {
                // Line i has its baseline at offset * i, so the first line sits at y = 0, above
                // the origin.
                canvas.drawText(lines[i], 0, offset * i, paint);
            }
        }
        return result;
    }

    /**
     * Style comes from nextInt(5): 0 gives columns, 1 gives dense, and 2, 3 and 4 all fall through
     * to sparse, so sparse is chosen for three of the five values.
     */
    public String generateCode(int code) {
        String predef = PREDEF.get(code);
        if (predef != null) {
            return predef;
        }
        // Seeding with code makes the result repeatable, but it depends on the exact order of
        // every nextInt call made here and in the generators.
        Random r = new Random(code);
        int style = r.nextInt(5);
        switch (style) {
            case 0: return getColumns(r);
            case 1: return getDense(r);
        }
        return getSparse(r);
    }

    private String getDense(Random r) {
        // Length ranges from 0 to 4999 glyphs. charAt(n), with n from 0 to 68, needs the decoded
        // string to hold at least 69 characters, otherwise it throws
        // StringIndexOutOfBoundsException.
        int len = r.nextInt(5000);
        StringBuffer result = new StringBuffer(len);
        for (int i=0;i<len;i++) {
            int n = r.nextInt(69);
            result.append(StringDecoder2.decode("").charAt(n));
        }
        return result.toString();
    }

    private String getSparse(Random r) {
        int len = r.nextInt(5000);
        StringBuffer result = new StringBuffer(len);
        // freq is the sum of five values from 0 to 9, so it runs from 0 to 45 and clusters near
        // 22. The max with 1 keeps nextInt(freq) from receiving 0.
        int freq = Math.max(1, r.nextInt(10) + r.nextInt(10) + r.nextInt(10) + r.nextInt(10) + r.nextInt(10));
        boolean text = true;
        for (int i=0;i<len;i++) {
            // A two-state walk. In the blank state, each step switches to glyphs with chance
            // 1/freq and redraws freq with chance 1/freq², at most 1/2025. In the glyph state, it
            // returns to blank with chance 1/2, so glyph runs average two characters. The state is
            // updated before appending, so a switch already affects the current character.
            if (text) {
                if (r.nextInt(freq) == 0) {
                    text = false;
                }
                if (r.nextInt(freq*freq) == 0) {
                    freq = Math.max(1, r.nextInt(10) + r.nextInt(10) + r.nextInt(10) + r.nextInt(10) + r.nextInt(10));
                }
            } else {
                if (r.nextInt(2) == 0) {
                    text = true;
                }
            }
            if (!text) {
                int n = r.nextInt(69);
                result.append(StringDecoder2.decode("").charAt(n));
            } else {
                result.append(" ");
            }
        }
        return result.toString();
    }

    private String getColumns(Random r) {
        // rows is a product of two values from 1 to 15, giving 1 to 225. aLen from 2 to 6 gives
        // len from 4 to 64 glyphs per row. span is len / 2^k with k from 0 to aLen-2, so it is a
        // power of two from 4 up to len; for example, aLen = 3 gives len 8 and span 8 or 4.
        int rows = (r.nextInt(15) + 1) * (r.nextInt(15) + 1);
        int aLen = r.nextInt(5) + 2;
        int len = (int)Math.pow(2, aLen);
        int span = len / (int)Math.pow(2, r.nextInt(Math.max(1, aLen-1)));
        // Caps the total at 5000 glyphs: 225 rows of 64 would be 14400, so rows becomes 5000 / 64
        // = 78 by integer division.
        if (rows*len > 5000) {
            rows = (int)Math.floor(5000/len);
        }
        // The extra 20 per row covers the at most 16 spaces and the single newline each row adds.
        StringBuffer result = new StringBuffer((len + 20) * rows);
        for (int y=0;y<rows;y++) {
            int count = 0;
            for (int i = 0; i < len; i++) {
                int n = r.nextInt(69);
                result.append(StringDecoder2.decode("").charAt(n));
                count++;
                // Since span divides len, every row is split into equal groups and ends with a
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
        Filter r = new TextAlien();
        copyChildren(r);
        return r;
    }

    /**
     * Each typeface stays null until its getter first runs, and is then shared by all TextAlien
     * instances.
     */
    public static Typeface fontA, fontB, fontC;


    private Typeface getFontA(Context c) {
        if (fontA == null) {
            fontA = Typeface.createFromAsset(c.getApplicationContext().getAssets(), StringDecoder2.decode(""));
        }
        return fontA;
    }

    private Typeface getFontB(Context c) {
        if (fontB == null) {
            fontB = Typeface.createFromAsset(c.getApplicationContext().getAssets(), StringDecoder2.decode(""));
        }
        return fontB;
    }

    private Typeface getFontC(Context c) {
        if (fontC == null) {
            fontC = Typeface.createFromAsset(c.getApplicationContext().getAssets(), StringDecoder2.decode(""));
        }
        return fontC;
    }

    /**
     * Non-predefined codes seed a separate Random with code + 10000, so choosing a font does not
     * consume the text generator's sequence. nextInt(5) gives 0 for fontB, 1 for fontC, and 2 to 4
     * for fontA.
     */
    public Typeface getFont(Context c, int code) {
        if (PREDEF.containsKey(code)) {
            return getFontA(c);
        }
        Random r = new Random(code + 10000);
        switch (r.nextInt(5)) {
            case 0: return getFontB(c);
            case 1: return getFontC(c);
            default: return getFontA(c);
        }
    }
}

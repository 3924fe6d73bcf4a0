/*
 * Draws a seeded block of random digits as monospace text over a copy of the input frame. The
 * static factory pre-loads the source filter and default numeric arguments. eval reads its
 * arguments, builds the text with generateCode, and draws it. On API 23 and later it uses a
 * centred StaticLayout; on older releases it draws line by line. The same seed always yields the
 * same text, so the overlay stays fixed from frame to frame while its other arguments change.
 */
package zpfr.filter.glitch;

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

public class TextNumbers extends ImageTransform {
    /**
     * Returns a ready-made filter: the input filter is stored first, then seven numeric values
     * that eval later reads by key.
     */
    public static Filter create(Filter image, int color) {
        Filter lum = new TextNumbers();

        lum.setArg(StringDecoder2.decode(""), image);
        lum.setArg(StringDecoder2.decode(""), 15f);
        lum.setArg(StringDecoder2.decode(""), 0);
        lum.setArg(StringDecoder2.decode(""), color);
        lum.setArg(StringDecoder2.decode(""), 0f);
        lum.setArg(StringDecoder2.decode(""), 0f);
        lum.setArg(StringDecoder2.decode(""), 0.2f);
        lum.setArg(StringDecoder2.decode(""), 0f);

        return lum;
    }

    @Override
    public Bitmap eval(Task task, Bitmap frame, float time, float dt, HashMap<String, Value> args, String name, EvalContext ctx) throws EvalException {
        getFloat(StringDecoder2.decode(""), args, 0f);
        int color = getInt(StringDecoder2.decode(""), args, 0xFFFFFFFF);
        float x = getFloat(StringDecoder2.decode(""), args, 0f);
        float y = getFloat(StringDecoder2.decode(""), args, 0f);
        float scale = getFloat(StringDecoder2.decode(""), args, 1f);
        float angle = getFloat(StringDecoder2.decode(""), args, 0f);
        int seed = getInt(StringDecoder2.decode(""), args, 0);

        // Drawing goes onto a mutable ARGB_8888 copy, so the incoming frame is left untouched.
        Bitmap bmp = frame.copy(Bitmap.Config.ARGB_8888, true);

        // Text size follows the frame height: a 1080-pixel frame gives 75.6-pixel glyphs.
        float textSize = frame.getHeight() * 0.07f;

        Canvas canvas = new Canvas(bmp);

        String text = generateCode(seed);


        // StaticLayout.Builder is only available from API 23, so older releases draw each split
        // line with drawText.
        if (Build.VERSION.SDK_INT >= 23) {
            TextPaint mPaint = new TextPaint();
            mPaint.setColor(color);
            mPaint.setTextSize(textSize);
            mPaint.setTypeface(Typeface.MONOSPACE);
            // Anti-aliasing is off while ctx.preview is set and on otherwise.
            mPaint.setAntiAlias(!ctx.preview);
            // The 10000-pixel layout width keeps rows of up to 64 digits plus spaces from
            // wrapping, and ALIGN_CENTER centres each row within that width.
            StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), mPaint, 10000).
                    setAlignment(Layout.Alignment.ALIGN_CENTER).build();

            Matrix mat = new Matrix();

            float w = bmp.getWidth();
            float h = bmp.getHeight();
            // Pre-operations compose so a point is first shifted by half the layout size, then
            // rotated, scaled and moved to the frame centre plus an offset measured in
            // half-heights; x = 1 moves right by h/2.
            mat.preTranslate(w / 2f + x * h / 2f, h / 2f + y * h / 2f);
            mat.preScale(scale, scale);
            // The angle is in radians and is negated before conversion to degrees.
            mat.preRotate((float) ((-angle * 180) / Math.PI));
            // getWidth returns the builder width of 10000, so this shift centres the block on the
            // pivot.
            mat.preTranslate(-layout.getWidth() / 2f, -layout.getHeight() / 2f);
            canvas.setMatrix(mat);
            layout.draw(canvas);
        } else {
            Paint mPaint = new Paint();
            mPaint.setColor(color);
            mPaint.setTextSize(textSize);
            mPaint.setTypeface(Typeface.MONOSPACE);
            mPaint.setAntiAlias(!ctx.preview);
            float yy = mPaint.getTextSize();
            String[] sp = text.split("\n");

            Matrix mat = new Matrix();

            float w = bmp.getWidth();
            float h = bmp.getHeight();
            // This path has no centring: the block starts at the top-left corner plus the same
            // half-height offset, and the angle is not negated.
            mat.preTranslate(x * h / 2f, y * h / 2f);
            mat.preScale(scale, scale);
            mat.preRotate((float) ((angle * 180) / Math.PI));
            canvas.setMatrix(mat);
            for (int i = 0; i < sp.length; i++) {
                // Row i has its baseline at i times the text size, so the first row's baseline
                // sits at the transformed origin.
                canvas.drawText(sp[i], 0, i * yy, mPaint);
            }
        }

        return bmp;
    }

    /**
     * Builds rows of single-character digits in base 2, 10 or 16, grouped by spaces, with a
     * newline after each row, all from one seeded Random.
     */
    public String generateCode(int seed) {
        Random r = new Random(seed);

        // The product of two 1..15 draws gives between 1 and 225 rows.
        int numRows = (r.nextInt(15) + 1) * (r.nextInt(15) + 1);
        int r2l = r.nextInt(5) + 2;
        // With r2l in 2..6, each row has 4, 8, 16, 32 or 64 digits.
        int numCols = (int) Math.pow(2, r2l);
        // Group size divides the row by a power of two no larger than numCols/4. For example, r2l
        // = 4 gives 16 columns and groups of 16, 8 or 4.
        int numSpace = numCols / (int) Math.pow(2, r.nextInt(Math.max(1, r2l - 1)));
        // A draw of 2 leaves the base at 10.
        int numType = r.nextInt(3);
        int base = 10;

        switch (numType) {
            case 0: base = 2;
            break;
            case 1: base = 16;
            break;
        }

        // The total is capped near 5000 digits: 225 rows of 64 columns become 5000/64 = 78 rows.
        if (numRows * numCols > 5000) {
            numRows = (int) Math.floor(5000 / numCols);
        }

        // The initial capacity covers each row's digits plus up to 16 spaces and the newline.
        StringBuffer sb = new StringBuffer((numCols + 20) * numRows);

        for (int j = 0; j < numRows; ++j) {
            int n = 0;

            for (int i = 0; i < numCols; ++i) {
                // dig is always below base, so each branch appends exactly one character.
                int dig = r.nextInt(base);

                switch (base) {
                    case 2: sb.append(Integer.toBinaryString(dig));
                    break;
                    case 16: sb.append(Integer.toHexString(dig));
                    break;
                    default: sb.append(Integer.toString(dig));
                }

                // A space follows every numSpace digits, including the last group of a row, so
                // rows end in a space before the newline.
                if (++n == numSpace) {
                    sb.append(" ");
                    n = 0;
                }
            }

            sb.append("\n");
        }

        return sb.toString();
    }

    @Override
    public Filter copy() {
        TextNumbers f = new TextNumbers();

        copyChildren(f);

        return f;
    }

    @Override
    public String getName() {
        return StringDecoder2.decode("");
    }
}

/*
 * Draws the source inside a white rounded card whose border width follows the shorter side, then
 * writes the value and suit text in the top-left corner and, turned upside down, in the
 * bottom-right. create sets the source and three constants as arguments on a new instance. eval
 * reads them back from args, falling back to empty text and a 0.13 border fraction, and paints a
 * new bitmap the size of the source.
 */
package imaging.filter.misc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.HashMap;

import sbzr.Task;

import unnamed.StringDecoder2;

import zpfr.filter.Constant;
import zpfr.filter.EvalContext;
import zpfr.filter.EvalException;
import zpfr.filter.Filter;
import zpfr.filter.ImageTransform;
import zpfr.filter.Value;

// Frames the picture as a playing card: a white rounded border with the card's value and suit in two corners
public class PokerBorder extends ImageTransform {

    public static final String TAG = PokerBorder.class.toString();

    public static Filter create(Filter source, String value, String suite, float borderSize) {
        Filter out = new PokerBorder();
        out.setArg(StringDecoder2.decode(""), source);
        out.setArg(StringDecoder2.decode(""), new Constant(value));
        out.setArg(StringDecoder2.decode(""), new Constant(suite));
        out.setArg(StringDecoder2.decode(""), new Constant(borderSize));
        return out;
    }

    @Override
    public Bitmap eval(Task task, Bitmap source, float scaleX, float scaleY, HashMap<String, Value> args, String sha1, EvalContext ec) throws EvalException {
        String value = getString(StringDecoder2.decode(""), args, "");
        String suite = getString(StringDecoder2.decode(""), args, "");
        float borderSize = getFloat(StringDecoder2.decode(""), args, 0.13f);

        int w = source.getWidth();
        int h = source.getHeight();
        // Border in pixels: for a 1000x800 source and 0.13 this is 0.13 * 800 = 104, so the photo
        // is stretched into the 792x592 inner rectangle.
        float border = borderSize * Math.min(w, h);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);

        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(new RectF(0, 0, w, h), border / 2, border / 2, paint);
        canvas.drawBitmap(source, null, new RectF(border, border, w - border, h - border), paint);

        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text is 45% of the border high and centred on x = border/2, with baselines at 0.5 and
        // 0.95 border, inside the top strip.
        paint.setTextSize(border * 0.45f);
        canvas.drawText(value, border / 2, border * 0.5f, paint);
        canvas.drawText(suite, border / 2, border * 0.95f, paint);
        // Rotating 180 degrees about the centre maps the top-left corner onto the bottom-right, so
        // the same drawText calls produce the flipped copies there. restore removes the rotation
        // before the bitmap is returned.
        canvas.save();
        canvas.rotate(180, w / 2f, h / 2f);
        canvas.drawText(value, border / 2, border * 0.5f, paint);
        canvas.drawText(suite, border / 2, border * 0.95f, paint);
        canvas.restore();
        return result;
    }

    @Override
    public Filter copy() {
        PokerBorder out = new PokerBorder();
        copyChildren(out);
        return out;
    }

    @Override
    public String getName() {
        return StringDecoder2.decode("");
    }
}

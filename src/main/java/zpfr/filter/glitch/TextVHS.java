/*
 * Overlays camcorder-style on-screen text on a copy of the input frame. It shows the current time
 * and date at the bottom left and a pause or play marker at the top left. An integer argument
 * cycles through five display combinations. Two date formatters and a lazily loaded asset font are
 * static, so every instance shares them. Each drawn group sets its own matrix between canvas save
 * and restore, so one group's transform never carries over to the next.
 */
package zpfr.filter.glitch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import sbzr.Task;

import unnamed.StringDecoder2;

import zpfr.filter.EvalContext;
import zpfr.filter.EvalException;
import zpfr.filter.Filter;
import zpfr.filter.ImageTransform;
import zpfr.filter.Value;

public class TextVHS extends ImageTransform {
    /**
     * Both formatters are built once at class load and shared by all instances.
     */
    public static SimpleDateFormat hourAMPM = new SimpleDateFormat(StringDecoder2.decode(""));
    public static SimpleDateFormat date = new SimpleDateFormat(StringDecoder2.decode(""));
    /**
     * Stays null until the first getFont call loads it from assets.
     */
    public static Typeface font = null;

    /**
     * Returns a filter with the input filter and six default numeric values set by key for eval to
     * read.
     */
    public static Filter create(Filter image) {
        Filter lum = new TextVHS();

        lum.setArg(StringDecoder2.decode(""), image);
        lum.setArg(StringDecoder2.decode(""), 15f);
        lum.setArg(StringDecoder2.decode(""), 0xFFFFFF00);
        lum.setArg(StringDecoder2.decode(""), 0f);
        lum.setArg(StringDecoder2.decode(""), 0f);
        lum.setArg(StringDecoder2.decode(""), 1f);
        lum.setArg(StringDecoder2.decode(""), 0f);

        return lum;
    }

    @Override
    public Bitmap eval(Task task, Bitmap frame, float time, float dt, HashMap<String, Value> args, String name, EvalContext ctx) throws EvalException {
        float blur = getFloat(StringDecoder2.decode(""), args, 0f);
        int color = getInt(StringDecoder2.decode(""), args, 0xFFFFFFFF);
        float x = getFloat(StringDecoder2.decode(""), args, 0f);
        float y = getFloat(StringDecoder2.decode(""), args, 0f);
        float scale = getFloat(StringDecoder2.decode(""), args, 1f);
        float angle = getFloat(StringDecoder2.decode(""), args, 0f);
        int frameCount = getInt(StringDecoder2.decode(""), args, 0);

        Bitmap bmp = frame.copy(Bitmap.Config.ARGB_8888, true);

        float textSize = frame.getHeight() * 0.07f;

        Matrix mat = new Matrix();

        float w = bmp.getWidth();
        float h = bmp.getHeight();

        Canvas canvas = new Canvas(bmp);

        Paint mPaint = new Paint();
        mPaint.setColor(color);
        mPaint.setTypeface(getFont(ctx.context));

        // blur
        if (blur > 0) {
            // BlurMaskFilter needs a positive radius, so it is only set when blur > 0. The radius
            // scales with text size: blur 15 at 75.6-pixel text gives about 1.13 pixels.
            mPaint.setMaskFilter(new BlurMaskFilter(blur * textSize * 0.001f, BlurMaskFilter.Blur.NORMAL));
        }

        mPaint.setTextSize(textSize);

        Date now;

        // Trace for frameCount % 5 values 0..4: date only, pause only, date and pause, play only,
        // date and play. Negative counts leave every flag false, so nothing is drawn.
        int f = (frameCount % 5) + 1;
        boolean showDate = (f % 2) == 1;
        f = (f / 2) % 3;
        boolean showPause = f == 1;
        boolean showPlay = f == 2;

        if (showDate) {
            canvas.save();
            mat.reset();
            // The date block anchors one text size in from the left and three quarters of a text
            // size above the bottom, then takes the same offset, scale and rotation as the
            // markers.
            mat.preTranslate(textSize, h - textSize * 0.75f);
            mat.preTranslate(x * h / 2f, y * h / 2f);
            mat.preScale(scale, scale);
            mat.preRotate((float) ((angle * 180) / Math.PI));

            now = new Date();

            canvas.setMatrix(mat);
            // The time and date lines sit half a text size above and below the anchor.
            canvas.drawText(hourAMPM.format(now), 0, -textSize / 2f, mPaint);
            canvas.drawText(date.format(now), 0, textSize / 2f, mPaint);
            canvas.restore();
        }

        if (showPause) {
            canvas.save();
            mat.reset();
            // The markers anchor one text size in from the top-left corner.
            mat.preTranslate(textSize, textSize);
            mat.preTranslate(x * h / 2f, y * h / 2f);
            mat.preScale(scale, scale);
            mat.preRotate((float) ((angle * 180) / Math.PI));

            now = new Date();

            canvas.setMatrix(mat);
            canvas.drawText(StringDecoder2.decode(""), 0, 0, mPaint);

            float tt = -textSize;
            // Two pause bars span from 0.05 to 0.75 text sizes above the baseline, beside the
            // label.
            canvas.drawRect(3.30f * textSize, 0.05f * tt, 3.45f * textSize, 0.75f * tt, mPaint);
            canvas.drawRect(3.55f * textSize, 0.05f * tt, 3.70f * textSize, 0.75f * tt, mPaint);
            canvas.restore();
        } else if (showPlay) {
            canvas.save();
            mat.reset();
            mat.preTranslate(textSize, textSize);
            mat.preTranslate(x * h / 2f, y * h / 2f);
            mat.preScale(scale, scale);
            mat.preRotate((float) ((angle * 180) / Math.PI));

            now = new Date();

            canvas.setMatrix(mat);
            canvas.drawText(StringDecoder2.decode(""), 0, 0, mPaint);

            Path path = new Path();
            // The triangle has a vertical edge at 2.75 text sizes spanning the same height as the
            // bars, with its tip at 3.15 text sizes halfway up, pointing right.
            float y1 = 2.75f * textSize;
            float x1 = -textSize;
            path.moveTo(y1, 0.05f * x1);
            path.lineTo(y1, 0.75f * x1);
            path.lineTo(3.15f * textSize, 0.4f * x1);
            path.close();
            canvas.drawPath(path, mPaint);
            canvas.restore();
        }

        return bmp;
    }

    @Override
    public Filter copy() {
        TextVHS f = new TextVHS();

        copyChildren(f);

        return f;
    }

    public Typeface getFont(Context ctx) {
        // The application context's assets are used, and the cached font is reused by every later
        // call from any instance.
        if (font == null) {
            font = Typeface.createFromAsset(ctx.getApplicationContext().getAssets(), StringDecoder2.decode(""));
        }

        return font;
    }

    @Override
    public String getName() {
        return StringDecoder2.decode("");
    }
}

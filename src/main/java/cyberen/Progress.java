/*
 * Draws a horizontal bar: the whole view in the background colour, then a left part in the
 * foreground colour, sized in proportion to the progress.
 */
package cyberen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress bar: a background and, from the left, a foreground over the done part (progress from 0 to 1).
 */
public class Progress extends View {
    protected Paint paint = new Paint();
    protected int backgroundColor = Color.TRANSPARENT;
    protected int foregroundColor = Color.WHITE;
    /**
     * Always in 0..1, since setProgress clamps every value.
     */
    protected float progress = 0f;

    public Progress(Context c) {
        super(c);
    }

    public Progress(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    public Progress(Context c, AttributeSet attrs, int defaultStyle) {
        super(c, attrs, defaultStyle);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Does not call the View implementation, so the colour only feeds onDraw and the view's
        // own background is left unchanged.
        backgroundColor = color;
        invalidate();
    }

    public void setForegroundColor(int color) {
        foregroundColor = color;
        invalidate();
    }

    public void setProgress(float progress) {
        // Clamped: 1.5 becomes 1 and -0.2 becomes 0.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(foregroundColor);
        // Example: a width of 300 and progress 0.4 fill 120 pixels from the left.
        canvas.drawRect(0, 0, getWidth() * progress, getHeight(), paint);
    }
}

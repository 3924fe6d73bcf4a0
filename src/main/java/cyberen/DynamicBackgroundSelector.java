/*
 * Base for a horizontal slider whose value runs from 0 to 1 and is set by touching or dragging
 * across the view's width. onDraw lets the subclass paint the background, then draws a vertical
 * cursor at width times value. Subclasses supply drawBackground and can call drawBorder.
 */
package cyberen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public abstract class DynamicBackgroundSelector extends View
{
    public static final String TAG = DynamicBackgroundSelector.class.toString();

    /**
     * Slider position as a fraction of the width, kept within 0 to 1 by setValue.
     */
    protected float value = 0;

    protected float borderSizeInDp = 2.0f; // dp

    protected float transitionProgress = 1;

    protected int oldCount;

    protected int nullColor = Color.rgb(128, 128, 128);

    protected int nonNullColor = Color.rgb(200, 50, 50);

    protected int borderColor = Color.rgb(0, 0, 0);

    protected Paint paint = new Paint();

    public DynamicBackgroundSelector(Context context)
    {
        super(context);
        init(context);
    }

    public DynamicBackgroundSelector(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public DynamicBackgroundSelector(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void init(Context context)
    {

    }

    /**
     * Anti-aliasing is switched on every frame, so subclass drawing with the shared paint is
     * smoothed too.
     */
    @Override
    public void onDraw(Canvas canvas)
    {
        paint.setAntiAlias(true);
        drawBackground(canvas);
        drawCursor(canvas);
    }

    public abstract void drawBackground(Canvas canvas);

    public void drawBorder(Canvas canvas)
    {
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(AndroidUtils.dpToPixels(getContext(), borderSizeInDp));

        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
    }

    public void drawCursor(Canvas canvas)
    {
        paint.setStyle(Paint.Style.FILL);
        // The cursor is a white bar 2b wide with a black bar b wide centered on it, where b is the
        // border size in pixels. At value 0.5 on a 400 px canvas, both bars center on x = 200.
        float x = canvas.getWidth() * value;

        paint.setColor(Color.WHITE);
        float b = AndroidUtils.dpToPixels(getContext(), borderSizeInDp);
        canvas.drawRect(x - b, 0, x + b, canvas.getHeight(), paint);

        paint.setColor(Color.BLACK);
        canvas.drawRect(x - b / 2, 0, x + b / 2, canvas.getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Position as a fraction of the width. It can fall outside 0 to 1 when the finger leaves
        // the view; setValue clamps it.
        float x = event.getX() / getWidth();

        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
        case MotionEvent.ACTION_DOWN:
            // Stops parents such as scroll containers from taking over the gesture while dragging;
            // the block is released on up.
            getParent().requestDisallowInterceptTouchEvent(true);
            setValue(x);
            break;
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_UP:
            getParent().requestDisallowInterceptTouchEvent(false);
            break;
        case MotionEvent.ACTION_MOVE:
            setValue(x);
            break;
        }

        return true;
    }

    public float getValue()
    {
        return value;
    }

    public void setValue(float x)
    {
        // For example, 1.3 becomes 1 and -0.2 becomes 0.
        value = Math.max(0, Math.min(1, x));
        invalidate();
    }
}

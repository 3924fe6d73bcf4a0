/*
 * Draws a flat bar: it fills the whole view with the background color, then draws a foreground
 * rectangle from the left edge covering progress times the width, so progress 0.25 on a
 * 200-pixel-wide view fills 50 pixels.
 */
package cyberen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

public class ThinProgress extends Progress {
    private static final String TAG = ThinProgress.class.toString();
    public ThinProgress(Context c) { super(c); }
    public ThinProgress(Context c, AttributeSet attrs) { super(c, attrs); }
    public ThinProgress(Context c, AttributeSet attrs, int defaultStyle) { super(c, attrs, defaultStyle); }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
        paint.setColor(foregroundColor);
        canvas.drawRect(0, 0, canvas.getWidth()*progress, canvas.getHeight(), paint);
    }
}

/*
 * Draws a round countdown badge: a blurred shadow ring, a translucent white disc, and a filled
 * sector that shrinks as time runs out, replaced by an X at zero. setSkipSecond must be called
 * before the view is attached, since onAttachedToWindow builds the CountDownTimer from skipSecond.
 * Timer callbacks update remainPercent and request a redraw, and onDraw reads it. Detaching
 * cancels and discards the timer, so the next attach restarts the countdown.
 */
package unnamed;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CountdownCircleView extends View {

    private Paint fillPaint, backgroundPaint, shadowPaint;
    private Paint crossPaint;

    private int fillColor = 0xFF4483FC;

    /**
     * 剩余时间百分比，100 表示倒计时刚开始，0 表示倒计时结束
     */
    public final AtomicInteger remainPercent = new AtomicInteger(0);

    private CountDownTimer countDownTimer = null;

    private RectF arcRect;

    public int skipSecond;

    public CountdownCircleView(Context context) {
        super(context);
        initPaints();
    }

    public CountdownCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        float density = getResources().getDisplayMetrics().density;
        skipSecond = 0;
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(0xFFFFFFFF);
        backgroundPaint.setAlpha(230);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setStrokeWidth(1 * density);
        backgroundPaint.setAntiAlias(true);

        shadowPaint = new Paint();
        shadowPaint.setColor(0xFF000000);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setAlpha(102);
        shadowPaint.setStrokeWidth(1.5f * density);
        shadowPaint.setAntiAlias(true);
        // A software layer is needed because BlurMaskFilter is not applied under hardware
        // acceleration.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        shadowPaint.setMaskFilter(new BlurMaskFilter(6, BlurMaskFilter.Blur.NORMAL));
        crossPaint = new Paint();
        crossPaint.setColor(0xFF666666);
        crossPaint.setStyle(Paint.Style.STROKE);
        crossPaint.setStrokeWidth(2 * density);
        crossPaint.setAntiAlias(true);

        arcRect = new RectF();
    }

    public int getRemainPercent() {
        return remainPercent.get();
    }

    @Override
    public void onAttachedToWindow() {
        if (countDownTimer == null) {
            // Ticks every 300 ms. With skipSecond 0 the duration is 0, and CountDownTimer calls
            // onFinish at once, so onTick's division never sees a zero total.
            countDownTimer = new CountDownTimer(TimeUnit.SECONDS.toMillis(skipSecond), 300) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Percentage of time left: with skipSecond 5 and 2500 ms remaining,
                    // 2500*100/5000 = 50.
                    remainPercent.set((int) (millisUntilFinished * 100 / TimeUnit.SECONDS.toMillis(skipSecond)));
                    postInvalidate();
                }

                @Override
                public void onFinish() {
                    remainPercent.set(0);
                    postInvalidate();
                }
            };
            countDownTimer.start();
        }
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        int totalWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int totalHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int w = Math.min(totalWidth, totalHeight);
        int radius = w / 2;
        // The shadow is drawn first so the white disc covers its inner half, leaving a blurred
        // rim.
        canvas.drawCircle(getPaddingLeft() + radius, getPaddingTop() + radius, radius, shadowPaint);
        canvas.drawCircle(getPaddingLeft() + radius, getPaddingTop() + radius, radius, backgroundPaint);
        if (remainPercent.get() > 0) {
            arcRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            // Starts at 12 o'clock, and a negative sweep runs counterclockwise; 50 percent gives
            // -180 degrees, the left half of the disc.
            canvas.drawArc(arcRect, -90, -(remainPercent.get() * 360) / 100f, true, fillPaint);
        } else {
            // The X spans the middle third of the square side; w 60 gives lines from 20 to 40 on
            // each axis.
            int start = w / 3;
            int end = start * 2;
            canvas.drawLine(getPaddingLeft() + start, getPaddingTop() + start, getPaddingLeft() + end, getPaddingTop() + end, crossPaint);
            canvas.drawLine(getPaddingLeft() + end, getPaddingTop() + start, getPaddingLeft() + start, getPaddingTop() + end, crossPaint);
        }

        super.onDraw(canvas);
    }

    /**
     * Negative values are clamped to 0; only a positive value resets remainPercent to 100, so 0
     * leaves it unchanged.
     */
    public void setSkipSecond(int second) {
        skipSecond = Math.max(0, second);
        if (skipSecond > 0) {
            remainPercent.set(100);
        }
    }
}

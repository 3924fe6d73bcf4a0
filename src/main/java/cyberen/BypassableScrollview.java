/*
 * A ScrollView that also detects taps: it records when each touch starts, sums how far the finger
 * travels in centimetres, and runs the runnable set through setOnTap when the touch ends quickly
 * with almost no movement. Every event is still passed to ScrollView, so scrolling is unaffected.
 */
package cyberen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import zenderex.Log;

import unnamed.StringDecoder2;

public class BypassableScrollview extends ScrollView {
    protected static final String TAG = BypassableScrollview.class.toString();


    public BypassableScrollview(Context context) {
        super(context);
    }

    public BypassableScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BypassableScrollview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    
    /**
     * Run on each detected tap; while it is null, taps do nothing.
     */
    protected Runnable onTapRunnable;
    /**
     * Path length of the current touch in centimetres, reset on each down event.
     */
    protected float totalDistance = 0;
    protected float lastX;
    protected float lastY;
    protected long touchDownTime;
    protected long touchUpTime;
    
    /**
     * A touch counts as a tap only with under half a centimetre of movement and under 200 ms
     * between down and up.
     */
    protected final float MIN_DISTANCE_FOR_SCROLL = (float) 0.5;
    protected final long MIN_DURATION_FOR_SCROLL = 200;
    
    
    
    
    
    
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            touchDownTime = System.currentTimeMillis();
            totalDistance = 0;
            lastX = ev.getX();
            lastY = ev.getY();
            break;

        case MotionEvent.ACTION_UP:
        // A second finger lifting also runs the tap check, timed from the first down.
        case MotionEvent.ACTION_POINTER_UP:
            touchUpTime = System.currentTimeMillis();
            Log.d(TAG, StringDecoder2.decode("") + (touchUpTime - touchDownTime) + StringDecoder2.decode("") + totalDistance);
            if ((touchUpTime - touchDownTime < MIN_DURATION_FOR_SCROLL) && (totalDistance < MIN_DISTANCE_FOR_SCROLL)) {
                Log.d(TAG, StringDecoder2.decode("") + onTapRunnable);
                if (onTapRunnable != null) {
                    onTapRunnable.run();
                }
            }
            break;

        case MotionEvent.ACTION_MOVE:
            // Movement is measured in centimetres, so the tap limit has the same physical size at
            // any screen density.
            float spcm = AndroidUtils.cmToPixels(getContext(), 1);
            float dCx = (ev.getX() - lastX)/spcm;
            float dCy = (ev.getY() - lastY)/spcm;
            totalDistance += (float) Math.sqrt(dCx*dCx + dCy*dCy);
            lastX=ev.getX();
            lastY = ev.getY();
            break;
            
        }
        return super.onTouchEvent(ev);
    }
    
    public void setOnTap(Runnable onTapRunnable) {
        this.onTapRunnable = onTapRunnable;
    }

}

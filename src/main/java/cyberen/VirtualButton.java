/*
 * Defines an abstract on-screen button: subclasses draw it and hit-test it, and the base class
 * tracks the pressed state and notifies listeners. A touch-down fires the listeners at once and
 * starts a thread that keeps firing them while that same press is held. touchUp or
 * setPressed(false) ends the repeating.
 */
package cyberen;

import android.graphics.Canvas;

import zenderex.Log;

import java.util.HashSet;

import unnamed.StringDecoder2;

public abstract class VirtualButton {
    public interface Listener {
        public void onPress();
    }

    public static final String TAG = VirtualButton.class.toString();

    protected boolean pressed = false;
    protected long pressedTimestamp = 0;
    protected HashSet<Listener> listeners = new HashSet<>();

    public abstract void draw(Canvas canvas);

    public abstract boolean contains(float x, float y, float width, float height);

    public boolean capturesEvents(){
        return pressed;
    }
    public void touchDown(float x, float y){
        pressed = true;
        firePressed();
        pressedTimestamp = System.currentTimeMillis();
        final long repeatTimestamp = pressedTimestamp;

        // repeat press
        new Thread(){
            public void run(){
                int timeout = 300;
                // The loop stops when pressed is cleared or when a newer touchDown changes
                // pressedTimestamp. The delays are 300 ms, then max(15, 30) = 30 ms, then 15 ms
                // for each later repeat.
                while(repeatTimestamp == pressedTimestamp && pressed) {
                    try {
                        Thread.sleep(timeout);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    timeout = Math.max(15, timeout-270);
                    if(repeatTimestamp == pressedTimestamp && pressed) {
                        firePressed();
                    }
                }
                Log.d(TAG, StringDecoder2.decode(""));
            }
        }.start();
    }
    public void touchUp(float x, float y){
        pressed = false;
    }
    public void setPressed(boolean isPressed){
        pressed = isPressed;
    }

    public void addListener(Listener listener){
        listeners.add(listener);
    }
    public void removeListener(Listener listener){
        listeners.remove(listener);
    }
    /**
     * Repeats run on the background thread. HashSet ignores duplicate listeners and gives no call
     * order.
     */
    protected void firePressed() {
        Log.d(TAG, StringDecoder2.decode(""));
        for(Listener listener : listeners){
            listener.onPress();
        }
    }
}

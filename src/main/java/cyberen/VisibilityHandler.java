/*
 * Shows and hides a view. On API 11 and later it fades the view's alpha in steps; on older
 * versions it switches visibility directly. show and hide only set the target state and, when
 * fading, start one worker thread if none is running. That thread moves alpha by one alphaDelta
 * step every 15 ms, posts each change to the UI thread, and clears itself once the target is
 * reached. State changes and each step of the thread synchronize on this object. The view's
 * context must be an Activity, because the thread casts it to one to reach the UI thread.
 */
package cyberen;

import android.app.Activity;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

public class VisibilityHandler {
    public static final String TAG = VisibilityHandler.class.toString();

    protected View view;
    protected boolean shown = false;
    protected float shownAlpha = (float)0.5;
    protected float alphaDelta = (float)0.02;
    protected long hideTime = 0;
    protected boolean hideOnTouch;
    protected Thread transitionThread;

    public VisibilityHandler(View view, boolean hideOnTouch){
        this.view = view;
        this.hideOnTouch = hideOnTouch;
        // Returning false leaves the touch unconsumed, so the view still receives it after hide
        // has run.
        if(hideOnTouch) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    hide();
                    return false;
                }
            });
        }
        // A view that starts visible is set to the shown alpha. One that starts hidden gets alpha
        // 0, so a later fade-in begins from nothing.
        shown = view.getVisibility() == View.VISIBLE;
        if(shown) {
            if(useSmoothTransition()) {
                this.view.setAlpha(shownAlpha);
            }else{
                this.view.setVisibility(View.GONE);
            }
        }else {
            if(useSmoothTransition()) {
                this.view.setAlpha(0f);
            }else{
                this.view.setVisibility(View.GONE);
            }
        }
    }

    protected boolean useSmoothTransition(){
        return Build.VERSION.SDK_INT >= 11;
    }

    public VisibilityHandler setAlphaDelta(float alphaDelta){
        this.alphaDelta = alphaDelta;
        return this;
    }

    /**
     * Applies at once while the view is shown; otherwise it only sets the level where the next
     * fade-in stops.
     */
    public VisibilityHandler setMaxAlpha(float alpha){
        shownAlpha = alpha;
        if(shown){
            view.setAlpha(alpha);
        }
        return this;
    }

    /**
     * Clearing hideTime cancels any pending timed hide. If a transition thread is already running,
     * it picks up the new target on its next step.
     */
    public synchronized void hide(){
        shown = false;
        hideTime = 0;
        if(useSmoothTransition()) {
            if (transitionThread == null) {
                startTransitionThread();
            }
        }else{
            view.setVisibility(View.GONE);
        }
    }

    public synchronized void show(){
        shown = true;
        hideTime = 0;
        if(useSmoothTransition()) {
            if (transitionThread == null) {
                startTransitionThread();
            }
        }else{
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A showTime of 0 is ignored, since a hideTime of 0 means no timed hide. For example, a call
     * at t=1000 with 2000 sets hideTime to 3000. Only the transition thread reads hideTime, and
     * that thread runs only when fading is used.
     */
    public synchronized void show(long showTime){
        if(showTime == 0)
            return;
        shown = true;
        hideTime = System.currentTimeMillis()+showTime;
        if(useSmoothTransition()) {
            if (transitionThread == null) {
                startTransitionThread();
            }
        }else{
            view.setVisibility(View.VISIBLE);
        }
    }

    public synchronized void startTransitionThread(){
        if(transitionThread != null)
            return;
        transitionThread = new Thread(){
            public void run(){
                boolean finished = false;
                while(!finished){
                    // Holding the monitor keeps show and hide from changing shown or hideTime in
                    // the middle of a step. The nested hide call re-enters the same lock.
                    synchronized (VisibilityHandler.this) {
                        try {
                            // a hideTime of 0 means no timed hide is pending
                            if (hideTime != 0 && System.currentTimeMillis() > hideTime) {
                                hide();
                            }
                            if (shown) {
                                if (view.getVisibility() != View.VISIBLE) {
                                    ((Activity) view.getContext()).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            view.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                                // While a timed hide is pending, the thread keeps looping at full
                                // alpha so it can notice the deadline. With alphaDelta 0.02 and
                                // shownAlpha 0.5, a fade-in from 0 takes 25 steps, about 375 ms
                                // plus UI-thread delay.
                                if (view.getAlpha() >= shownAlpha) {
                                    if (hideTime == 0)
                                        finished = true;
                                } else {
                                    ((Activity) view.getContext()).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            view.setAlpha(Math.min(shownAlpha, view.getAlpha()+alphaDelta));
                                        }
                                    });
                                }
                            } else {
                                // The next alpha is computed here from the current reading. The
                                // view is set GONE only when the posted value is exactly 0.
                                if (!(view.getAlpha() <= 0) && view.getVisibility() == View.VISIBLE) {
                                    final float alpha = Math.max(0, view.getAlpha() - alphaDelta);
                                    ((Activity) view.getContext()).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                view.setAlpha(alpha);
                                                if (alpha == 0) {
                                                    view.setVisibility(View.GONE);
                                                }
                                            }catch(OutOfMemoryError ex){}
                                        }
                                    });
                                } else {
                                    if (hideTime == 0)
                                        finished = true;
                                }
                            }
                            // Clearing the field under the lock lets the next show or hide start a
                            // fresh thread.
                            if (finished) {
                                transitionThread = null;
                            }
                        }catch (OutOfMemoryError ex) {
                        }
                    }
                    if(!finished) {
                        try {
                            // The sleep happens outside the lock, so show and hide are not blocked
                            // between steps.
                            Thread.sleep(15);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        transitionThread.start();
    }
}

/*
 * Shows a view and hides it again after a set time, unless it is shown once more before then.
 * makeVisible posts the show to the UI thread, moves the hide deadline to now plus the duration,
 * and starts one watcher thread if none is running. The watcher sleeps until the deadline and
 * rereads it, because later calls may have pushed it back; it then posts the hide to the UI thread
 * and clears itself.
 */
package cyberen;

import android.app.Activity;
import android.view.View;

public class TemporaryVisibility {
    public static final String TAG = TemporaryVisibility.class.toString();
    private long goneTime = -1;
    private long showDurationInMs = 4*1000;
    private View view;
    private Thread thread;
    private Activity activity;

    public TemporaryVisibility(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
        view.setVisibility(View.GONE);
    }

    public TemporaryVisibility setShowDuration(long durationInMs) { this.showDurationInMs = durationInMs; return this; }

    public void makeVisible() {
        // visibility changes are posted to the ui thread
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);
            }
        });

        synchronized (this) {
            // Example: with the default 4000 ms, calls at 0 ms and 3000 ms move the deadline to
            // 7000 ms, and the running watcher hides the view then.
            goneTime = System.currentTimeMillis() + showDurationInMs;
            if(thread == null) {
                thread = new Thread() {
                    @Override
                    public void run() {
                        long remaining = goneTime - System.currentTimeMillis();
                        while (remaining > 0 && goneTime > 0) {
                            try {
                                // An interrupt only cuts the sleep short; the loop then sleeps
                                // again for whatever time is left.
                                Thread.sleep(remaining);
                            } catch (InterruptedException e) {
                            }
                            synchronized (this) {
                                remaining = goneTime - System.currentTimeMillis();
                            }
                        }

                        synchronized (this) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    goneTime = -1;
                                    view.setVisibility(View.GONE);
                                }
                            });
                            thread = null;
                        }
                    }
                };
                thread.start();
            }
        }
    }

    /**
     * Touches the view directly, so it must run on the UI thread. The -1 deadline makes a running
     * watcher stop after its current sleep.
     */
    public void makeGone() {
        goneTime = -1;
        view.setVisibility(View.GONE);
    }
}

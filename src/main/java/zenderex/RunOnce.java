/*
 * Both entry points go through firstTime, which reads and then sets a boolean flag under the key
 * in the activity's default shared preferences; run checks on the calling thread, runAsync on a
 * new thread.
 */
package zenderex;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

// Runs an action only the first time a key is seen; the keys seen are kept in the default shared preferences
public class RunOnce {

    // Marks the key as done and answers whether it was not done before
    private static synchronized boolean firstTime(Activity activity, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (prefs.getBoolean(key, false))
            return false;
        // The flag is stored before the action runs, so an action that throws is never retried;
        // commit writes synchronously, and the class lock keeps two concurrent calls from both
        // seeing false.
        prefs.edit().putBoolean(key, true).commit();
        return true;
    }

    public static void run(String key, Activity activity, Runnable runnable) {
        if (firstTime(activity, key))
            runnable.run();
    }

    // The preferences are read off the UI thread; the action runs on the UI thread
    public static void runAsync(final String key, final Activity activity, final Runnable runnable) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (firstTime(activity, key))
                    activity.runOnUiThread(runnable);
            }
        }).start();
    }
}

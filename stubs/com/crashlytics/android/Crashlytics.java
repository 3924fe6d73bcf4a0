// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics), a crash-reporting service that cannot be had here:
// only the members the project calls; messages and exceptions go to the device log instead of a server.
package com.crashlytics.android;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void logException(Throwable throwable) {
        android.util.Log.w(TAG, throwable);
    }
}

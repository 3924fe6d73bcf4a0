// Stand-in for the Facebook SDK's AppEventsLogger (analytics service, cannot be had here):
// only the members the project calls; events go to the device log instead of a server.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        android.util.Log.d(TAG, eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        android.util.Log.d(TAG, eventName + " " + parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        android.util.Log.d(TAG, eventName + " " + valueToSum + " " + parameters);
    }
}

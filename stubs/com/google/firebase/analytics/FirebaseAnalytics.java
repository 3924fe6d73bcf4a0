// Stand-in for Firebase Analytics (analytics service, cannot be had here):
// only the members the project calls; events go to the device log instead of a server.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        android.util.Log.d(TAG, name + " " + params);
    }
}

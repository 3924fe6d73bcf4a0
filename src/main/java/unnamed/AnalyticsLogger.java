/*
 * Fans analytics events out to EventLogger, Facebook App Events and Firebase Analytics, and posts
 * device-detail events on a private background thread. init must run before logging: it builds
 * EventLogger, creates both SDK loggers, starts the handler thread and sets ready. Every logging
 * method returns silently while ready is false. ensureInitialized separately sets the EventLogger
 * user id from the device id once one is available.
 */
package unnamed;

import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;
import java.util.Map;

public class AnalyticsLogger {

    /**
     * volatile for the double-checked locking in ensureInitialized.
     */
    private static volatile boolean initialized;
    private static FirebaseAnalytics firebaseAnalytics;
    private static AppEventsLogger facebookLogger;
    private static DeviceInfo deviceInfo;
    private static String threadName = StringDecoder.decode(StringDecoder2.decode(""));
    private static HandlerThread handlerThread;
    private static Handler handler = null;
    /**
     * Gate checked by every logging method; init sets it once the handler thread is running.
     */
    private static boolean ready = false;

    /**
     * Marks itself initialized only when the device id is non-empty, so while AppInfo returns null
     * or an empty id, the lookup is retried on each call.
     */
    public static void ensureInitialized() {
        if (!initialized) {
            synchronized (AnalyticsLogger.class) {
                if (!initialized) {
                    String deviceId = AppInfo.getDeviceId();
                    if (!TextUtils.isEmpty(deviceId)) {
                        EventLogger.setUserId(deviceId);
                        initialized = true;
                    }
                }
            }
        }
    }

    public static void init(Application application, String origin) {
        new EventLogger.Builder()
            .withLogEnabled(false)
            .withLogLevel(7)
            .withCaptureUncaughtExceptions(true)
            .withBackgroundSessions(true)
            .withSessionTimeout(10000L)
            .build(application, origin);
        Tracker.init(application);
        AnalyticsLogger.facebookLogger = AppEventsLogger.newLogger(application);
        // getLooper waits until the thread's Looper exists, which is why start must come before
        // the Handler is built.
        handlerThread = new HandlerThread(threadName);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        ready = true;
        AnalyticsLogger.firebaseAnalytics = FirebaseAnalytics.getInstance(application);
        FirebaseSetup.init(application);
        AnalyticsLogger.deviceInfo = FirebaseSetup.getDeviceInfo(application);
    }

    /**
     * Convenience form; the null map makes every backend receive the event with no parameters.
     */
    public static void logEvent(String event) {
        logEvent(event, null);
    }

    public static void logAdSample(String adNetwork, String placement, String action, String label, double value) {
       if (!ready) {
           return;
       }
    }

    /**
     * Null or empty event names are dropped before reaching any backend. Each map entry becomes a
     * string extra in one Bundle shared by the Facebook and Firebase calls. With no map, Firebase
     * still gets an empty Bundle while Facebook gets the bare event.
     */
    public static void logEvent(String event, Map<String, String> map) {
        if (!ready) return;
        if (TextUtils.isEmpty(event)) return;

        if (map != null) {
            EventLogger.logEvent(event, map);
        } else {
            EventLogger.logEvent(event);
        }

        Bundle bundle = null;
        if (map != null) {
            bundle = new Bundle();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            AnalyticsLogger.facebookLogger.logEvent(event, bundle);
            AnalyticsLogger.firebaseAnalytics.logEvent(event, bundle);
        } else {
            AnalyticsLogger.facebookLogger.logEvent(event);
            AnalyticsLogger.firebaseAnalytics.logEvent(event, new Bundle());
        }
    }

    public static void logDeviceEvent(final String network, final String placement, final String event, final String click, final double weight) {
        if (!ready) {
            return;
        }

        // Runs on the handler thread, so gathering memory, storage and CPU details from deviceInfo
        // stays off the caller's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                String manufacturer = Build.MANUFACTURER;
                bundle.putString(StringDecoder2.decode(""), manufacturer);
                String model = Build.MODEL;
                bundle.putString(StringDecoder2.decode(""), model);
                String device = Build.DEVICE;
                bundle.putString(StringDecoder2.decode(""), device);
                String versionRelease = Build.VERSION.RELEASE;
                bundle.putString(StringDecoder2.decode(""), versionRelease);
                int versionSdk = Build.VERSION.SDK_INT;
                bundle.putInt(StringDecoder2.decode(""), versionSdk);
                String label = event;
                bundle.putString(StringDecoder2.decode(""), label);
                // Locale.US keeps the number formatting in the stats string fixed whatever the
                // device locale is.
                String deviceStats = String.format(Locale.US, StringDecoder2.decode(""),
                    deviceInfo.getMemoryInfo(),
                    deviceInfo.getStorageInfo(),
                    deviceInfo.getCpuInfo());
                bundle.putString(StringDecoder2.decode(""), deviceStats);
                String eventName = StringDecoder2.decode("");
                AnalyticsLogger.firebaseAnalytics.logEvent(eventName, bundle);
                // The weight is passed as the value Facebook sums for this event.
                AnalyticsLogger.facebookLogger.logEvent(eventName, weight, bundle);
            }
        });
    }
}

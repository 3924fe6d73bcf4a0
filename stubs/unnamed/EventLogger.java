// A stand-in for the analytics SDK that the app's AnalyticsLogger reports to under the name EventLogger
// (an analytics service that cannot be had here): events go to the device log instead of a server.
package unnamed;

import android.app.Application;
import android.util.Log;

import java.util.Map;

public class EventLogger {
    private static final String TAG = "EventLogger";
    private static volatile String userId;

    public static void setUserId(String id) {
        userId = id;
    }

    public static void logEvent(String event) {
        Log.d(TAG, event);
    }

    public static void logEvent(String event, Map<String, String> parameters) {
        Log.d(TAG, event + " " + parameters);
    }

    public static class Builder {
        public Builder withLogEnabled(boolean enabled) {
            return this;
        }

        public Builder withLogLevel(int level) {
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            return this;
        }

        public Builder withBackgroundSessions(boolean backgroundSessions) {
            return this;
        }

        public Builder withSessionTimeout(long timeoutMillis) {
            return this;
        }

        public void build(Application application, String apiKey) {
        }
    }
}

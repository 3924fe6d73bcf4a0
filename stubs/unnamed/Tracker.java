// A stand-in for the tracking SDK that AnalyticsLogger starts (an analytics service that cannot be had here).
package unnamed;

import android.app.Application;

public class Tracker {
    public static void init(Application application) {
    }
}

// A stand-in for the Firebase set-up that AnalyticsLogger calls (an analytics service that cannot be had here):
// init does nothing; the device figures come from the app's own DeviceInfo.
package unnamed;

import android.app.Application;

public class FirebaseSetup {
    public static void init(Application application) {
    }

    public static DeviceInfo getDeviceInfo(Application application) {
        return new DeviceInfo(application);
    }
}

// Stand-in for the support library's android.support.v4.app.ActivityCompat (served only as an AAR):
// only the members the project calls, handing on to the platform's own API.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}

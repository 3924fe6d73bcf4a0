// Stand-in for the support library's android.support.v4.content.ContextCompat (served only as an AAR):
// only the members the project calls, handing on to the platform's own API.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}

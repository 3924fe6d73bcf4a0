/*
 * Wraps two AppOpsManager calls that exist only from API 23 (M) and returns fallback values on
 * older versions.
 */
package unnamed;

import android.os.Build;

public final class AppOpsUtils {
    /**
     * Below API 23 there is no permission-to-op mapping, so null is returned.
     */
    public static java.lang.String toAppOp(java.lang.String permission) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return android.app.AppOpsManager.permissionToOp(permission);
        } else {
            return null;
        }
    }

    /**
     * Below API 23 it reports MODE_IGNORED; from 23 the no-throw variant reports errors as a mode
     * instead of throwing.
     */
    public static int noteProxyOp(android.content.Context context, java.lang.String op, java.lang.String proxiedPackageName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            android.app.AppOpsManager appOpsManager = context.getSystemService(android.app.AppOpsManager.class);
            return appOpsManager.noteProxyOpNoThrow(op, proxiedPackageName);
        }else {
            return android.app.AppOpsManager.MODE_IGNORED;
        }
    }
}

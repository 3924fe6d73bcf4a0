/*
 * Static helpers for dp conversion, detaching views, screen and network state, and launching a
 * share chooser. dpToPx reads the Application from AppInfo, so AppInfo.init must have run first.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;

public class DeviceUtils {

    /**
     * dp转pix
     */
    public static int dpToPx(float dp) {
        float density = AppInfo.getApplication().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest: 1.3 dp at density 2 gives 2.6 + 0.5 =
        // 3.1, which becomes 3.
        return (int) (dp * density + 0.5f);
    }


    /**
     * Remove a view from parent view.
     */
    public static void removeFromParent(View view) {
        // Detaches only when the parent is a ViewGroup and otherwise does nothing.
        if (view == null || view.getParent() == null || !(view.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = ((ViewGroup) view.getParent());
        parent.removeView(view);
    }


    /**
     * 判断屏幕是否点亮
     *
     * @return true 屏幕点亮。
     */
    public static boolean isScreenOn(Context context) {
        PowerManager manager = (PowerManager) context.getSystemService(StringDecoder2.fm(""));
        if (manager == null) {
            return false;
        } else if (Build.VERSION.SDK_INT < 20) {
            return manager.isScreenOn();
        }
        return manager.isInteractive();
    }

    /**
     * 判断网络是否连接
     *
     * @param context Context
     * @return true:网络在上;false:网络断联
     */
    public static boolean isNetworkConnected(Context context) {
        // Without the checked permission the network state cannot be read, so a connection is
        // assumed and true is returned.
        if(!AppInfo.hasPermission(context,StringDecoder2.fm(""))){
            return true;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(StringDecoder2.fm(""));
        NetworkInfo networkInfo = null;
        if (connectivityManager != null) {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }
        // True only when an active network exists and reports connected.
        return !(networkInfo == null || !networkInfo.isConnected());
    }

    /**
     * The message text comes from buildShareText: a fixed prefix followed by the package name.
     */
    public static void shareApp(Context context){
        Intent sendIntent = new Intent(StringDecoder2.fm(""));
        sendIntent.setType(StringDecoder2.fm(""));
        String shareMessage = buildShareText(context);
        sendIntent.putExtra(StringDecoder2.fm(""), shareMessage);

        context.startActivity(Intent.createChooser(sendIntent,StringDecoder2.fm("")));
    }

    private static String buildShareText(Context context){
        return StringDecoder2.fm("") + getPackageName(context);
    }

    private static String getPackageName(Context context) {
        return context.getApplicationInfo().packageName;
    }

}

// A stand-in for the ad networks' SDK glue that AdManager calls (ad services that cannot be had here):
// no network adapter is registered, so no ad is ever loaded or shown.
package unnamed;

import android.app.Activity;
import android.app.Application;

import java.util.Map;

public class AdLoader {
    public static void registerAdColonyAdapter(Map<AdType, AdManager.NetworkAdapter> adapters, Application application) {
    }

    public static void registerAdapters(Map<AdType, AdManager.NetworkAdapter> adapters, Application application) {
    }

    public static void registerFacebookAdapter(Map<AdType, AdManager.NetworkAdapter> adapters, Application application) {
    }

    public static void onActivityPrepared(Activity activity) {
    }

    public static void onActivityPaused(Activity activity) {
    }
}

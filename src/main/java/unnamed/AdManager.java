/*
 * Holds one app-wide registry from ad network type to NetworkAdapter and forwards activity
 * lifecycle callbacks to ActivityTracker and AdLoader. init must run first: it stores the
 * Application, which initAdNetworks needs before it registers anything. The map is then filled by
 * AdLoader's register methods. Callers fetch an adapter per network with getAdapter, which returns
 * null for networks that were never registered.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;

import java.util.HashMap;
import java.util.Map;

public class AdManager {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile AdManager instance;
    private Map<AdType, NetworkAdapter> adapters = new HashMap<>();
    private Application application;

    private AdManager() {
        //disable constructor
    }

    /**
     * Creates the instance lazily. The second null check inside the lock stops two threads that
     * both passed the first check from creating two instances.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    public NetworkAdapter getAdapter(AdType type) {
        if (adapters.containsKey(type)) {
            return adapters.get(type);
        } else {
            return null;
        }
    }

    public void onActivityCreated(Activity activity) {
        ActivityTracker.track();
    }

    public void onActivityPrepared(Activity activity, Bundle bundle, String tag) {
        AdLoader.onActivityPrepared(activity);
    }

    /**
     * Order matters: application is set before initAdNetworks, which returns at once when it is
     * null. Debug and test settings on the Audience Network SDK are applied only after networks
     * are registered, and only when AppInfo.debugMode is set.
     */
    public void init(Application application) {
        this.application = application;
        initAdNetworks();
        if (AppInfo.debugMode) {
            AdSettings.setDebugBuild(true);
            AdSettings.setTestMode(true);
        }
    }

    public void initAdNetworks() {
        if (application == null) {
            return;
        }
        NetworkAdapter adapter = adapters.get(AdType.VUNGLE);
        adapter = adapters.get(AdType.ADCOLONY);
        // The AdColony adapter is registered only if the map does not already hold one, so a
        // repeat call keeps the existing adapter. registerAdapters on the next lines is called
        // every time.
        if (adapter == null) {
            AdLoader.registerAdColonyAdapter(adapters, application);
        }
        adapter = adapters.get(AdType.UNITY);
        AdLoader.registerAdapters(adapters, application);
        // Audience Network is set up only if at least one of four packages, each checked through
        // AppInfo.isPackageInstalled, is present.
        boolean initFan = AppInfo.isPackageInstalled(application, StringDecoder.decode(StringDecoder2.decode(""))) || AppInfo.isPackageInstalled(application, StringDecoder.decode(StringDecoder2.decode("")))
                || AppInfo.isPackageInstalled(application, StringDecoder.decode(StringDecoder2.decode(""))) || AppInfo.isPackageInstalled(application, StringDecoder.decode(StringDecoder2.decode("")));
        // Skipped on API level 23 (Android M) unless in debug mode. The isInitialized check runs
        // SDK setup once per process, but the Facebook adapter is registered every time this
        // condition holds.
        if (initFan && (Build.VERSION.SDK_INT != Build.VERSION_CODES.M || AppInfo.debugMode)) {
            if (!AudienceNetworkAds.isInitialized(application)) {
                AdSettings.setMultiprocessSupportMode(AdSettings.MultiprocessSupportMode.MULTIPROCESS_SUPPORT_MODE_ON);
                final AudienceNetworkAds.InitSettingsBuilder settings = AudienceNetworkAds.buildInitSettings(application);
                settings.initialize();
            }
            AdLoader.registerFacebookAdapter(adapters, application);
        }
        adapter = adapters.get(AdType.MOPUB);
    }

    public void onActivityPaused(Activity activity) {
        AdLoader.onActivityPaused(activity);
    }

    public void onActivityStopped(Activity activity) {
        ActivityTracker.track();
    }

    public void onActivityDestroyed(Activity activity) {
        ActivityTracker.track();
    }

    public void onActivityResumed(Activity activity) {
        ActivityTracker.track();
    }

    /**
     * Contract each network implements. createAd returns a network-specific ad object typed as
     * Object, which is later handed back to loadAd, isLoaded and destroyAd. getNetwork names the
     * network the adapter serves.
     */
    public interface NetworkAdapter {

        Object createAd(Context context, AdConfig.Format format, AdConfig.Listener listener, String placementId, AdRequest.Callback callback);

        void loadAd(Object object, Object listener, AdConfig.Listener instance, AdRequest.Listener listener2);

        void destroyAd(Object ad);

        AdType getNetwork();

        boolean isLoaded(Object ad);
    }
}

// Stand-in for the Facebook Audience Network SDK's AudienceNetworkAds (ad service, cannot be had here):
// only the members the project calls; initializing only marks the stand-in as initialized, no ad network is reached.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private static boolean initialized;

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public static class InitSettingsBuilder {
        public void initialize() {
            initialized = true;
        }
    }
}

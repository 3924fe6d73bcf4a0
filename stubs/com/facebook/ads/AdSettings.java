// Stand-in for the Facebook Audience Network SDK's AdSettings (ad service, cannot be had here):
// only the members the project calls; the settings are kept and do nothing else.
package com.facebook.ads;

public class AdSettings {
    public enum MultiprocessSupportMode {
        MULTIPROCESS_SUPPORT_MODE_AUTO,
        MULTIPROCESS_SUPPORT_MODE_ON,
        MULTIPROCESS_SUPPORT_MODE_OFF
    }

    static boolean debugBuild;
    static boolean testMode;
    static MultiprocessSupportMode multiprocessSupportMode = MultiprocessSupportMode.MULTIPROCESS_SUPPORT_MODE_AUTO;

    public static void setDebugBuild(boolean debug) {
        debugBuild = debug;
    }

    public static void setTestMode(boolean test) {
        testMode = test;
    }

    public static void setMultiprocessSupportMode(MultiprocessSupportMode mode) {
        multiprocessSupportMode = mode;
    }
}

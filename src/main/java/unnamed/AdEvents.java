/*
 * Builds analytics events for ad lifecycle moments (request, fill, impression, click, error, state
 * changes and free-form notes) and forwards them to AnalyticsLogger. Most public methods go
 * through logEvent, which fills a map with placement, network, format and minutes since install.
 * Impression and fill also send a per-device event, and click and error send an ad sample; each of
 * these carries a weight that getWeight picks from the network and format. Keys and event names
 * are static strings produced once, at class load, by the two decoders.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AdEvents {

    private static String KEY_PLACEMENT = StringDecoder.decode(StringDecoder2.decode(""));
    private static final String EVENT_IMPRESSION = StringDecoder.decode(StringDecoder2.decode(""));
    private static final String EVENT_CLICK = StringDecoder.decode(StringDecoder2.decode(""));
    private static final String EVENT_FILL = StringDecoder.decode(StringDecoder2.decode(""));
    private static final String EVENT_ERROR = StringDecoder.decode(StringDecoder2.decode(""));
    private static final String EVENT_REQUEST = StringDecoder.decode(StringDecoder2.decode(""));
    private static final String KEY_ELAPSED_MINUTES = StringDecoder.decode(StringDecoder2.decode(""));
    private static final String KEY_VALUE = StringDecoder.decode(StringDecoder2.decode(""));
    private static final String EVENT_STATE = StringDecoder.decode(StringDecoder2.decode(""));
    private static final String EVENT_MISC = StringDecoder.decode(StringDecoder2.decode(""));


    /**
     * Returns a fixed weight for each network and format pair, with one branch for FACEBOOK, one
     * for ADMOB and one for every other network. Example: ADMOB with REWARDED gives 1.89, and a
     * network that is neither FACEBOOK nor ADMOB with BANNER gives 0.02. Any pair not listed, such
     * as FACEBOOK with REWARDED or ADMOB with NATIVE, falls through to 0. Because equals is called
     * on the constants, a null type lands in the last branch and a null format yields 0 without
     * throwing.
     */
    private static double getWeight(AdType type, AdConfig.Format format) {
        if (AdType.FACEBOOK.equals(type)) {
            if (AdConfig.Format.INTERSTITIAL.equals(format)) {
                return 0.69;
            } else if (AdConfig.Format.NATIVE.equals(format)) {
                return 0.63;
            } else if (AdConfig.Format.BANNER.equals(format)) {
                return 0.35;
            }
        } else if (AdType.ADMOB.equals(type)) {
            if (AdConfig.Format.INTERSTITIAL.equals(format)) {
                return 1.0;
            } else if (AdConfig.Format.REWARDED.equals(format)) {
                return 1.89;
            } else if (AdConfig.Format.BANNER.equals(format)) {
                return 0.32;
            }
        } else {
            if (AdConfig.Format.INTERSTITIAL.equals(format)) {
                return 0.42;
            } else if (AdConfig.Format.REWARDED.equals(format)) {
                return 0.85;
            } else if (AdConfig.Format.NATIVE.equals(format)) {
                return 0.24;
            } else if (AdConfig.Format.BANNER.equals(format)) {
                return 0.02;
            }
        }
        return 0;
    }

    /**
     * Shared builder for placement-based events. Type and format are turned into strings with
     * toString, so neither may be null. Elapsed time is whole minutes since the install time
     * AppInfo reports, truncated by toMinutes; for example, 150,000 ms gives 2.
     */
    private static void logEvent(String event, String placement, AdType adType, AdConfig.Format format) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_PLACEMENT, placement);
        map.put(AdType.PARAM_NAME, adType.toString());
        map.put(AdConfig.Format.PARAM_NAME, format.toString());
        long minutes = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - AppInfo.getInstallTime());
        map.put(KEY_ELAPSED_MINUTES, String.valueOf(minutes));
        AnalyticsLogger.logEvent(event, map);
    }


    public static void logImpression(String placement, AdType type, AdConfig.Format format) {
        logEvent(EVENT_IMPRESSION, placement, type, format);
        // Besides the general event, sends a device event whose label is the placement and format
        // joined with no separator. For example, "home" and a format whose toString is BANNER give
        // "homeBANNER"; the label travels with the weight.
        AnalyticsLogger.logDeviceEvent(type.toString(), placement + format, EVENT_IMPRESSION, KEY_VALUE, getWeight(type, format));
    }

    /**
     * Request events carry only the network and the elapsed minutes, with no placement or format.
     */
    public static void logRequest(AdType type) {
        Map<String, String> map = new HashMap<>();
        map.put(AdType.PARAM_NAME, type.toString());
        long minutes = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - AppInfo.getInstallTime());
        map.put(KEY_ELAPSED_MINUTES, String.valueOf(minutes));
        AnalyticsLogger.logEvent(EVENT_REQUEST, map);
    }

    public static void logState(AdType type, AdConfig.Format format, boolean status) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_PLACEMENT, null);
        map.put(AdType.PARAM_NAME, type.toString());
        map.put(AdConfig.Format.PARAM_NAME, format.toString());
        // The boolean is stored as "true" or "false" because the map only holds strings.
        String stateStatus = String.valueOf(status);
        map.put(StringDecoder2.decode(""), stateStatus);
        AnalyticsLogger.logEvent(EVENT_STATE, map);

    }

    public static void logClick(String placement, AdType type, AdConfig.Format format) {
        logEvent(EVENT_CLICK, placement, type, format);
        // Uses the same label as impressions, built by explicit concatenation with an empty string
        // between placement and format, and passes it to logAdSample rather than to the device
        // event.
        AnalyticsLogger.logAdSample(type.toString(), placement + "" + format.toString(), EVENT_CLICK, KEY_VALUE, getWeight(type, format));
    }

    public static void logFill(String placement, AdType type, AdConfig.Format format) {
        logEvent(EVENT_FILL, placement, type, format);
        AnalyticsLogger.logDeviceEvent(type.toString(), placement + format, EVENT_FILL, KEY_VALUE, getWeight(type, format));
    }

    public static void logError(String placement, AdType type, AdConfig.Format format) {
        logEvent(EVENT_ERROR, placement, type, format);
        AnalyticsLogger.logAdSample(type.toString(), placement + "" + format.toString(), EVENT_ERROR, KEY_VALUE, getWeight(type, format));
    }

    /**
     * Reuses the placement key to carry free-form text, plus the elapsed minutes; no network or
     * format is attached.
     */
    public static void logMisc(String misc) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_PLACEMENT, misc);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - AppInfo.getInstallTime());
        map.put(KEY_ELAPSED_MINUTES, String.valueOf(minutes));
        AnalyticsLogger.logEvent(EVENT_MISC, map);
    }
}

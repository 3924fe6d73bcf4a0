/*
 * Reads remotely configured values from ConfigStore, each under a key produced by the decoders,
 * with a local default when the key is absent. The values cover counts and durations, flags,
 * tokens, network keys, and device descriptors that default to the matching android.os.Build
 * field. Per-network and per-key durations share one root key with the network's toString or the
 * key appended, and default to 0. getInstance creates one shared instance and reads a few values
 * whenever it finds none. The two delay getters compute a fresh random default on every call.
 */
package unnamed;

import android.os.Build;

import java.util.Random;

public class RemoteConfig {

    private static volatile RemoteConfig instance;

    /**
     * The three reads after the lock discard their results. They run whenever the first check saw
     * null, including on a thread that lost the race to create the instance.
     */
    public static RemoteConfig getInstance() {
        if (instance == null) {
            synchronized (RemoteConfig.class) {
                if (instance == null) {
                    instance = new RemoteConfig();
                }
            }
            // Reads a few values once right after creation
            instance.isFlagS();
            instance.getThreshold();
            instance.getDuration(1);
        }
        return instance;
    }

    /**
     * The caller's int becomes the default, so getDuration(1) returns 1 unless a value is
     * configured.
     */
    public long getDuration(int i) {
        return ConfigStore.getInstance().getLong(StringDecoder.decode(StringDecoder2.decode("")), (long) i);
    }

    /**
     * A network with no configured value yields 0, which DailyLimitTracker turns into a daily
     * limit of 0 for that network.
     */
    public long getDurationFor(AdType type) {
        return getDurationForKey(type.toString());
    }

    /**
     * Defaults to 30 when unset. DailyLimitTracker uses it as the daily total and doubles it for
     * the global cap.
     */
    public long getShortTtl() {
        return ConfigStore.getInstance().getLong(StringDecoder.decode(StringDecoder2.decode("")), 30L);
    }

    public long getMediumTtl() {
        return ConfigStore.getInstance().getLong(StringDecoder.decode(StringDecoder2.decode("")), 25L);
    }

    /**
     * The default is drawn anew on each call; nextInt(8) gives 0 to 7, so the result ranges from 1
     * to 8.
     */
    public long getRandomShortDelay() {
        return ConfigStore.getInstance().getLong(StringDecoder.decode(StringDecoder2.decode("")), (long) (1 + (new Random().nextInt(8))));
    }

    /**
     * Same pattern with nextInt(20), so the default ranges from 1 to 20.
     */
    public long getRandomDelay() {
        return ConfigStore.getInstance().getLong(StringDecoder.decode(StringDecoder2.decode("")), (long) (1 + (new Random().nextInt(20))));
    }

    public String getLabel() {
        return ConfigStore.getInstance().getString(StringDecoder.decode(StringDecoder2.decode("")), "");
    }

    /**
     * The root and key are joined without a separator; for example, a key printing as ADMOB is
     * looked up as the root followed directly by ADMOB.
     */
    public long getDurationForKey(String key) {
        String rootKey = StringDecoder.decode(StringDecoder2.decode(""));
        return ConfigStore.getInstance().getLong(rootKey + key, 0L);
    }

    public final String getNetworkKey() {
        return ConfigStore.getInstance().getString(StringDecoder.decode(StringDecoder2.decode("")), StringDecoder.decode(StringDecoder2.decode("")));
    }

    /**
     * Defaults to 95 when unset.
     */
    public int getThreshold() {
        int threshold = ConfigStore.getInstance().getInt(StringDecoder.decode(StringDecoder2.decode("")), 95);
        return threshold;
    }

    public final boolean isFlagH() {
        return ConfigStore.getInstance().getBoolean(StringDecoder.decode(StringDecoder2.decode("")), false);
    }

    public final String getTokenI() {
        return ConfigStore.getInstance().getString(StringDecoder.decode(StringDecoder2.decode("")), "");
    }

    public final String getTokenJ() {
        return ConfigStore.getInstance().getString(StringDecoder.decode(StringDecoder2.decode("")), "");
    }

    public final String getTokenK() {
        return ConfigStore.getInstance().getString(StringDecoder.decode(StringDecoder2.decode("")), "");
    }

    public boolean isFlagKc() {
        boolean b = ConfigStore.getInstance().getBoolean(StringDecoder.decode(StringDecoder2.decode("")), false);
        return b;
    }

    public final long getCountL() {
        return ConfigStore.getInstance().getLong(StringDecoder.decode(StringDecoder2.decode("")), 0L);
    }

    public final String getTokenM() {
        return ConfigStore.getInstance().getString(StringDecoder.decode(StringDecoder2.decode("")), "");
    }

    public final String getTokenN() {
        return ConfigStore.getInstance().getString(StringDecoder.decode(StringDecoder2.decode("")), "");
    }

    public final String getTokenO() {
        return ConfigStore.getInstance().getString(StringDecoder.decode(StringDecoder2.decode("")), "");
    }

    public boolean isFlagP() {
        boolean b = ConfigStore.getInstance().getBoolean(StringDecoder.decode(StringDecoder2.decode("")), false);
        return b;
    }

    public long getSessionTtl() {
        // Defaults to 120*60 = 7,200 when unset.
        return ConfigStore.getInstance().getLong(StringDecoder.decode(StringDecoder2.decode("")), 120*60L);
    }

    /**
     * Unlike the other boolean getters in this class, defaults to true.
     */
    public boolean isFlagR() {
        boolean b = ConfigStore.getInstance().getBoolean(StringDecoder.decode(StringDecoder2.decode("")), true);
        return b;
    }

    public boolean isFlagS() {
        boolean b = ConfigStore.getInstance().getBoolean(StringDecoder.decode(StringDecoder2.decode("")), false);
        return b;
    }

    public boolean isFlagT() {
        boolean b = ConfigStore.getInstance().getBoolean(StringDecoder.decode(StringDecoder2.decode("")), false);
        return b;
    }

    public final String getNetworkKeyXd() {
        return ConfigStore.getInstance().getString(StringDecoder.decode(StringDecoder2.decode("")), StringDecoder.decode(StringDecoder2.decode("")));
    }

    public boolean isAdTrackingControlEnabled() {
        return ConfigStore.getInstance().getBoolean(StringDecoder.decode(StringDecoder2.decode("")), false);
    }

    /**
     * This and the other descriptor getters below return the configured value if one is set,
     * otherwise the live Build value, so an unset key reports the real device data. Build.TIME is
     * a long, so the timestamp getter reads a long, and the SDK getter turns SDK_INT into a string
     * default.
     */
    public String getRomName() {
        return ConfigStore.getInstance().getString(StringDecoder.decode(StringDecoder2.decode("")), Build.DISPLAY);
    }

    public String getRomVersion() {
        return ConfigStore.getInstance().getString(StringDecoder.decode(StringDecoder2.decode("")), Build.VERSION.RELEASE);
    }

    public String getRomBrand() {
        return ConfigStore.getInstance().getString(StringDecoder.decode(StringDecoder2.decode("")), Build.BRAND);
    }

    public String getRomModel() {
        return ConfigStore.getInstance().getString(StringDecoder.decode(StringDecoder2.decode("")), Build.MODEL);
    }

    public long getRomBuildTimestamp() {
        return ConfigStore.getInstance().getLong(StringDecoder.decode(StringDecoder2.decode("")), Build.TIME);
    }

    public String getRomVendor() {
        return ConfigStore.getInstance().getString(StringDecoder.decode(StringDecoder2.decode("")), Build.MANUFACTURER);
    }

    public String getRomSdk() {
        return ConfigStore.getInstance().getString(StringDecoder.decode(StringDecoder2.decode("")), String.valueOf(Build.VERSION.SDK_INT));
    }
}

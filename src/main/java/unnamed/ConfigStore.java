/*
 * Lazily created singleton whose getters read typed values from a private preferences file of the
 * application that AppInfo holds. Every getter fetches the preferences again, so it sees values
 * written since the last call. It answers its default when no application is registered or the key
 * is absent.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The values of the remote configuration (read by RemoteConfig), as last received and kept in the application's
 * shared preferences; no remote configuration service is reached here, so a value never received answers its default.
 */
public class ConfigStore {
    /**
     * The volatile field, together with the second null check inside the lock, yields one instance
     * even when threads race on first use.
     */
    private static volatile ConfigStore instance;
    private static final String FILE_NAME = StringDecoder.decode(StringDecoder2.fm(""));

    public static ConfigStore getInstance() {
        if (instance == null) {
            synchronized (ConfigStore.class) {
                if (instance == null) {
                    instance = new ConfigStore();
                }
            }
        }
        return instance;
    }

    /**
     * Null until AppInfo has an application, and each getter then falls back to its default.
     */
    private SharedPreferences getPreferences() {
        Application application = AppInfo.getApplication();
        return application == null ? null : application.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        SharedPreferences prefs = getPreferences();
        return prefs == null ? defaultValue : prefs.getString(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        SharedPreferences prefs = getPreferences();
        // A key stored under another type makes SharedPreferences throw ClassCastException rather
        // than return the default.
        return prefs == null ? defaultValue : prefs.getLong(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        SharedPreferences prefs = getPreferences();
        return prefs == null ? defaultValue : prefs.getInt(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences prefs = getPreferences();
        return prefs == null ? defaultValue : prefs.getBoolean(key, defaultValue);
    }
}

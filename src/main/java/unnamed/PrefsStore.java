/*
 * Lazily created singleton over a private preferences file of the application that AppInfo holds,
 * with typed getters and setters. Every call looks the preferences up again, so the store starts
 * working once an application is registered. Until then, getters return their defaults and setters
 * drop their values without notice.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own key-value store (install time, device id, ad-tracking choice, daily ad counts), kept in the shared
 * preferences of the application that AppInfo.init was given; without it, reads answer the defaults and writes are
 * not kept.
 */
public class PrefsStore {
    private static volatile PrefsStore instance;
    private static final String FILE_NAME = StringDecoder.decode(StringDecoder2.fm(""));

    /**
     * Double-checked locking on the volatile field creates a single instance even under concurrent
     * first calls.
     */
    public static PrefsStore getInstance() {
        if (instance == null) {
            synchronized (PrefsStore.class) {
                if (instance == null) {
                    instance = new PrefsStore();
                }
            }
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        Application application = AppInfo.getApplication();
        return application == null ? null : application.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public long getLong(String key, long defaultValue) {
        SharedPreferences prefs = getPreferences();
        return prefs == null ? defaultValue : prefs.getLong(key, defaultValue);
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, without
     * reporting a failure.
     */
    public void putLong(String key, long value) {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) prefs.edit().putLong(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        SharedPreferences prefs = getPreferences();
        return prefs == null ? defaultValue : prefs.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) prefs.edit().putString(key, value).apply();
    }

    /**
     * A value written here can only be read back as an int. Reading it with getLong, or any other
     * mismatch of types, throws ClassCastException.
     */
    public void putInt(String key, int value) {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) prefs.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences prefs = getPreferences();
        return prefs == null ? defaultValue : prefs.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) prefs.edit().putBoolean(key, value).apply();
    }
}

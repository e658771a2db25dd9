/*
 * Wraps one private SharedPreferences file with typed getters and putters. It also keeps two
 * flags, monitorEnabled and backgroundMode, in memory only; they start false for each new instance
 * and are never persisted. The preferences handle is static, opened lazily on first access and
 * shared by every instance. All writes go through apply().
 */
package com.caldazo.avengers.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;

public class PreferenceStore {
    /**
     * Static, so the first instance to call getPrefs opens the file and later instances reuse it
     * regardless of their own context.
     */
    private static SharedPreferences prefs;

    private Context appContext;
    private boolean monitorEnabled;
    private boolean backgroundMode;

    public PreferenceStore(Context appContext) {
        this.appContext = appContext;
    }

    private SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = appContext.getApplicationContext().getSharedPreferences("com.caldazo.marvel", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public Set<String> getStringSet(String key) {
        Set<String> set = new HashSet<>();
        // Below Honeycomb a fresh empty set is returned, and putStringSet ignores writes on those
        // versions.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? getPrefs().getStringSet(key, set) : set;
    }

    public void putInt(String key, int value) {
        // apply() updates the in-memory copy at once and writes to disk asynchronously.
        getPrefs().edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, Boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    public void putString(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public void putStringSet(String key, Set<String> value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getPrefs().edit().putStringSet(key, value).apply();
        }
    }

    public void setMonitorEnabled(boolean monitor) {
        // Held only in this instance's field; MarvelActivity updates it whenever the monitoring
        // rate changes.
        monitorEnabled = monitor;
    }

    public boolean getMonitorEnabled() {
        return monitorEnabled;
    }

    public int getInt(String key, int def) {
        return getPrefs().getInt(key, def);
    }

    public long getLong(String key, long def) {
        return getPrefs().getLong(key, def);
    }

    public Boolean getBoolean(String key, Boolean def) {
        return getPrefs().getBoolean(key, def);
    }

    public String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    public void setBackgroundMode(boolean mode) {
        backgroundMode = mode;
    }

    public boolean getBackgroundMode() {
        return backgroundMode;
    }

    public boolean isNotifyEnabled() {
        // Defaults to enabled when the key has never been written.
        return getBoolean("KEY_NOTIFY_SWITCH", true);
    }
}

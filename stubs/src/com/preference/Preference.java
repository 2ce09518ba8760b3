// Stand-in for the PowerPreference library's Preference file, which can't be had here: a thin
// wrapper that IS a SharedPreferences (delegates to the real one) plus the put/set/remove/clear
// helpers the app calls. Writes are committed at once; a null String value removes the key.
package com.preference;

import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class Preference implements SharedPreferences {
    private final SharedPreferences mPrefs;

    Preference(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    /** The stored String, or "" when the key is absent. */
    public String getString(String key) {
        return mPrefs.getString(key, "");
    }

    public boolean put(String key, String value) { return mPrefs.edit().putString(key, value).commit(); }
    public boolean put(String key, boolean value) { return mPrefs.edit().putBoolean(key, value).commit(); }

    public boolean set(String key, String value) { return put(key, value); }
    public boolean set(String key, boolean value) { return put(key, value); }

    public boolean setString(String key, String value) { return put(key, value); }

    public boolean remove(String key) { return mPrefs.edit().remove(key).commit(); }

    public boolean clear() { return mPrefs.edit().clear().commit(); }

    // SharedPreferences, delegated.
    @Override public Map<String, ?> getAll() { return mPrefs.getAll(); }
    @Override public String getString(String key, String defValue) { return mPrefs.getString(key, defValue); }
    @Override public Set<String> getStringSet(String key, Set<String> defValues) { return mPrefs.getStringSet(key, defValues); }
    @Override public int getInt(String key, int defValue) { return mPrefs.getInt(key, defValue); }
    @Override public long getLong(String key, long defValue) { return mPrefs.getLong(key, defValue); }
    @Override public float getFloat(String key, float defValue) { return mPrefs.getFloat(key, defValue); }
    @Override public boolean getBoolean(String key, boolean defValue) { return mPrefs.getBoolean(key, defValue); }
    @Override public boolean contains(String key) { return mPrefs.contains(key); }
    @Override public Editor edit() { return mPrefs.edit(); }
    @Override public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) { mPrefs.registerOnSharedPreferenceChangeListener(l); }
    @Override public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) { mPrefs.unregisterOnSharedPreferenceChangeListener(l); }
}

/*
 * Lazily created singleton that reads and writes long settings in the app's default
 * SharedPreferences. init must be called with a Context before getSetting or setSetting, since
 * both use the preferences object it stores.
 */
package com.ralvotec.heyletsapp.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * App settings kept in the default SharedPreferences file.
 */
public class PreferencesMan {

    private static PreferencesMan instance = null;

    private SharedPreferences mPreferences;

    public static PreferencesMan getInstance() {
        if (instance == null) {
            synchronized (PreferencesMan.class) {
                if (instance == null) {
                    instance = new PreferencesMan();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public long getSetting(String key, long defaultValue) {
        return mPreferences.getLong(key, defaultValue);
    }

    public void setSetting(String key, long value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getSetting already sees the new value.
        mPreferences.edit().putLong(key, value).apply();
    }
}

/*
 * Persists string, long and int values in one private SharedPreferences file through a lazily
 * created singleton shared by the whole process. Each write uses commit, so it is written
 * synchronously before the method returns, and each read falls back to null or zero when the key
 * is missing.
 */
package com.zalteza.zapr.basesdk.adsettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * This is a generic class for managing the base settings in shared preferences.
 */
public class BaseSettingsManagerPrefs {
    private SharedPreferences sharedPreferences;
    private static volatile BaseSettingsManagerPrefs mBaseSettingsManagerPrefs;
    private static Object mutex = new Object();

    /**
     * Double-checked locking on the volatile field creates the instance only once. Later calls
     * return that same instance even if they pass a different context or prefsName, so the first
     * caller decides which file is used.
     */
    public static BaseSettingsManagerPrefs getInstance(Context context, String prefsName) {
        if (mBaseSettingsManagerPrefs == null) {
            synchronized (mutex) {
                if (mBaseSettingsManagerPrefs == null) {
                    mBaseSettingsManagerPrefs = new BaseSettingsManagerPrefs(context, prefsName);
                }
            }
        }
        return mBaseSettingsManagerPrefs;
    }

    private BaseSettingsManagerPrefs(Context context, String prefsName) {
        sharedPreferences = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
    }

    /**
     * A null or empty key or value is ignored, so an existing entry can't be overwritten with an
     * empty string here.
     */
    public void saveData(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        prefsEditor.putString(key, value);
        prefsEditor.commit();
    }

    public void saveTTL(String key, long value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        prefsEditor.putLong(key, value);
        prefsEditor.commit();
    }

    public String getData(String key) {
        return sharedPreferences != null ? sharedPreferences.getString(key,
                null) : null;
    }

    /**
     * Returns 0L for a missing key, so a caller can't tell an absent TTL from a stored zero.
     */
    public long getTTL(String key) {
        return sharedPreferences != null ? sharedPreferences.getLong(key,
                0L) :
                0L;
    }

    public int getRequestFailedCount(String key) {
        return sharedPreferences != null ? sharedPreferences.getInt(key,
                0) :
                0;
    }

    public void setRequestFailedCount(String key, int value) {
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        prefsEditor.putInt(key, value);
        prefsEditor.commit();
    }
}

/*
 * Writes string values into a private SharedPreferences file named at construction.
 */
package com.greedygame.android.commons;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefHelper {

    private final SharedPreferences preferences;

    public SharedPrefHelper(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void add(String key, String value) {
        // apply() changes the in-memory values at once and writes them to disk in the background,
        // returning no result.
        preferences.edit().putString(key, value).apply();
    }
}

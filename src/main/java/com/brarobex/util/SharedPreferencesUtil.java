/*
 * Reads and writes single string and int values in the app's default SharedPreferences, looking it
 * up from the context on each call. Writes use apply, so they change the in-memory copy at once
 * and reach disk in the background.
 */
package com.brarobex.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Values kept in the app's default shared preferences.
 */
public class SharedPreferencesUtil {

    public static String getString(Context context, String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        // Throws ClassCastException when the key holds a value of another type, such as one stored
        // with saveString.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
    }

    public static void saveInt(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }
}

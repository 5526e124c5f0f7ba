/*
 * Wraps the app's default SharedPreferences in static getters and setters for String and boolean
 * values. Each call fetches the preferences again from the given Context, and each put writes its
 * value at once.
 */
package com.online.translator.common.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's values in its default SharedPreferences.
 */
public final class EPPreferences {

    private EPPreferences() {

    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String get(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static boolean get(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void put(Context context, String key, String value) {
        // commit() writes synchronously, so a read right after this call sees the value. Its
        // boolean result is dropped.
        prefs(context).edit().putString(key, value).commit();
    }

    public static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

}

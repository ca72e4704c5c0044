/*
 * Static getters and setters over one private preferences file, which each call fetches again from
 * the application context.
 */
package com.eltero.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value settings kept in the application's SharedPreferences; the context comes from AbsApp.
 */
public class AppConfig {
    private static final String NAME = "AppConfig";

    private static SharedPreferences getPreferences() {
        return AbsApp.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void commitString(String key, String value) {
        // commit writes synchronously, so the calling thread waits until the change is saved.
        getPreferences().edit().putString(key, value).commit();
    }

    public static String getString(String key) {
        // Returns null for a missing key; getBoolean without a default returns false.
        return getPreferences().getString(key, null);
    }

    public static void commitBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }
}

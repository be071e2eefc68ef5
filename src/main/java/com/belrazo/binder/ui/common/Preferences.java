/*
 * Static getters and setters over one private preferences file, looked up afresh through the app
 * context on every call. Writes go through apply(), so a read right after a put sees the new value
 * while the disk write finishes in the background.
 */
package com.belrazo.binder.ui.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrazo.binder.ui.app.AppContext;

/**
 * The app's own key-value settings, kept in one SharedPreferences file.
 */
public class Preferences {
    private static final String NAME = "binder_preferences";

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * After removal, getBoolean and getString hand back the caller's default again for that key.
     */
    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}

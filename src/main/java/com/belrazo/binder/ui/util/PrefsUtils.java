/*
 * Keeps small values in one private preferences file. get picks the typed getter from the
 * default's runtime type, and put picks the typed setter from the value's type, so a value must be
 * read back with a default of the type it was written as.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept on the device between runs, in the app's own preferences file.
 */
public class PrefsUtils {
    private static final String FILE = "binder_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** The stored value of the default's type, or the default when none is stored. */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences p = prefs(context);
        // The checks run from Integer to Float, and a null or String default falls through to
        // getString.
        if (defaultValue instanceof Integer) return p.getInt(key, (Integer) defaultValue);
        if (defaultValue instanceof Long) return p.getLong(key, (Long) defaultValue);
        if (defaultValue instanceof Boolean) return p.getBoolean(key, (Boolean) defaultValue);
        if (defaultValue instanceof Float) return p.getFloat(key, (Float) defaultValue);
        return p.getString(key, (String) defaultValue);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor e = prefs(context).edit();
        // Values of any other type are written as their String.valueOf text, so a Double can come
        // back only through a String default.
        if (value instanceof Integer) e.putInt(key, (Integer) value);
        else if (value instanceof Long) e.putLong(key, (Long) value);
        else if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else if (value instanceof Float) e.putFloat(key, (Float) value);
        else e.putString(key, value == null ? null : String.valueOf(value));
        // apply updates the in-memory copy at once and writes it to disk later.
        e.apply();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}

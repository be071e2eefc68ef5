package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrazo.binder.ui.app.AppContext;

/**
 * The sign data that the device keeps per org (preferences "sign_data", one key per org id).
 */
public class SignUtils {
    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("sign_data", Context.MODE_PRIVATE);
    }

    public static void clear(String orgId) {
        prefs().edit().remove(orgId).apply();
    }

    public static void clearAll() {
        prefs().edit().clear().apply();
    }
}

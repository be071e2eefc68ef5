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

    /** A to-do was copied from one binder to another. */
    public static void onCopied(com.belrazo.binder.model.entity.UserBinder from, com.belrazo.binder.model.entity.UserBinder to,
                                com.belrazo.binder.model.entity.BinderTodo todo) {
        com.belrazo.util.Log.i("SignUtils", "copied {} from {} to {}", todo == null ? null : todo.getId(),
                from == null ? null : from.getObjectId(), to == null ? null : to.getObjectId());
    }

    /** A to-do was moved (copied, then the original deleted) from one binder to another. */
    public static void onMoved(com.belrazo.binder.model.entity.UserBinder from, com.belrazo.binder.model.entity.UserBinder to,
                               com.belrazo.binder.model.entity.BinderTodo todo) {
        com.belrazo.util.Log.i("SignUtils", "moved {} from {} to {}", todo == null ? null : todo.getId(),
                from == null ? null : from.getObjectId(), to == null ? null : to.getObjectId());
    }
}

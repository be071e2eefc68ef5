package com.belrazo.mepwl.support;

import android.content.Context;

import com.belrazo.binder.ui.util.PrefsUtils;

/**
 * The device's own push registration, kept while no account is logged in (a logged-in account
 * registers push for itself, and this one is dropped then). It is pending until registered.
 */
public class PushStateHelper {
    private static final String KEY_REGISTERED = "logged_out_push_registered";

    public static boolean isPushRegistered(Context context) {
        return (Boolean) PrefsUtils.get(context, KEY_REGISTERED, false);
    }

    public static boolean isPushPending(Context context) {
        return !isPushRegistered(context);
    }

    public static void registerPush(Context context) {
        PrefsUtils.put(context, KEY_REGISTERED, true);
    }

    public static void unregisterPush(Context context) {
        PrefsUtils.put(context, KEY_REGISTERED, false);
    }
}

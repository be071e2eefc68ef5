package com.belrazo.mepsdk.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.SessionManager;

/**
 * Keeps the signed-in user's time zone in step with the device's.
 */
public class TimeZoneHelper {
    /**
     * Hands back the device's time zone when the user's stored one differs from it (so that the
     * caller stores it), or null when they agree or no one is signed in.
     */
    public static void updateTimeZone(String deviceTimeZone, Callback<String> callback) {
        Member user = SessionManager.getInstance().getCurrentUser();
        if (user == null || TextUtils.equals(user.getString("timezone"), deviceTimeZone)) {
            callback.onCompleted(null);
        } else {
            callback.onCompleted(deviceTimeZone);
        }
    }
}

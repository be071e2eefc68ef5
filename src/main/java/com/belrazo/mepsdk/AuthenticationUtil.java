package com.belrazo.mepsdk;

import android.content.Context;

import com.belrazo.binder.ui.util.PrefsUtils;

/**
 * What the last link saved on the device: the server's domains and the email or phone number the
 * account was linked with. A link with another address unlinks first and clears these.
 */
class AuthenticationUtil {
    private static final String BASE_DOMAIN = "auth_base_domain";
    private static final String HTTPS_DOMAIN = "auth_https_domain";
    private static final String WSS_DOMAIN = "auth_wss_domain";
    private static final String EMAIL = "auth_email";
    private static final String PHONE_NUMBER = "auth_phone_number";

    static void saveDomains(Context context, String baseDomain, String httpsDomain, String wssDomain) {
        PrefsUtils.put(context, BASE_DOMAIN, baseDomain);
        PrefsUtils.put(context, HTTPS_DOMAIN, httpsDomain);
        PrefsUtils.put(context, WSS_DOMAIN, wssDomain);
    }

    static void saveEmail(Context context, String email) {
        PrefsUtils.put(context, EMAIL, email);
    }

    static void savePhoneNumber(Context context, String phoneNumber) {
        PrefsUtils.put(context, PHONE_NUMBER, phoneNumber);
    }

    /** The email of the last link, or null. */
    static String getEmail(Context context) {
        return (String) PrefsUtils.get(context, EMAIL, null);
    }

    /** The phone number of the last link, or null. */
    static String getPhoneNumber(Context context) {
        return (String) PrefsUtils.get(context, PHONE_NUMBER, null);
    }

    static void clear(Context context) {
        for (String key : new String[]{BASE_DOMAIN, HTTPS_DOMAIN, WSS_DOMAIN, EMAIL, PHONE_NUMBER}) {
            PrefsUtils.put(context, key, null);
        }
    }
}

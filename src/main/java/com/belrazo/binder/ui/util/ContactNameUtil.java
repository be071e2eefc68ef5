package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Contact details as the user reads them.
 */
public class ContactNameUtil {

    /** A phone number in international form ("+1 555-0100"); as given when it can't be read. */
    public static String formatPhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone)) return phone;
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            return util.format(util.parse(phone, null), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (NumberParseException e) {
            return phone;
        }
    }
}

package com.belrazo.binder.ui.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Day keys of the meet list: one key a local calendar day.
 */
public class DateUtils {
    private static final String DAY_KEY = "yyyyMMdd";

    public static String formatDateKey(long timeMillis) {
        return new SimpleDateFormat(DAY_KEY, Locale.US).format(new Date(timeMillis));
    }

    /** The start of the key's day; null for a key that is no day. */
    public static Date parseDateKey(String key) {
        try {
            return new SimpleDateFormat(DAY_KEY, Locale.US).parse(key);
        } catch (ParseException e) {
            return null;
        }
    }
}

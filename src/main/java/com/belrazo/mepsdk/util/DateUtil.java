package com.belrazo.mepsdk.util;

import java.text.DateFormat;
import java.util.Date;

/**
 * Dates as the user reads them.
 */
public class DateUtil {

    /** The day of a time in milliseconds, in the device's locale (e.g. "Dec 16, 2026"). */
    public static String formatDate(long timeMillis) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(timeMillis));
    }
}

package com.belrazo.binder.ui.util;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates as the user reads them.
 */
public class DateUtil {

    /** The day of a time in milliseconds, in the device's locale (e.g. "Dec 16, 2026"). */
    public static String formatDate(long timeMillis) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(timeMillis));
    }

    /** When a thing was made, as a list or detail reads it: the time of day for today's (e.g. "3:30 PM"), else the day. */
    public static String formatTime(long timeMillis) {
        return isToday(timeMillis) ? formatTimeOfDay(timeMillis) : formatDate(timeMillis);
    }

    /** The time of day of a time in milliseconds, in the device's locale (e.g. "3:30 PM"). */
    public static String formatTimeOfDay(long timeMillis) {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(timeMillis));
    }

    /** True when both times fall on the same day of the device's calendar. */
    public static boolean isSameDay(long timeMillis1, long timeMillis2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(timeMillis1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(timeMillis2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isToday(long timeMillis) {
        return isSameDay(timeMillis, System.currentTimeMillis());
    }

    public static boolean isYesterday(long timeMillis) {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        return isSameDay(timeMillis, yesterday.getTimeInMillis());
    }

    /** True when the time has passed. */
    public static boolean isPastDate(long timeMillis) {
        return timeMillis < System.currentTimeMillis();
    }

    /** True when the time is due within the next day, or already passed. */
    public static boolean isUpcoming(long timeMillis) {
        return timeMillis < System.currentTimeMillis() + android.text.format.DateUtils.DAY_IN_MILLIS;
    }

    /** The day and the time of day of a time in milliseconds (e.g. "Dec 16, 2026 3:30 PM"). */
    public static String formatDateTime(long timeMillis) {
        return formatDate(timeMillis) + " " + formatTimeOfDay(timeMillis);
    }
}

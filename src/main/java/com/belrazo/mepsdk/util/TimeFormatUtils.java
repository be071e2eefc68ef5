package com.belrazo.mepsdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.belrazo.mepsdk.calendar.TimeZoneHolder;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * A meet's times in its own time zone, which may differ from the device's.
 */
public class TimeFormatUtils {

    public static String getDefaultTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    /** The id when it names a known zone, else null. */
    public static String resolveTimeZoneId(String timeZoneId) {
        if (TextUtils.isEmpty(timeZoneId) || !Arrays.asList(TimeZone.getAvailableIDs()).contains(timeZoneId)) {
            return null;
        }
        return timeZoneId;
    }

    /** The zone of the id, the device's zone when the id names none. */
    public static TimeZoneHolder getTimeZoneHolder(String timeZoneId) {
        String id = resolveTimeZoneId(timeZoneId);
        return new TimeZoneHolder(id != null ? id : getDefaultTimeZoneId());
    }

    /** The day and time of day of the time, read in the meet's zone (e.g. "Dec 16, 2026 3:30 PM"). */
    public static String formatDateTime(Context context, long time, TimeZone deviceZone, TimeZone meetZone) {
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        format.setTimeZone(meetZone != null ? meetZone : deviceZone);
        return format.format(time);
    }

    /** The day of the time, read in the meet's zone (e.g. "Dec 16, 2026"). */
    public static String formatDate(Context context, long time, TimeZone deviceZone, TimeZone meetZone) {
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        format.setTimeZone(meetZone != null ? meetZone : deviceZone);
        return format.format(time);
    }

    /** Whether the time falls on the same calendar day in the old zone as in the new one. */
    public static boolean isSameDate(Context context, long time, TimeZone deviceZone, TimeZone oldZone, TimeZone newZone) {
        Calendar before = Calendar.getInstance(oldZone != null ? oldZone : deviceZone);
        before.setTimeInMillis(time);
        Calendar after = Calendar.getInstance(newZone != null ? newZone : deviceZone);
        after.setTimeInMillis(time);
        return before.get(Calendar.YEAR) == after.get(Calendar.YEAR)
                && before.get(Calendar.DAY_OF_YEAR) == after.get(Calendar.DAY_OF_YEAR);
    }
}

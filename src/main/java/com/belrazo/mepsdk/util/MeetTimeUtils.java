package com.belrazo.mepsdk.util;

import android.content.res.Resources;

import com.belrazo.mepsdk.R;

import java.util.Date;

/** Meet times as the schedule and edit screens offer them. */
public class MeetTimeUtils {
    /** The pickers' step, five minutes. */
    private static final long STEP = 5 * 60 * 1000L;

    /** The time rounded up to the next five-minute mark (a time on a mark stays). */
    public static Date roundUpTime(Date time) {
        long millis = (time.getTime() / 1000) * 1000;
        return new Date(((millis + STEP - 1) / STEP) * STEP);
    }

    /** A reminder offset in milliseconds as words: none (-1), at the start (0), or "15 minutes before". */
    public static String formatRemindMeOffset(Resources res, long offset) {
        if (offset < 0) {
            return res.getString(R.string.None);
        }
        if (offset == 0) {
            return res.getString(R.string.At_time_of_meeting);
        }
        return res.getString(R.string.x_before, TimeFormatter.formatDuration(res, offset));
    }
}

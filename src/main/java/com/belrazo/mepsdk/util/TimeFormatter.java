package com.belrazo.mepsdk.util;

import android.content.res.Resources;

import com.belrazo.mepsdk.R;

/** Time texts for the meet screens. */
public class TimeFormatter {

    /** A duration in milliseconds as words, in its largest whole unit: "1 day", "2 hours", "15 minutes". */
    public static String formatDuration(Resources res, long millis) {
        long minutes = millis / 60000L;
        if (minutes > 0 && minutes % (24 * 60) == 0) {
            int days = (int) (minutes / (24 * 60));
            return res.getQuantityString(R.plurals.x_days, days, days);
        }
        if (minutes > 0 && minutes % 60 == 0) {
            int hours = (int) (minutes / 60);
            return res.getQuantityString(R.plurals.x_hours, hours, hours);
        }
        return res.getQuantityString(R.plurals.x_minutes, (int) minutes, (int) minutes);
    }
}

package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;

/**
 * Small screen and theme helpers.
 */
public class UiUtils {

    /**
     * True when the context's configuration is in night (dark) mode.
     */
    public static boolean isDarkMode(Context context) {
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * True on a large screen (sw600dp and up).
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * The screen's width and height in pixels.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * The DateUtils flag for the user's 12/24-hour clock setting.
     */
    public static int getDateFlags(Context context) {
        return DateFormat.is24HourFormat(context) ? DateUtils.FORMAT_24HOUR : DateUtils.FORMAT_12HOUR;
    }
}

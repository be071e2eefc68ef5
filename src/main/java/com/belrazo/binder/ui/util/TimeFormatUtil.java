package com.belrazo.binder.ui.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The current time as it goes into the names of new files (a whiteboard's title).
 */
public class TimeFormatUtil {

    public static String formatTimestamp(Context context) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }
}

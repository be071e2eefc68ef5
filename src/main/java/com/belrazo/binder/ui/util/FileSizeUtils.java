/*
 * Turns a byte count into a short size with a 1024-based unit and at most one decimal place.
 */
package com.belrazo.binder.ui.util;

import java.util.Locale;

/** File sizes for display. */
public class FileSizeUtils {

    /** 512 -> "512 B", 1536 -> "1.5 KB", 104857600 -> "100 MB". */
    public static String format(long bytes) {
        if (bytes < 1024) return bytes + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        // Divides by 1024 per step and stops at TB; for example, 1536 gives 1.5 after one step,
        // which is unit 0, KB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Whole values drop the decimal: 1048576 comes to exactly 1.0 and prints "1 MB".
        String number = value == Math.floor(value) ? String.valueOf((long) value) : String.format(Locale.US, "%.1f", value);
        return number + " " + units[unit];
    }
}

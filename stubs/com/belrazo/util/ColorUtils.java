// Stand-in for the maker's com.belrazo.util.ColorUtils (not obtainable): colour parsing.
package com.belrazo.util;

import android.graphics.Color;
import android.text.TextUtils;

public final class ColorUtils {
    private ColorUtils() {
    }

    /** Parses "#RRGGBB" or "#AARRGGBB"; an empty or malformed value gives defaultColor. */
    public static int parseColor(String color, int defaultColor) {
        if (TextUtils.isEmpty(color)) return defaultColor;
        try {
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }
}

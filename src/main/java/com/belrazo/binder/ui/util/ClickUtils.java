package com.belrazo.binder.ui.util;

import android.os.SystemClock;

/**
 * Guards against a second tap that comes before the screen that the first opened.
 */
public class ClickUtils {
    private static final long MIN_CLICK_INTERVAL = 500;
    private static long lastClickTime;

    /** True when this click follows the last one within half a second. */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }
}

package com.belrazo.binder.ui.util;

import android.content.Context;

/**
 * Helpers for showing fragments and sizing their views.
 */
public class FragmentLauncher {

    /**
     * Converts dp to whole pixels for the context's display, rounding to the nearest pixel.
     */
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}

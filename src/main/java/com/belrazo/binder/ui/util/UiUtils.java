package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.res.Configuration;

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
}

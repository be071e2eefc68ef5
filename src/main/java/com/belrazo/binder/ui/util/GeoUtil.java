/*
 * Titles a shared location by its latitude and longitude.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;

import com.belrazo.binder.core.media.MediaResult;

import java.util.Locale;

/**
 * Names a shared location by its coordinates.
 */
public class GeoUtil {

    public static String getLocationTitle(MediaResult.Item location, Context context) {
        // Locale.US keeps a dot as decimal separator, whatever the device locale.
        return String.format(Locale.US, "%.5f, %.5f", location.latitude, location.longitude);
    }
}

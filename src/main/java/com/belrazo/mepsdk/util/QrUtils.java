package com.belrazo.mepsdk.util;

import android.net.Uri;

import com.belrazo.mepsdk.SdkSession;

/**
 * What a user's QR code holds.
 */
public final class QrUtils {
    private QrUtils() {
    }

    /**
     * The portal's join link with the user's QR token (/groupjoin?token=...), which opens the
     * user's card; isM0App changes nothing in it.
     */
    public static String createQrPayload(String qrToken, boolean isM0App) {
        return new Uri.Builder().scheme("https").authority(SdkSession.getBaseDomain())
                .path("groupjoin").appendQueryParameter("token", qrToken).build().toString();
    }
}

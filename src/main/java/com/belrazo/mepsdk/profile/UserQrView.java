package com.belrazo.mepsdk.profile;

import android.graphics.Bitmap;

/**
 * Shows the signed-in user's QR code, or why it cannot be shown.
 */
interface UserQrView {
    void displayQrCode(Bitmap qrCode);

    /** The QR scanner module could not be installed. */
    void showInstallError();

    void showLoadError();
}

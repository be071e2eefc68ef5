package com.belrazo.mepsdk.profile;

/**
 * The signed-in user's QR code: the presenter of the screen that shows it.
 */
interface UserQrContract {
    boolean canShareQr();

    void attach(UserQrView view);

    void detach();

    void cleanup();

    String getUserName();

    String getUserId();
}

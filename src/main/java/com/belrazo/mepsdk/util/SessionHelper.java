/*
 * Ends the signed-in user's session by handing the callback straight to SdkSession.logout.
 */
package com.belrazo.mepsdk.util;

import com.belrazo.mepsdk.SdkSession;
import com.belrazo.sdk.common.ApiCallback;

/**
 * Ends the signed-in user's session.
 */
public class SessionHelper {
    public static void logout(ApiCallback<Void> callback) {
        SdkSession.logout(callback);
    }
}

package com.belrazo.binder.sdk;

import android.os.Bundle;

/**
 * Callbacks that an app embedding the meet screens registers, to take over their actions.
 */
public class SdkCallbacks {

    /** Takes over the participant list's Invite again. */
    public interface ReinviteListener {
        void reinvite(String meetId, String meetUrl, Bundle options);
    }

    private static ReinviteListener reinviteListener;

    public static ReinviteListener getReinviteListener() {
        return reinviteListener;
    }

    public static void setReinviteListener(ReinviteListener listener) {
        reinviteListener = listener;
    }
}

package com.belrazo.mepsdk.util;

/**
 * Feature settings that limit the screens.
 */
public class FeatureUtils {
    /** Invites are restricted: the org blocks its users from inviting clients. */
    public static boolean isInviteRestricted() {
        return InviteUtils.isClientInviteBlocked();
    }
}

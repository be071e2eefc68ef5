package com.belrazo.binder.sdk;

import com.belrazo.binder.framework.config.ConfigManager;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.mepsdk.MepFeatures;
import com.belrazo.mepsdk.R;

/**
 * What the meet screens offer: the org's switches, and the app's own settings (res/values bools).
 */
public class SdkFeatures {

    public static boolean isInviteEnabled() {
        return MepFeatures.isInviteEnabled();
    }

    /** Invites stay offered even in a meet that counts as a premium feature. */
    public static boolean isInviteAlwaysAllowed() {
        return ConfigManager.getInstance().getBoolean(R.bool.meet_invite_always_allowed);
    }

    public static boolean isVoipEnabled() {
        return FeatureConfig.isVoipEnabled();
    }

    public static boolean isTelephonyEnabled() {
        return ConfigManager.getInstance().getBoolean(R.bool.enable_telephony);
    }

    public static boolean isHostUnmuteAllowed() {
        return ConfigManager.getInstance().getBoolean(R.bool.meet_host_unmute_allowed);
    }

    public static boolean isPresenterUnmuteAllowed() {
        return ConfigManager.getInstance().getBoolean(R.bool.meet_presenter_unmute_allowed);
    }

    public static boolean isSelfUnmuteAllowed() {
        return ConfigManager.getInstance().getBoolean(R.bool.meet_self_unmute_allowed);
    }
}

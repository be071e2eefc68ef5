package com.belrazo.mepsdk;

import com.belrazo.core.BelrazoCore;

/**
 * The features of the app that the signed-in user's org turns on or off.
 */
public class FeatureConfig {

    /** Whether users' presence is shown (the org's "Enable_Presence_Status"). */
    public static boolean isPresenceAdded() {
        return BelrazoCore.getInstance().getOrgManager().getOrg().isPresenceStatusEnabled();
    }

    /**
     * Whether presence has a tab of its own, where avatars then leave it out. The app's tabs
     * (TabsProvider) hold none.
     */
    public static boolean isPresenceTabAdded() {
        return false;
    }

    /** Whether the org lets its users join audio over VoIP (the org's "Enable_Call"). */
    public static boolean isVoipEnabled() {
        return BelrazoCore.getInstance().getOrgManager().getOrg().isCallEnabled();
    }

    /** Whether screen sharing is allowed in a meet unless the meet says otherwise (the org's "Show_Meet_Share_Screen"). */
    public static boolean isEnabledByDefault() {
        return BelrazoCore.getInstance().getOrgManager().getOrg().isShowMeetShareScreen();
    }

    /** Whether a binder's owner may hand it to another member (the org's "Enable_Make_Owner"). */
    public static boolean isMakeOwnerEnabled() {
        return BelrazoCore.getInstance().getOrgManager().getOrg().isMakeOwnerEnabled();
    }

    /** Whether the app runs as a meet app, whose timeline leaves out inactive chats (the build's "enable_meet_mode"). */
    public static boolean isMeetModeEnabled() {
        return com.belrazo.binder.ui.app.AppContext.getContext().getResources().getBoolean(R.bool.enable_meet_mode);
    }
}

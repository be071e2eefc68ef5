package com.belrazo.mepsdk;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.interactor.SessionManager;

/**
 * The signed-in user's org settings that turn features of the app on or off.
 */
public class FeatureConfig {

    /** Whether users' presence is shown at all (on avatars and profiles). */
    public static boolean isPresenceAdded() {
        return isOrgSettingOn("enable_presence");
    }

    /** Whether presence has a tab of its own; avatars then show no presence indicator. */
    public static boolean isPresenceTabAdded() {
        return isOrgSettingOn("enable_presence_tab");
    }

    private static boolean isOrgSettingOn(String key) {
        String orgId = SessionManager.getInstance().getOrgId();
        return orgId != null && Boolean.parseBoolean(SdkFactory.getClient().getConfig(orgId, null, key));
    }
}

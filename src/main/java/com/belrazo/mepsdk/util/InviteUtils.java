package com.belrazo.mepsdk.util;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.interactor.SessionManager;

/**
 * Rules for inviting people.
 */
public class InviteUtils {
    /** The org blocks its users from inviting clients ("block_client_invite"). */
    public static boolean isClientInviteBlocked() {
        String orgId = SessionManager.getInstance().getOrgId();
        return orgId != null && "true".equals(SdkFactory.getClient().getConfig(orgId, null, "block_client_invite"));
    }
}

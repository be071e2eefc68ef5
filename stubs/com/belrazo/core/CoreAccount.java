// Stand-in for the maker's com.belrazo.core.CoreAccount (not obtainable): the signed-in user's
// account as the core reads it from the backend.
package com.belrazo.core;

import com.belrazo.isdk.SdkClient;

public class CoreAccount {

    public boolean isLoggedIn() {
        return SdkClient.getInstance().getUserObjectId() != null;
    }

    /** The signed-in user; null when no one is signed in. */
    public BelrazoCore.User getUser() {
        return BelrazoCore.getInstance().getUserManager().getCurrentUser();
    }

    /** Whether the user may add people to binders: signed in, and the org has not turned invites off. */
    public boolean canInviteMembers() {
        SdkClient client = SdkClient.getInstance();
        String userId = client.getUserObjectId();
        if (userId == null) return false;
        String orgId = client.getValue(userId, null, "org_id");
        return orgId == null || !"false".equals(client.getConfig(orgId, null, "invite_enabled"));
    }

    public UserPermissions getPermissions() {
        return new UserPermissions();
    }
}

// Stand-in for the maker's com.belrazo.core.SessionConfig (not obtainable): the feature switches
// of the signed-in user's org (to-do, copy, share), read from the org's record in the backend; a
// switch is on unless the org sets it to false.
package com.belrazo.core;

import com.belrazo.isdk.SdkClient;

public class SessionConfig {

    public boolean isTodoEnabled() {
        return isOn("todo_enabled");
    }

    public boolean isCopyEnabled() {
        return isOn("copy_enabled");
    }

    public boolean isShareEnabled() {
        return isOn("share_enabled");
    }

    private boolean isOn(String key) {
        SdkClient client = SdkClient.getInstance();
        String userId = client.getUserObjectId();
        String orgId = userId == null ? null : client.getValue(userId, null, "org_id");
        return orgId == null || !"false".equals(client.getConfig(orgId, null, key));
    }

    /** The org has turned off inviting users. */
    public boolean isInviteDisabled() {
        return "true".equals(CoreSession.orgValue("invite_disabled"));
    }

    /** Invites open the invitation screen rather than the older send-invitation screen. */
    public boolean isNewInviteFlowEnabled() {
        return "true".equals(CoreSession.orgValue("new_invite_flow"));
    }

    public boolean isNewClientInviteFlowEnabled() {
        return "true".equals(CoreSession.orgValue("new_client_invite_flow"));
    }

    /** The org's session timeout in seconds; 0 when it sets none. */
    public long getSessionTimeout() {
        SdkClient client = SdkClient.getInstance();
        String userId = client.getUserObjectId();
        String orgId = userId == null ? null : client.getValue(userId, null, "org_id");
        return orgId == null ? 0 : new com.belrazo.binder.model.entity.OrgEntity(client, orgId).getSessionTimeout();
    }

    /** Links in messages get a preview. */
    public boolean isLinkPreviewEnabled() {
        return isOn("link_preview_enabled");
    }
}

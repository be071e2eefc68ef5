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
}

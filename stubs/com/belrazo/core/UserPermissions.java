// Stand-in for the maker's com.belrazo.core.UserPermissions (not obtainable): what the signed-in
// user may do, from the user's record in the backend.
package com.belrazo.core;

import com.belrazo.isdk.SdkClient;

public class UserPermissions {

    /** Staff may add contacts; the org's clients may not. */
    public boolean canAddContacts() {
        SdkClient client = SdkClient.getInstance();
        String userId = client.getUserObjectId();
        return userId != null && !"100".equals(client.getValue(userId, null, "user_type"));
    }

    public boolean canInvite() {
        return new CoreAccount().canInviteMembers();
    }

    /** Signed in, and the user's record does not take annotating away. */
    public boolean canAnnotate() {
        SdkClient client = SdkClient.getInstance();
        String userId = client.getUserObjectId();
        return userId != null && !"false".equals(client.getValue(userId, null, "can_annotate"));
    }
}

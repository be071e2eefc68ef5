// Stand-in for the maker's com.belrazo.core.RelationManager (not obtainable): the signed-in user's
// relations (a client and the staff member assigned to them), read from the backend.
package com.belrazo.core;

import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.GroupMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.SdkClient;

public class RelationManager {

    /** The staff member assigned to the relation that a relation binder serves; null when none. */
    public Assignee getAssignee(UserBinder binder) {
        SdkClient client = SdkClient.getInstance();
        String userId = binder == null ? null : client.getValue(binder.getBoardId(), null, "assignee_user_id");
        String orgId = userId == null ? null : client.getValue(userId, null, "org_id");
        return orgId == null ? null : new GroupMember(orgId, userId);
    }
}

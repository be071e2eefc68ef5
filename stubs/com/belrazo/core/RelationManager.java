// Stand-in for the maker's com.belrazo.core.RelationManager (not obtainable): the signed-in user's
// relations (a client and the staff member assigned to them, or a user of the org on the other
// side of the internal/client line), read from the backend.
package com.belrazo.core;

import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.GroupMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.isdk.SdkClient;

public class RelationManager {

    /** The staff member assigned to the relation that a relation binder serves; null when none. */
    public Assignee getAssignee(UserBinder binder) {
        SdkClient client = SdkClient.getInstance();
        String userId = binder == null ? null : client.getValue(binder.getBoardId(), null, "assignee_user_id");
        String orgId = userId == null ? null : client.getValue(userId, null, "org_id");
        return orgId == null ? null : new GroupMember(orgId, userId);
    }

    /** Told of the relations made and ended. */
    public interface RelationListener {
        void onRelationAdded(UserRelation relation);

        void onRelationDeleted(UserRelation relation);
    }

    private static final java.util.Map<String, java.util.List<RelationListener>> relationListeners = new java.util.HashMap<>();

    /**
     * The signed-in user's relation with the user: a user of the same org on the other side of
     * the internal/client line; null for anyone else.
     */
    public UserRelation getRelation(String userId) {
        SdkClient client = SdkClient.getInstance();
        String me = client.getUserObjectId();
        String orgId = me == null || userId == null ? null : client.getValue(me, null, "org_id");
        if (orgId == null || !orgId.equals(client.getValue(userId, null, "org_id"))) return null;
        if (isClient(client, me) == isClient(client, userId)) return null;
        UserRelation relation = new UserRelation();
        relation.setObjectId(userId);
        relation.setId(userId);
        return relation;
    }

    private static boolean isClient(SdkClient client, String userId) {
        return "100".equals(client.getValue(userId, null, "user_type"));
    }

    /** The binder of the relation: the 1:1 binder of the two users; null when none. */
    public UserBinder getRelatedBinder(UserRelation relation) {
        return BelrazoCore.getInstance().getBoardManager().getDirectBinder(relation.getUserId());
    }

    public void addRelationListener(UserRelation relation, RelationListener listener) {
        java.util.List<RelationListener> list = relationListeners.get(relation.getUserId());
        if (list == null) relationListeners.put(relation.getUserId(), list = new java.util.ArrayList<>());
        list.add(listener);
    }

    public void removeRelationListener(UserRelation relation, RelationListener listener) {
        java.util.List<RelationListener> list = relationListeners.get(relation.getUserId());
        if (list != null) list.remove(listener);
    }
}

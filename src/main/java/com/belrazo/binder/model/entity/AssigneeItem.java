package com.belrazo.binder.model.entity;

/**
 * A person kept in the signed-in user's contact store (a contact or a collaborator), read from
 * the user's record through the org that holds it.
 */
public class AssigneeItem extends GroupMember {

    public AssigneeItem() {
        super();
    }

    public AssigneeItem(String orgId, String userId) {
        super(orgId, userId);
    }
}

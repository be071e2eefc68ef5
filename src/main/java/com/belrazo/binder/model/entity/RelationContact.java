package com.belrazo.binder.model.entity;

/**
 * One of the signed-in user's relations: a person on the other side of the internal/client line
 * (a client of an internal user, or the staff that a client works with), read from the user's
 * record.
 */
public class RelationContact extends GroupMember {

    public RelationContact() {
        super();
    }

    public RelationContact(String orgId, String userId) {
        super(orgId, userId);
    }
}

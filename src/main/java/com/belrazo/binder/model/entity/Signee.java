package com.belrazo.binder.model.entity;

/**
 * Someone asked to sign a signature file: item mId of the binder object.
 */
public class Signee extends Entity {

    /** The person asked to sign, read through this signee item. */
    public Assignee getAssignee() {
        Assignee assignee = new Assignee();
        assignee.setObjectId(mObjectId);
        assignee.setId(mId);
        return assignee;
    }

    /** How many of the file's signature fields this signee has signed. */
    public int getSignedCount() {
        return getInt("signed_count");
    }
}

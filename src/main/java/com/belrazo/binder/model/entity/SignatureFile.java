package com.belrazo.binder.model.entity;

import android.text.TextUtils;

/**
 * A file sent out for signature: item mId of the binder object.
 */
public class SignatureFile extends File2 {

    /** The file's number within its binder. */
    public long getFileId() {
        return getLong("sequence");
    }

    public boolean isCompleted() {
        return getSignStatus() == 30;
    }

    public boolean isDeclined() {
        return getSignStatus() == 40;
    }

    public int getSignStatus() {
        return getInt("sign_status");
    }

    /** The member who signed last, or null. */
    public Actor getSigner() {
        String id = getString("signer");
        if (TextUtils.isEmpty(id)) return null;
        Actor actor = new Actor();
        actor.setObjectId(mObjectId);
        actor.setId(id);
        return actor;
    }

    /** When the file last changed: for a completed file, when it was completed. */
    public long getUpdatedTime() {
        long updated = getLong("updated_time");
        return updated != 0 ? updated : getCreatedTime();
    }

    /** The member who sent the file out for signature, or null. */
    public Member getOwner() {
        return getCreator();
    }

    /** Whether the signees sign one after the other, in their order. */
    public boolean isSequential() {
        return getBoolean("is_sequential");
    }

    /** The signees, in signing order. */
    public java.util.List<Assignee> getAssignees() {
        java.util.List<Assignee> signees = new java.util.ArrayList<>();
        com.belrazo.isdk.protocol.JsonRequest req = new com.belrazo.isdk.protocol.JsonRequest("RETRIEVE_LIST");
        req.setObjectId(getObjectId());
        req.setItemId(getId());
        req.addDataItem("property", "signees");
        com.belrazo.isdk.protocol.JsonResponse response = mSdk.sendRequest(req, null);
        if (!response.isSuccess() || response.getData() == null) return signees;
        for (com.belrazo.isdk.protocol.JsonResponseData item : response.getData().getList("signees")) {
            Assignee signee = new Assignee();
            signee.setObjectId(getObjectId());
            signee.setId(item.getString("id"));
            signees.add(signee);
        }
        return signees;
    }

    /**
     * The signee whose turn it is: the first, in order, who has not signed (in a file signed in any
     * order, the signed-in user when not yet signed); null when all have.
     */
    public Assignee getCurrentAssignee() {
        Assignee first = null;
        for (Assignee signee : getAssignees()) {
            if (signee.isSigned()) continue;
            if (!isSequential() && mSdk.getUserObjectId().equals(signee.getUserId())) return signee;
            if (first == null) first = signee;
        }
        return first;
    }

    /** The signee whose turn it is, as a signee item; null when all have signed. */
    public Signee getCurrentSignee() {
        Assignee current = getCurrentAssignee();
        if (current == null) return null;
        Signee signee = new Signee();
        signee.setSession(mSdk);
        signee.setObjectId(current.getObjectId());
        signee.setId(current.getId());
        return signee;
    }
}

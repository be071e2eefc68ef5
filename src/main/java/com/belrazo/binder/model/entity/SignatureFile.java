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
}

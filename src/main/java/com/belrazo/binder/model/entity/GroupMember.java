package com.belrazo.binder.model.entity;

import android.text.TextUtils;

/**
 * A member of an org (group): item groupUserId of the org object groupId.
 */
public class GroupMember extends Member {

    public GroupMember() {
        super();
    }

    public GroupMember(String groupId, String groupUserId) {
        super();
        setObjectId(groupId);
        setId(groupUserId);
    }

    public void setOrgId(String orgId) {
        setObjectId(orgId);
    }

    /** True when the org no longer holds this member. */
    public boolean isInvalid() {
        return TextUtils.isEmpty(getString("id"));
    }

    /** Whether the member manages the team (or org) that holds it. */
    public boolean isManager() {
        return getBoolean("is_manager");
    }

    /** A deactivated user stays listed, dimmed. */
    public boolean isDeactivated() {
        return isDisabled();
    }

    /** Whether the member keeps the member's presence from others. */
    public boolean isPresenceHidden() {
        return getBoolean("hide_presence");
    }

    /** A member that the org removed (it no longer holds the member). */
    public boolean isRemoved() {
        return isInvalid();
    }

    /** Invited, but not signed up yet. */
    public boolean isPendingUser() {
        return "invited".equals(getString("status"));
    }

    /** Signed up and still a member. */
    public boolean isActive() {
        return !isRemoved() && !isPendingUser();
    }

    public String getWorkPhoneNumber() {
        return getString("work_phone_number");
    }

    /** The member's phone extension within the org. */
    public String getExtension() {
        return getString("extension");
    }

    /** A member whose profile the org's directory keeps (it has the directory's unique id). */
    public boolean isProfileManaged() {
        return !TextUtils.isEmpty(getUniqueId());
    }
}

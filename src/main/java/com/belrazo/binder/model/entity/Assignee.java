package com.belrazo.binder.model.entity;

import com.belrazo.binder.common.PropertyRequestCallback;

import java.util.UUID;

/**
 * Someone a to-do can be assigned to: a user, read from the object or item that holds them.
 */
public class Assignee extends Entity implements UserEntity {

    public String getUserId() {
        return getString("user_id");
    }

    public String getName() {
        return getString("name");
    }

    public String getTitle() {
        return getString("title");
    }

    public String getOrgId() {
        return getString("org_id");
    }

    public String getOrgName() {
        return getString("org_name");
    }

    public String getUniqueId() {
        return getString("unique_id");
    }

    public String getInitials() {
        return getString("initials");
    }

    public String getPicture2x() {
        return getString("picture2x");
    }

    public String getPicture4x() {
        return getString("picture4x");
    }

    public void uploadPicture2x(CompletionCallback cb) {
        setString("picture2x", UUID.randomUUID().toString(), new PropertyRequestCallback("picture2x", cb));
    }

    public void uploadPicture4x(CompletionCallback cb) {
        setString("picture4x", UUID.randomUUID().toString(), new PropertyRequestCallback("picture4x", cb));
    }

    public boolean isDisabled() {
        return getBoolean("is_disabled");
    }

    public int getMemberType() {
        return getInt("member_type");
    }

    public boolean isMyself() {
        String me = mSdk.getUserObjectId();
        return me != null && me.equals(getUserId());
    }

    /** The presence that the user's own record holds. */
    public int getPresenceStatus() {
        String userId = getUserId();
        return userId == null ? 0 : (int) parse(mSdk.getValue(userId, null, "presence_status"));
    }

    private static long parse(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Whether the user is of the org's own staff, not one of its clients (user type 100). */
    public boolean isInternalUser() {
        return getInt("user_type") != 100;
    }

    /** Whether the user is one of the org's clients (user type 100). */
    public boolean isExternalUser() {
        return getInt("user_type") == 100;
    }

    /** Whether the user may manage to-dos that only internal users may complete: an internal user. */
    public boolean canManageTodos() {
        return isInternalUser();
    }

    /** The subscription status of the user's portal (org). */
    private int portalStatus() {
        String orgId = getOrgId();
        return orgId == null ? 0 : (int) parse(mSdk.getValue(orgId, null, "subscription_status"));
    }

    /** The portal's subscription ended (status 400). */
    public boolean isPortalInactive() {
        return portalStatus() == 400;
    }

    /** The portal's subscription is past due: it is restricted (status 200). */
    public boolean isPortalRestricted() {
        return portalStatus() == 200;
    }

    /** The portal's subscription is unpaid: it is locked (status 300). */
    public boolean isPortalLocked() {
        return portalStatus() == 300;
    }

    /** For a signee of a signature file: whether they have signed. */
    public boolean isSigned() {
        return getBoolean("is_signed");
    }

    /** The user this assignee stands for, read from the user's own record. */
    public Member getUser() {
        String userId = getUserId();
        if (userId == null) return null;
        Member user = new Member();
        user.setObjectId(userId);
        return user;
    }

    public String getFirstName() {
        return getString("first_name");
    }

    public String getLastName() {
        return getString("last_name");
    }

    public String getEmail() {
        return getString("email");
    }

    public String getPhoneNumber() {
        return getString("phone_number");
    }

    /** Whether the user's account was deleted. */
    public boolean isDeleted() {
        return getBoolean("is_deleted");
    }

    /** Whether this is the signed-in user. */
    public boolean isSelf() {
        return isMyself();
    }

    /** Whether the user administers the org. */
    public boolean isOrgAdmin() {
        return "admin".equals(getString("role"));
    }

    /** The presence last heard for this user, kept with the row that shows it; -1 when none. */
    private int heardPresence = -1;

    public void setPresence(int status) {
        heardPresence = status;
    }

    public void setPresenceStatus(int status) {
        heardPresence = status;
    }

    /** The presence last heard, else the one that the user's record holds. */
    public int getHeardPresence() {
        return heardPresence >= 0 ? heardPresence : getPresenceStatus();
    }

    /** Whether the user owns the binder that lists this entry. */
    public boolean isOwner() {
        String owner = getObjectId() == null ? null : mSdk.getValue(getObjectId(), null, "owner");
        return owner != null && owner.equals(getUserId());
    }

    /** Whether the user shares an online status (does not keep presence hidden). */
    @Override
    public boolean hasOnlineStatus() {
        return !getBoolean("hide_presence");
    }

    /** The team that this entry stands for, when it is a team's; else null. */
    public String getTeamId() {
        return getString("team_id");
    }

    /** 0 a user, 1 a team entry. */
    public int getUserType() {
        return getTeamId() != null ? 1 : 0;
    }

    public boolean isCurrentUser() {
        return isMyself();
    }

    /** Whether the client holds this user's record. */
    public boolean isLoaded() {
        return getUserId() != null;
    }

    /** Whether the user is on a free account ("is_free_account"), which leaves out paid meet options. */
    public boolean isFreeAccount() {
        return getBoolean("is_free_account");
    }

    /** Whether the user is one of the org's own users, not a client. */
    public boolean isInternal() {
        return isInternalUser();
    }

    /** A deactivated user stays listed, dimmed. */
    public boolean isDeactivated() {
        return isDisabled();
    }

    /** Whether the user may see the org's contacts: one of the org's own staff. */
    public boolean canViewContacts() {
        return isInternalUser();
    }
}

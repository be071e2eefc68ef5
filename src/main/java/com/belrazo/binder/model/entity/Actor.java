package com.belrazo.binder.model.entity;

/**
 * A member of a binder: item mId of the binder object.
 */
public class Actor extends Member {
    /** The member's role in the binder: 0 a full member, 100 invited and not joined yet, 200 viewer. */
    public int getRole() {
        return getInt("member_role");
    }

    public boolean isViewer() {
        return getRole() == 200;
    }

    /** Whether this member is a team, added to the binder as a whole. */
    public boolean isTeam() {
        return getString("team_id") != null;
    }

    /** The team, of the member's org, that this member stands for; null when it is a person. */
    public Contact getTeam() {
        String teamId = getString("team_id");
        return teamId == null ? null : new Contact(getOrgId(), teamId);
    }

    /** Invited and not joined yet. */
    public boolean isPending() {
        return getRole() == 100;
    }

    /** Invited by email or phone, before the person had an account. */
    public boolean isInvited() {
        return getBoolean("is_invited");
    }

    public boolean isInternal() {
        return isInternalUser();
    }

    /** Whether the member came in with a team added as a whole. */
    public boolean isFromTeam() {
        return getString("from_team_id") != null;
    }

    public String getTeamId() {
        return getString("team_id");
    }

    public String getTeamName() {
        Contact team = getTeam();
        return team == null ? "" : team.getName();
    }

    /** A team's member count; 1 for a person. */
    public int getMemberCount() {
        Contact team = getTeam();
        return team == null ? 1 : team.getMemberCount();
    }

    public int getTeamMemberCount() {
        return getMemberCount();
    }

    /** Whether the member is online (any presence but offline). */
    public boolean isActive() {
        return getPresenceStatus() != 0;
    }

    public boolean isFavorite() {
        return getBoolean("is_favorite");
    }

    /** 0: may edit the binder and add people; other values are narrower. */
    public int getAccessType() {
        return getInt("access_type");
    }

    /** The owner, or a member made a manager of the binder. */
    public boolean isManager() {
        return isOwner() || getBoolean("is_manager");
    }

    public boolean isDeactivated() {
        return isDisabled();
    }

    public boolean isAgent() {
        return getBoolean("is_agent");
    }

    public boolean isGuest() {
        return getBoolean("is_guest");
    }

    public boolean isSystemUser() {
        return getBoolean("is_system_user");
    }

    /** Whether this member stands for a group of the org (added as a whole, like a team). */
    public boolean isGroupTeam() {
        return getString("group_id") != null;
    }

    /** The team this member stands for, as a contact; null when it is a person. */
    public Contact getContact() {
        return getTeam();
    }

    private int rsvpStatus;

    /** The member's answer to the meet's invitation, as last loaded (0 accepted; see setRsvpStatus). */
    public int getAcceptStatus() {
        return rsvpStatus;
    }

    public void setRsvpStatus(int rsvpStatus) {
        this.rsvpStatus = rsvpStatus;
    }

    /** A user from outside the binder owner's org (a client). */
    public boolean isExternal() {
        return !isInternal();
    }

    /** The routing (ACD) account that hands conversations to agents. */
    public boolean isAcd() {
        return getBoolean("is_acd");
    }

    /** A member that counts for no one: a deactivated user or the system. */
    public boolean isExcluded() {
        return isDeactivated() || isSystemUser();
    }
}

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
}

package com.belrazo.binder.model.entity;

/**
 * A team of an org, or another contact kept in an org: item mId of the org object.
 */
public class Contact extends Entity implements GroupEntity {

    public Contact() {
        super();
    }

    public Contact(String orgId, String teamId) {
        super(teamId, orgId);
    }

    public void setOrgId(String orgId) {
        setObjectId(orgId);
    }

    public String getTeamId() {
        return getId();
    }

    public String getName() {
        return getString("name");
    }

    /** The people in the team, each as an assignee through the team. */
    public java.util.List<TeamAssignee> getMembers() {
        java.util.List<TeamAssignee> members = new java.util.ArrayList<>();
        for (String userId : getList("members")) {
            TeamAssignee member = new TeamAssignee();
            member.setObjectId(userId);
            member.setTeamId(getTeamId());
            members.add(member);
        }
        return members;
    }

    public String getDescription() {
        return getString("description");
    }

    public int getMemberCount() {
        return getList("members").size();
    }

    public boolean isArchived() {
        return getBoolean("is_archived");
    }

    /** Whether the team is kept out of the org's lists. */
    public boolean isHidden() {
        return getBoolean("is_hidden");
    }
}

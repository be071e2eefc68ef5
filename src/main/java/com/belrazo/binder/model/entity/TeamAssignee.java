package com.belrazo.binder.model.entity;

/**
 * A team that a to-do is assigned to, through one of its members.
 */
public class TeamAssignee extends Assignee {
    private String teamId;

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }
}

package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.TeamAssignee;

import org.parceler.Parcel;

/**
 * A team picked as a to-do's assignee, through one of its members (a {@link TeamAssignee}), as
 * screens pass it in a Bundle.
 */
@Parcel
public class TeamMemberVO extends EntityVO {
    String teamId;

    public void copyFrom(TeamAssignee assignee) {
        itemId = assignee.getId();
        objectId = assignee.getObjectId();
        teamId = assignee.getTeamId();
    }

    public TeamAssignee toTeamMember() {
        TeamAssignee assignee = new TeamAssignee();
        assignee.setId(itemId);
        assignee.setObjectId(objectId);
        assignee.setTeamId(teamId);
        return assignee;
    }
}

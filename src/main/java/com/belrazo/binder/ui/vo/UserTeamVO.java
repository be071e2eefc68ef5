package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Contact;

import org.parceler.Parcel;

/**
 * A team (a {@link Contact}) as screens pass it in a Bundle: the org that holds it and its id.
 */
@Parcel
public class UserTeamVO {
    String orgId;
    String teamId;

    public void copyFrom(Contact team) {
        if (team == null) {
            return;
        }
        orgId = team.getObjectId();
        teamId = team.getTeamId();
    }

    public Contact toUserTeam() {
        return new Contact(orgId, teamId);
    }
}

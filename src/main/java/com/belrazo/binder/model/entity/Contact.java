package com.belrazo.binder.model.entity;

/**
 * A team of an org, or another contact kept in an org: item mId of the org object.
 */
public class Contact extends Entity {

    public void setOrgId(String orgId) {
        setObjectId(orgId);
    }

    public String getTeamId() {
        return getId();
    }

    public String getName() {
        return getString("name");
    }
}

package com.belrazo.binder.model.entity;

/**
 * A service-request channel of an org: item mId of the org object.
 */
public class Channel extends Entity {

    public void setOrgId(String orgId) {
        setObjectId(orgId);
    }
}

package com.belrazo.binder.model.entity;

/**
 * A binder as the flow screens hold it: object mObjectId.
 */
public class BinderObject extends Entity {

    /** 0 lets every member manage the binder's flows (pin, ...); otherwise internal users only. */
    public int getAccessType() {
        return getInt("access_type");
    }
}

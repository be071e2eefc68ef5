package com.belrazo.binder.model.entity;

/**
 * A name/value tag of a binder: item mId of the binder object.
 */
public class Tag extends Entity {

    public String getName() {
        return getString("name");
    }

    public String getValue() {
        return getString("value");
    }
}

package com.belrazo.binder.model.entity;

/**
 * A named resource (an attached or e-mailed file) of a binder: item mId of the binder object.
 */
public class FieldEntity extends Entity {

    public String getName() {
        return getString("name");
    }

    /** Where the resource (a meet's recording) can be opened. */
    public String getUrl() {
        return getString("url");
    }
}

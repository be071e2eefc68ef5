package com.belrazo.binder.model.entity;

/**
 * A folder of a binder's files: item mId of the binder object.
 */
public class Folder extends Entity {

    public String getName() {
        return getString("name");
    }
}

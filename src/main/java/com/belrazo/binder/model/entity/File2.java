package com.belrazo.binder.model.entity;

/**
 * A file of a binder: item mId of the binder object.
 */
public class File2 extends Entity {

    public String getName() {
        return getString("name");
    }
}

package com.belrazo.binder.model.entity;

/**
 * A folder of a binder's files: item mId of the binder object.
 */
public class Folder extends Entity {

    public String getName() {
        return getString("name");
    }

    /** The folder that holds this one; null at the binder's top level. */
    public Folder getParent() {
        String parentId = getString("folder_id");
        if (parentId == null) return null;
        Folder parent = new Folder();
        parent.setObjectId(getObjectId());
        parent.setId(parentId);
        return parent;
    }
}

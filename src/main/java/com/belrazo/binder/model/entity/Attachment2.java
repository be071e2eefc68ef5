package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A reference of a to-do to a file or page of the same binder: item mId of the binder object.
 */
public class Attachment2 extends Entity {

    /** The file or page referred to; empty when it is gone. */
    public List<Entity> getReferencedObjects() {
        List<Entity> objects = new ArrayList<>();
        String file = getString("file_id");
        String page = getString("page_id");
        Entity e = file != null ? new File2() : page != null ? new Page() : null;
        if (e != null && mSdk.getValue(mObjectId, file != null ? file : page, "id") != null) {
            e.setObjectId(mObjectId);
            e.setId(file != null ? file : page);
            objects.add(e);
        }
        return objects;
    }
}

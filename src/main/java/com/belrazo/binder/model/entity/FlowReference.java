package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The files and pages that a feed entry refers to: item mId of the binder object.
 */
public class FlowReference extends Entity {

    public List<Entity> getEntities() {
        List<Entity> entities = new ArrayList<>();
        for (String id : getList("files")) {
            File2 file = new File2();
            file.setObjectId(mObjectId);
            file.setId(id);
            entities.add(file);
        }
        for (String id : getList("pages")) {
            Page page = new Page();
            page.setObjectId(mObjectId);
            page.setId(id);
            entities.add(page);
        }
        return entities;
    }
}

package com.belrazo.binder.model.entity;

/**
 * A flow (a workflow of steps) that a feed entry refers to: item mId of the binder object.
 */
public class Binder2 extends Entity {

    /** The item that the flow is about: an Attachment when its entity_type says so; null when it has none. */
    public Entity getEntity() {
        String id = getString("entity");
        if (id == null || id.isEmpty()) return null;
        Entity e = "attachment".equals(getString("entity_type")) ? new Attachment() : new Entity();
        e.setId(id);
        e.setObjectId(mObjectId);
        return e;
    }
}

package com.belrazo.binder.model.entity;

/**
 * A comment placed at a position on a page: item mId of the binder object.
 */
public class Attachment extends Entity {

    /** The page that the comment is placed on, or null. */
    public Page getPage() {
        String id = getString("page");
        if (id == null || id.isEmpty()) return null;
        Page page = new Page();
        page.setId(id);
        page.setObjectId(mObjectId);
        return page;
    }
}

package com.belrazo.binder.model.entity;

/**
 * A page of a file in a binder: item mId of the binder object.
 */
public class Page extends Entity {
    /** 0 whiteboard, 20 web page, 40 video, 60 audio, 70 image, 1 document page, ... */
    public int getPageType() {
        return getInt("page_type");
    }
}

package com.belrazo.binder.model.entity;

/**
 * A page of a binder as the content listings report it: item mId of the binder object.
 */
public class Page2 extends Entity {

    /** The SVG text of an annotation of a page. */
    public String getSvgContent() {
        return getString("svg");
    }

    /**
     * Tells the callback the local path of a resource (an image) that the annotation's SVG refers
     * to by {@code path}, or an error 404 when it is not on this device.
     */
    public void fetchResource(String path, com.belrazo.binder.model.interactor.Callback<String> callback) {
        if (path != null && new java.io.File(path).isFile()) callback.onCompleted(path);
        else callback.onError(404, "no resource " + path);
    }
}

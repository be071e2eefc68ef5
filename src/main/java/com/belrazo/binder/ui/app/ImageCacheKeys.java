package com.belrazo.binder.ui.app;

import com.belrazo.binder.model.entity.Page;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.ObjectKey;

/**
 * The keys under which Glide caches the app's images, so that a changed image is loaded anew.
 */
public class ImageCacheKeys {

    /** A page's preview: one key per page revision. */
    public static Key forPage(Page page) {
        return new ObjectKey(page.getObjectId() + "/" + page.getId() + "/" + page.getRevision());
    }
}

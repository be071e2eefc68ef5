package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

/**
 * Builds the key that names a feed of a binder or of an item in it (its "last_feed", ...); the
 * key stays the same while the feed it names changes.
 */
public final class FeedKeys {
    private FeedKeys() {
    }

    public static String build(String binderId, String itemId, String name) {
        return TextUtils.isEmpty(itemId) ? name : itemId + "/" + name;
    }
}

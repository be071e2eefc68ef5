/*
 * Handles the home app link by reporting success to its listener, with no parsing of the URI; the
 * listener may be null, in which case handling does nothing.
 */
package com.belrazo.mepwl.integration;

import app.link.core.LinkHandler;

import android.net.Uri;

import com.belrazo.util.Log;

class HomeLinkHandler extends LinkHandler {
    private static final String TAG = "r";

    private final HomeLinkListener callback;

    public HomeLinkHandler(Uri uri, HomeLinkListener callback) {
        super(uri);
        Log.d(TAG, "HomeLinkHandler: ");
        this.callback = callback;
    }

    @Override
    public void handleLink() {
        Log.d(TAG, "handleLink: ");
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public boolean isValid() {
        // Always true, so processLink's validity check never rejects this handler.
        return true;
    }

    public interface HomeLinkListener extends LinkCallback {
        public void onSuccess();
    }
}

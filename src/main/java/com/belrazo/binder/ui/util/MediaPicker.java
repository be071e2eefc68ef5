package com.belrazo.binder.ui.util;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Picks photos or videos from the device's gallery; the result comes back to the fragment under
 * the request code.
 */
public class MediaPicker {

    public static void pickPhotos(Fragment fragment, int requestCode, boolean multiple) {
        pick(fragment, requestCode, "image/*", multiple);
    }

    public static void pickVideos(Fragment fragment, int requestCode, boolean multiple) {
        pick(fragment, requestCode, "video/*", multiple);
    }

    static void pick(Fragment fragment, int requestCode, String type, boolean multiple) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(type)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        if (fragment.getContext() != null && UiUtils.canHandleIntent(fragment.getContext(), intent)) {
            fragment.startActivityForResult(intent, requestCode);
        }
    }
}

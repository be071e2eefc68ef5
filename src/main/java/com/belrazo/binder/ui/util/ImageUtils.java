package com.belrazo.binder.ui.util;

import android.graphics.BitmapFactory;
import android.util.Pair;

/** Image file helpers. */
public final class ImageUtils {
    private ImageUtils() {
    }

    /** The width and height of the image in the file, read without decoding it; -1 when unreadable. */
    public static Pair<Integer, Integer> getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new Pair<>(options.outWidth, options.outHeight);
    }
}

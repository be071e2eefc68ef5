package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decoding images from files.
 */
public class BitmapUtils {

    /**
     * The image in the file, scaled to width x height (when both are above 0); mutable when asked,
     * so that it can be drawn on. Null when the file is not an image.
     */
    public static Bitmap decodeBitmap(String path, int width, int height, boolean mutable) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) return null;
        if (width > 0 && height > 0 && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return mutable && !bitmap.isMutable() ? bitmap.copy(Bitmap.Config.ARGB_8888, true) : bitmap;
    }
}

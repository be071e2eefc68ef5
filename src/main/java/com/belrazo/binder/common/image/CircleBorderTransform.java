package com.belrazo.binder.common.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A picture shown as the avatars are (see CircleCropTransform), for a placeholder or error image.
 */
public class CircleBorderTransform extends BitmapDrawable {

    public CircleBorderTransform(Bitmap picture, int gap, int ringColor, int strokeWidth, int backgroundColor) {
        super(Resources.getSystem(), CircleCropTransform.ring(picture, gap, ringColor, strokeWidth, backgroundColor));
    }
}

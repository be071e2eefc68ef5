package com.belrazo.binder.ui.pageview.sign;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.DrawableWrapper;

import com.belrazo.binder.ui.app.AppContext;

/**
 * An icon of the app's drawn in one color (a signee's color).
 */
class ColoredIconDrawable extends DrawableWrapper {

    ColoredIconDrawable(int color, int iconRes) {
        super(AppContext.getDrawable(iconRes).mutate());
        setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }
}

package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.belrazo.binder.common.settings.AppSettings;

/**
 * An image button whose icon is tinted in the app's brand colour.
 */
public class BrandingImageButton extends ImageButton {

    public BrandingImageButton(Context context) {
        this(context, null);
    }

    public BrandingImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorFilter(AppSettings.getInstance().getBrandingColor());
    }
}

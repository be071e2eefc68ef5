/*
 * Gives a button the brand's filled look: its background is tinted with the AppSettings colour and
 * its text is set to white, once, in the constructor.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.belrazo.binder.common.settings.AppSettings;

/**
 * A filled button in the app's brand colour, with white text.
 */
public class BrandingMaterialButton extends AppCompatButton {

    public BrandingMaterialButton(Context context) {
        this(context, null);
    }

    public BrandingMaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The colour is read only once, so a later brand change doesn't recolour a button that is
        // already built.
        ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(AppSettings.getInstance().getBrandingColor()));
        setTextColor(Color.WHITE);
    }
}

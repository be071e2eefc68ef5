/*
 * Tints the radio button's circle with the AppSettings brand colour once, at construction. The
 * one-argument constructor goes through the two-argument one, so both get the tint.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.belrazo.binder.common.settings.AppSettings;

/**
 * A radio button whose circle takes the app's brand colour.
 */
public class BrandingMaterialRadioButton extends AppCompatRadioButton {

    public BrandingMaterialRadioButton(Context context) {
        this(context, null);
    }

    public BrandingMaterialRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A single-colour list, so checked and unchecked states share the same colour.
        CompoundButtonCompat.setButtonTintList(this, ColorStateList.valueOf(AppSettings.getInstance().getBrandingColor()));
    }
}

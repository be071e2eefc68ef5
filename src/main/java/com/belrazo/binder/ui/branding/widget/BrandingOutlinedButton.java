/*
 * Builds an outlined button in the brand colour. A stroke-only GradientDrawable replaces the
 * background and the text takes the same colour; both read the colour once from AppSettings.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.belrazo.binder.common.settings.AppSettings;

/**
 * An outlined button: brand-coloured text and border on a clear background.
 */
public class BrandingOutlinedButton extends AppCompatButton {

    public BrandingOutlinedButton(Context context) {
        this(context, null);
    }

    public BrandingOutlinedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        int color = AppSettings.getInstance().getBrandingColor();
        GradientDrawable border = new GradientDrawable();
        // The stroke is one density-independent pixel, rounded to whole pixels: a density of 2.625
        // gives 3.
        border.setStroke(Math.round(getResources().getDisplayMetrics().density), color);
        setBackground(border);
        setTextColor(color);
    }
}

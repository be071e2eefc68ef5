package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;

import com.belrazo.binder.common.settings.AppSettings;

/**
 * A text input frame whose hint takes the app's brand colour while the field has focus.
 */
public class BrandingTextInputLayout extends TextInputLayout {

    private boolean hintDisabledColorEnabled = true;

    private ColorStateList savedDefaultHintTextColor;

    public BrandingTextInputLayout(Context context) {
        this(context, null);
    }

    public BrandingTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHintTextAppearance(android.support.design.R.style.TextAppearance_Design_Hint);
    }

    /** The error text (and its line) in the given colour. */
    public void setCustomErrorColor(int color) {
        setErrorTextColor(ColorStateList.valueOf(color));
    }

    /** Whether a disabled field greys its hint; when off, the hint keeps the brand colour. */
    public void setHintDisabledColorEnabled(boolean enabled) {
        hintDisabledColorEnabled = enabled;
        refreshDrawableState();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled && !hintDisabledColorEnabled) {
            if (savedDefaultHintTextColor == null) {
                savedDefaultHintTextColor = getDefaultHintTextColor();
            }
            setDefaultHintTextColor(ColorStateList.valueOf(AppSettings.getInstance().getBrandingColor()));
        } else if (enabled && savedDefaultHintTextColor != null) {
            setDefaultHintTextColor(savedDefaultHintTextColor);
            savedDefaultHintTextColor = null;
        }
    }
}

package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An icon tinted with the brand's colour while enabled and greyed while disabled.
 */
public class BrandingStateImageView extends AppCompatImageView {

    public BrandingStateImageView(Context context) {
        super(context);
    }

    public BrandingStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }
}

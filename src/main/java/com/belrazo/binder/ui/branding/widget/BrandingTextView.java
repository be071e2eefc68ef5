package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrazo.binder.common.settings.AppSettings;

/**
 * A text view drawn in the app's brand colour (action labels, links).
 */
public class BrandingTextView extends TextView {

    public BrandingTextView(Context context) {
        this(context, null);
    }

    public BrandingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(AppSettings.getInstance().getBrandingColor());
    }
}

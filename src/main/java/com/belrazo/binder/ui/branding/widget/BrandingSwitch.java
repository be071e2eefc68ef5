package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * The app's on/off switch, as placed in settings rows.
 */
public class BrandingSwitch extends SwitchCompat {

    public BrandingSwitch(Context context) {
        super(context);
    }

    public BrandingSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

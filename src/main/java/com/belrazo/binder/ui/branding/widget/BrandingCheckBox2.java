package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

/**
 * A check box drawn with the brand's colours (the star of a to-do).
 */
public class BrandingCheckBox2 extends AppCompatCheckBox {

    public BrandingCheckBox2(Context context) {
        super(context);
    }

    public BrandingCheckBox2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

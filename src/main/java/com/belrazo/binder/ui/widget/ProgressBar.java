/*
 * Adds no behaviour to the platform progress bar. Its constructors pass straight through, so it
 * can be built in code or inflated from a layout, with or without a style attribute.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's indeterminate progress spinner, as placed in layouts.
 */
public class ProgressBar extends android.widget.ProgressBar {

    public ProgressBar(Context context) {
        super(context);
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's indeterminate progress spinner.
 */
public class ProgressBar extends android.widget.ProgressBar {
    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}

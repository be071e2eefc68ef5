/*
 * A LinearLayout that holds one TextView as the line's title, which is filled and read through
 * setTitle and getTitle.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One line of a profile (an e-mail address, a phone number, ...).
 */
public class MXProfileItemView2 extends LinearLayout {
    private final TextView titleView;

    public MXProfileItemView2(Context context) {
        this(context, null);
    }

    public MXProfileItemView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new TextView(context);
        // Starts at one line so that a long value stays on a single row. setTitleMaxLines can
        // raise this limit.
        titleView.setMaxLines(1);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    /**
     * Changes only the line limit and keeps the text already set.
     */
    public void setTitleMaxLines(int maxLines) {
        titleView.setMaxLines(maxLines);
    }
}

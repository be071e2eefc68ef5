package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.mepsdk.R;

/**
 * A screen's action bar: a back button, the title and a text button on the right. The buttons
 * carry the ids btn_left_text and btn_right_text, by which a screen's click listener tells them apart.
 */
public class ActionBarView extends LinearLayout {
    private final ImageButton backButton;
    private final TextView titleView;
    private final Button rightButton;

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        backButton = new ImageButton(context);
        backButton.setImageResource(android.R.drawable.ic_media_previous);
        backButton.setVisibility(GONE);
        backButton.setId(R.id.btn_left_text);
        titleView = new TextView(context);
        rightButton = new Button(context);
        rightButton.setVisibility(GONE);
        rightButton.setId(R.id.btn_right_text);
        addView(backButton);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(rightButton);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public void showBackButton() {
        backButton.setVisibility(VISIBLE);
    }

    public void setRightButtonText(int resId) {
        rightButton.setText(resId);
        rightButton.setVisibility(VISIBLE);
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setOnRightButtonClickListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    /** Back to a bare bar: no title, no buttons. */
    public void reset() {
        titleView.setText(null);
        backButton.setVisibility(GONE);
        rightButton.setVisibility(GONE);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }
}

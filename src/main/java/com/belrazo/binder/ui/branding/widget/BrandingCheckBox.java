package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * A check box in the brand's colours whose listener may refuse a change the user makes.
 */
public class BrandingCheckBox extends AppCompatCheckBox {

    public interface OnExtendedCheckedChangedListener {
        void onCheckedChanged(CompoundButton buttonView, boolean isChecked);

        /** Asked before a tap changes the box, with its state before the tap; true keeps it. */
        boolean onCheckedChangeIntercepted(CompoundButton buttonView, boolean isChecked);
    }

    private OnExtendedCheckedChangedListener extendedListener;

    public BrandingCheckBox(Context context) {
        super(context);
    }

    public BrandingCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnExtendedCheckedChangedListener(OnExtendedCheckedChangedListener listener) {
        this.extendedListener = listener;
    }

    @Override
    public void toggle() {
        if (extendedListener != null && extendedListener.onCheckedChangeIntercepted(this, isChecked())) {
            return;
        }
        super.toggle();
        if (extendedListener != null) {
            extendedListener.onCheckedChanged(this, isChecked());
        }
    }
}

package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrazo.binder.common.settings.AppSettings;
import com.belrazo.mepsdk.R;

/**
 * The "use phone number instead" / "use email address instead" link under a sign-in field. It
 * keeps which of the two is selected and tells its listener on each change; the host toggles it
 * on click.
 */
public class EmailPhoneNumberSwitch extends TextView {

    public interface OnSelectedListener {
        void onSelected(boolean isPhoneNumber);
    }

    private boolean phoneNumberSelected;
    private OnSelectedListener listener;

    public EmailPhoneNumberSwitch(Context context) {
        this(context, null);
    }

    public EmailPhoneNumberSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(AppSettings.getInstance().getBrandingColor());
        updateText();
    }

    public boolean isPhoneNumberSelected() {
        return phoneNumberSelected;
    }

    public void setPhoneNumberSelected(boolean selected) {
        phoneNumberSelected = selected;
        updateText();
        if (listener != null) {
            listener.onSelected(selected);
        }
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    private void updateText() {
        setText(phoneNumberSelected ? R.string.Use_email_address_instead : R.string.Use_phone_number_instead);
    }
}

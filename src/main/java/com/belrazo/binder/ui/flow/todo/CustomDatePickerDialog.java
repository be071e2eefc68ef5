/*
 * Extends the library's date picker. After the base view is built, its Cancel button is relabelled
 * and rewired when the argument flag is set. A tap then reports the dialog's tag and the tapped
 * view to the listener and dismisses the dialog. Without the flag, or without arguments, the
 * dialog behaves as the stock picker.
 */
package com.belrazo.binder.ui.flow.todo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belrazo.mepsdk.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

/**
 * A date picker whose Cancel button becomes Remove when the arguments ask for it
 * ("showCustomButton"): Remove tells the listener, with the dialog's tag, to clear the date.
 */
public class CustomDatePickerDialog extends DatePickerDialog {

    public interface OnCustomButtonListener {
        void onDialogDismissed(String tag, View view);
    }

    private OnCustomButtonListener customButtonListener;

    public void setCustomButtonListener(OnCustomButtonListener listener) {
        this.customButtonListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The id comes from the library's own resources. If its layout has no such button, nothing
        // is changed.
        Button cancel = view.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_cancel);
        if (cancel != null && getArguments() != null && getArguments().getBoolean("showCustomButton")) {
            cancel.setText(R.string.Remove);
            cancel.setOnClickListener(v -> {
                // The listener may be unset; the dialog closes either way, and no date reaches the
                // OnDateSetListener.
                if (customButtonListener != null) customButtonListener.onDialogDismissed(getTag(), v);
                dismiss();
            });
        }
        return view;
    }
}

package com.belrazo.binder.ui.util;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

/**
 * Hands a time picker's choice to a callback that needs no picker.
 */
public class TimeSetHelper {

    public interface OnTimeSetCallback {
        void onTimeSet(int hourOfDay, int minute, int second);
    }

    public static TimePickerDialog.OnTimeSetListener wrap(final OnTimeSetCallback callback) {
        return (view, hourOfDay, minute, second) -> callback.onTimeSet(hourOfDay, minute, second);
    }
}

/*
 * Second step of choosing a reminder. It writes the chosen day into the calendar it shares with
 * the fragment, then opens a time picker whose result RemindTimeSetListener applies.
 */
package com.belrazo.binder.ui.todo.add;

import android.os.Build;
import android.text.format.DateUtils;

import com.belrazo.binder.common.settings.AppSettings;
import com.belrazo.binder.ui.util.TimeSetHelper;
import com.belrazo.binder.ui.util.UiUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

class RemindDateSetListener implements DatePickerDialog.OnDateSetListener {
    final AddTodoFragment fragment;
    final Calendar calendar;

    RemindDateSetListener(AddTodoFragment fragment, Calendar calendar) {
        this.fragment = fragment;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        calendar.set(year, monthOfYear, dayOfMonth);
        // The time picker opens at the calendar's current hour and minute. The final false
        // requests 12-hour mode.
        TimePickerDialog dpd = TimePickerDialog.newInstance((TimePickerDialog.OnTimeSetListener) TimeSetHelper.wrap(new RemindTimeSetListener(this)), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        dpd.vibrate(false);
        // Hours step by 1 and minutes by 5.
        dpd.setTimeInterval(1, 5);
        Calendar now = Calendar.getInstance();
        // For today the earliest time allowed is now. Any later day allows times from midnight.
        if (DateUtils.isToday(calendar.getTimeInMillis())) {
            dpd.setMinTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
        } else {
            dpd.setMinTime(0, 0, 0);
        }
        dpd.setAccentColor(AppSettings.getInstance().getAccentColor());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dpd.setThemeDark(UiUtils.isDarkMode(fragment.getContext()));
        }
        // The fragment reference serves as both the host for the dialog and the source of the
        // theme context.
        UiUtils.showTimePicker(fragment, dpd, "REMIND_TIME_PICKER_DLG");
    }
}

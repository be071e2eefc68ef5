/*
 * Second step of end-time editing: once the user picks a day, that day goes into the shared
 * calendar and a time picker opens whose earliest allowed time depends on whether the day is the
 * meet's start day. The calendar comes from showEndDatePicker and is passed through this listener
 * to EndTimePickerListener, which writes the chosen hour and minute into it, so the date and the
 * time end up in one value.
 */
package com.belrazo.mepsdk.flow.meet;

import android.os.Build;

import com.belrazo.binder.common.settings.AppSettings;
import com.belrazo.binder.ui.util.TimeSetHelper;
import com.belrazo.binder.ui.util.DateUtil;
import com.belrazo.binder.ui.util.UiUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

class EndDatePickerListener implements DatePickerDialog.OnDateSetListener {
    final MeetFlowEditFragment fragment;
    final Calendar calendar;

    EndDatePickerListener(MeetFlowEditFragment fragment, Calendar calendar) {
        this.fragment = fragment;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Only year, month and day change here; the hour and minute of the previous end time stay
        // and seed the time picker below.
        calendar.set(year, monthOfYear, dayOfMonth);
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance((TimePickerDialog.OnTimeSetListener) TimeSetHelper.wrap(new EndTimePickerListener(this)), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        timePickerDialog.vibrate(false);
        // Hours step by 1 and minutes by 5.
        timePickerDialog.setTimeInterval(1, 5);
        Calendar minTime = Calendar.getInstance(fragment.timeZoneHolder.getTimeZone());
        minTime.setTimeInMillis(fragment.meetInfo.getStartDate().getTime());
        // Example: with a start of 14:30 and the start's day picked, the earliest end is 14:30;
        // any other day allows every time from midnight.
        if (DateUtil.isSameDay(fragment.meetInfo.getStartDate().getTime(), calendar.getTimeInMillis())) {
            timePickerDialog.setMinTime(minTime.get(Calendar.HOUR_OF_DAY), minTime.get(Calendar.MINUTE), minTime.get(Calendar.SECOND));
        } else {
            timePickerDialog.setMinTime(0, 0, 0);
        }
        timePickerDialog.setAccentColor(AppSettings.getInstance().getAccentColor());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            timePickerDialog.setThemeDark(UiUtils.isDarkMode(fragment.getContext()));
        }
        UiUtils.showTimePicker(fragment, timePickerDialog, "Timepickerdialog");
    }
}

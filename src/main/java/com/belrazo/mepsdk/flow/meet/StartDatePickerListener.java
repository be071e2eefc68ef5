/*
 * Second step of start-time editing: the day picked in the start date dialog goes into the
 * calendar shared with StartTimePickerListener, and a time picker opens seeded with that
 * calendar's hour and minute. The calendar comes from showStartTimePicker, already set to the
 * meet's rounded-up start in the meet's zone, so the picker opens at that time on the new day.
 */
package com.belrazo.mepsdk.flow.meet;

import android.os.Build;

import com.belrazo.binder.common.settings.AppSettings;
import com.belrazo.binder.ui.util.TimeSetHelper;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.mepsdk.util.MeetTimeUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

class StartDatePickerListener implements DatePickerDialog.OnDateSetListener {

    final MeetFlowEditFragment fragment;
    final Calendar calendar;

    StartDatePickerListener(MeetFlowEditFragment fragment, Calendar calendar) {
        this.fragment = fragment;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Only year, month and day are replaced; the rounded-up start's hour and minute stay and
        // seed the time picker.
        calendar.set(year, monthOfYear, dayOfMonth);
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance((TimePickerDialog.OnTimeSetListener) TimeSetHelper.wrap(new StartTimePickerListener(this)), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        timePickerDialog.vibrate(false);
        // Hours step by 1 and minutes by 5.
        timePickerDialog.setTimeInterval(1, 5);
        // For today, the dialog gets the current time in the meet's zone, rounded up. Other days
        // get 0:00:00. Today is judged in the meet's zone, the same zone minTime uses.
        Calendar minTime = Calendar.getInstance(fragment.timeZoneHolder.getTimeZone());
        // Computed before minTime is rounded, so the check uses the current date itself in the
        // meet's zone.
        boolean isToday = minTime.get(Calendar.YEAR) == year && minTime.get(Calendar.MONTH) == monthOfYear && minTime.get(Calendar.DAY_OF_MONTH) == dayOfMonth;
        minTime.setTime(MeetTimeUtils.roundUpTime(minTime.getTime()));
        if (isToday) {
            timePickerDialog.setMinTime(minTime.get(Calendar.HOUR_OF_DAY), minTime.get(Calendar.MINUTE), minTime.get(Calendar.SECOND));
        } else {
            timePickerDialog.setMinTime(0, 0, 0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            timePickerDialog.setThemeDark(UiUtils.isDarkMode(fragment.getContext()));
        }
        timePickerDialog.setAccentColor(AppSettings.getInstance().getAccentColor());
        UiUtils.showTimePicker(fragment, timePickerDialog, "Timepickerdialog");
    }
}

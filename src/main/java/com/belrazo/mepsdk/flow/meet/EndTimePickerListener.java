/*
 * Finishes end-time editing by writing the picked hour and minute into the calendar owned by the
 * EndDatePickerListener, showing the result and storing it as meetInfo's end date. The second
 * argument is not used, so seconds and milliseconds keep whatever the calendar already held.
 */
package com.belrazo.mepsdk.flow.meet;

import com.belrazo.binder.ui.util.TimeSetHelper;

import java.util.Calendar;

class EndTimePickerListener implements TimeSetHelper.OnTimeSetCallback {

    final EndDatePickerListener datePickerListener;

    EndTimePickerListener(EndDatePickerListener datePickerListener) {
        this.datePickerListener = datePickerListener;
    }

    @Override
    public void onTimeSet(int hourOfDay, int minute, int second) {
        datePickerListener.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        datePickerListener.calendar.set(Calendar.MINUTE, minute);
        datePickerListener.fragment.setEndTimeText(datePickerListener.calendar.getTimeInMillis());
        if (datePickerListener.fragment.meetInfo != null) {
            datePickerListener.fragment.meetInfo.setEndDate(datePickerListener.calendar.getTime());
        }
    }
}

/*
 * Finishes start-time editing. The picked hour and minute go into the calendar shared with the
 * StartDatePickerListener and are stored as the new start. The same calendar is then moved forward
 * one hour and stored as the new end, so any start change resets the meet to one hour long.
 * Example: a start of 09:00 gives an end of 10:00, whatever the old end was.
 */
package com.belrazo.mepsdk.flow.meet;

import com.belrazo.binder.ui.util.TimeSetHelper;
import com.belrazo.binder.ui.util.DateUtil;

import java.util.Calendar;

class StartTimePickerListener implements TimeSetHelper.OnTimeSetCallback {

    final StartDatePickerListener datePickerListener;

    StartTimePickerListener(StartDatePickerListener datePickerListener) {
        this.datePickerListener = datePickerListener;
    }

    @Override
    public void onTimeSet(int hourOfDay, int minute, int second) {
        datePickerListener.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        datePickerListener.calendar.set(Calendar.MINUTE, minute);
        // Read before the update so the day check below compares the old start with the new one.
        long oldStartTime = datePickerListener.fragment.meetInfo.getStartDate().getTime();

        // Start time changed
        datePickerListener.fragment.setStartTimeText(datePickerListener.calendar.getTimeInMillis());
        if (datePickerListener.fragment.meetInfo != null) {
            datePickerListener.fragment.meetInfo.setStartDate(datePickerListener.calendar.getTime());
        }
        // This changes the shared calendar, which holds the end time from here on rather than the
        // start.
        datePickerListener.calendar.add(Calendar.HOUR_OF_DAY, 1);
        datePickerListener.fragment.setEndTimeText(datePickerListener.calendar.getTimeInMillis());
        if (datePickerListener.fragment.meetInfo != null) {
            datePickerListener.fragment.meetInfo.setEndDate(datePickerListener.calendar.getTime());
        }

        // Refresh the repeat UI label
        if (!DateUtil.isSameDay(datePickerListener.fragment.meetInfo.getStartDate().getTime(), oldStartTime)) {
            datePickerListener.fragment.refreshRepeatAfterTimeChange();
        }
    }
}

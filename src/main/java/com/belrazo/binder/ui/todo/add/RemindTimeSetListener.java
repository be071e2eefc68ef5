/*
 * Last step of choosing a reminder. It applies the picked hour and minute to the shared calendar
 * and stores the result as the fragment's remindDate.
 */
package com.belrazo.binder.ui.todo.add;

import com.belrazo.binder.ui.util.TimeSetHelper;

import java.util.Calendar;

class RemindTimeSetListener implements TimeSetHelper.OnTimeSetCallback {
    final RemindDateSetListener dateListener;

    RemindTimeSetListener(RemindDateSetListener listener) {
        this.dateListener = listener;
    }

    @Override
    public void onTimeSet(int hourOfDay, int minute, int second) {
        // The seconds argument is not used, so the calendar keeps whatever seconds and
        // milliseconds it already held.
        dateListener.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        dateListener.calendar.set(Calendar.MINUTE, minute);
        dateListener.fragment.remindDate = dateListener.calendar.getTimeInMillis();
        // Redraws the reminder row with the new time.
        dateListener.fragment.updateRemindDate();
    }
}

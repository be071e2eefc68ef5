package com.belrazo.mepsdk.util;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.vo.RepeatEntity;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** A meet's repeat kept in step with its start. */
public class RepeatUtils {

    /**
     * After the start moves to another day: a weekly repeat on one day moves to the start's
     * weekday, a monthly repeat on an nth weekday to the start's, and an end date before the start
     * moves to the start's day.
     */
    public static void adjustRepeatForStartTime(TimeZone zone, long startTime, RepeatEntity repeat) {
        Calendar start = Calendar.getInstance(zone);
        start.setTimeInMillis(startTime);
        List<int[]> days = repeat.getByDays();
        if (repeat.getFreqType() == RepeatEntity.FREQ_WEEKLY && days.size() <= 1) {
            days.clear();
            days.add(new int[]{start.get(Calendar.DAY_OF_WEEK), 0});
        } else if (repeat.getFreqType() == RepeatEntity.FREQ_MONTHLY && days.size() == 1) {
            days.set(0, new int[]{start.get(Calendar.DAY_OF_WEEK), start.get(Calendar.DAY_OF_WEEK_IN_MONTH)});
        }
        if (repeat.getEndType() == RepeatEntity.END_ON_DATE && repeat.getEndDate() != null
                && repeat.getEndDate().getTime() < startTime) {
            repeat.setEndDate(new Date(startTime));
        }
    }

    /** Whether this occurrence is the first of its series. */
    public static boolean isFirstOccurrence(UserBinder meet) {
        List<Date> dates = MeetDateUtil.getOccurrences(meet);
        return dates.isEmpty() || dates.get(0).getTime() == meet.getScheduledStartTime();
    }
}

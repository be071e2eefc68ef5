package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.entity.UserBinder;
import com.google.ical.compat.javautil.DateIterator;
import com.google.ical.compat.javautil.DateIteratorFactory;

import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

/**
 * The occurrences of a recurring meet, read from its RRULE and EXDATE, with the meet's scheduled
 * start as the first.
 */
public class MeetUtils {

    /** Whether no occurrence of the series comes after this meet's. */
    public static boolean isLastOccurrence(UserBinder meet) {
        return !hasOccurrenceAfter(meet, meet.getScheduledStartTime() + 1);
    }

    /** Whether no occurrence of the series is left from the given time on. */
    public static boolean hasOccurrenceAfter(UserBinder meet, long time) {
        if (meet == null || !meet.isRecurringMeet() || meet.getRrule() == null || meet.getRrule().isEmpty()) {
            return false;
        }
        String zone = meet.getMeetTimezone();
        TimeZone tz = zone == null || zone.isEmpty() ? TimeZone.getDefault() : TimeZone.getTimeZone(zone);
        String data = "RRULE:" + meet.getRrule().replaceFirst("^RRULE:", "");
        if (meet.getExdate() != null && !meet.getExdate().isEmpty()) {
            data += "\nEXDATE:" + meet.getExdate();
        }
        try {
            DateIterator it = DateIteratorFactory.createDateIterator(data, new Date(meet.getScheduledStartTime()), tz, true);
            it.advanceTo(new Date(time));
            return it.hasNext();
        } catch (ParseException e) {
            return false;
        }
    }
}

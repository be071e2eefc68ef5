package com.belrazo.mepsdk.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.app.AppData;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.RepeatEntity;
import com.google.ical.compat.javautil.DateIterator;
import com.google.ical.compat.javautil.DateIteratorFactory;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Where an occurrence of a recurring meet stands in its series. The series runs from its first
 * start (the original recurrent meet's, else this meet's) by its RRULE, less its EXDATEs.
 */
public class MeetDateUtil {
    /** Occurrences counted at most, for a series that never ends. */
    private static final int MAX_OCCURRENCES = 1000;
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** The series' occurrences in order; empty for a meet that does not repeat. */
    public static List<Date> getOccurrences(UserBinder meet) {
        List<Date> dates = new ArrayList<>();
        if (meet == null || TextUtils.isEmpty(meet.getRrule())) {
            return dates;
        }
        long start = meet.getScheduledStartTime();
        if (!TextUtils.isEmpty(meet.getString("original_recurrent_meet_userboard"))) {
            long seriesStart = meet.createRecurrentCopy().getScheduledStartTime();
            if (seriesStart > 0) start = seriesStart;
        }
        String zone = meet.getMeetTimezone();
        TimeZone tz = TextUtils.isEmpty(zone) ? TimeZone.getDefault() : TimeZone.getTimeZone(zone);
        String data = "RRULE:" + meet.getRrule().replaceFirst("^RRULE:", "");
        if (!TextUtils.isEmpty(meet.getExdate())) {
            data += "\nEXDATE:" + meet.getExdate();
        }
        try {
            DateIterator it = DateIteratorFactory.createDateIterator(data, new Date(start), tz, true);
            while (it.hasNext() && dates.size() < MAX_OCCURRENCES) {
                dates.add(it.next());
            }
        } catch (ParseException e) {
            dates.clear();
        }
        return dates;
    }

    /** Whether the series has this one occurrence only. */
    public static boolean isOnlyOneMeet(UserBinder meet) {
        return getOccurrences(meet).size() <= 1;
    }

    /** Whether this is the series' first occurrence, which the series' own record holds. */
    public static boolean isOriginalMeet(UserBinder meet) {
        return RepeatUtils.isFirstOccurrence(meet);
    }

    /** Whether no occurrence comes after this one. */
    public static boolean isLastMeet(UserBinder meet) {
        return getNextMeetDate(meet) == null;
    }

    public static Date getNextMeetDate(UserBinder meet) {
        for (Date date : getOccurrences(meet)) {
            if (date.getTime() > meet.getScheduledStartTime()) return date;
        }
        return null;
    }

    public static Date getPreviousMeetDate(UserBinder meet) {
        Date previous = null;
        for (Date date : getOccurrences(meet)) {
            if (date.getTime() >= meet.getScheduledStartTime()) break;
            previous = date;
        }
        return previous;
    }

    /** The series' last occurrence; null when it never ends. */
    public static Date getLastMeetDate(UserBinder meet) {
        List<Date> dates = getOccurrences(meet);
        return dates.isEmpty() || dates.size() >= MAX_OCCURRENCES ? null : dates.get(dates.size() - 1);
    }

    /** The end for a series cut before this occurrence when none came before it: the day before. */
    public static Date getFallbackDate(UserBinder meet) {
        return new Date(meet.getScheduledStartTime() - DAY);
    }

    /**
     * Gives the meet the rule (its own when it holds one, else the one given) in the provider's
     * form, kept in step with the meet's start; a meet that repeats never gets "".
     */
    public static void applyRecurrence(String rrule, MeetInfo meetInfo) {
        String rule = meetInfo.getRrule() != null ? meetInfo.getRrule() : rrule;
        AppData.Provider provider = AppContext.getInstance().getAppData().getProvider();
        RepeatEntity repeat = provider.getRepeatEntity(rule);
        if (repeat == null) {
            return;
        }
        String zone = meetInfo.getTimezone();
        RepeatUtils.adjustRepeatForStartTime(TextUtils.isEmpty(zone) ? TimeZone.getDefault() : TimeZone.getTimeZone(zone),
                meetInfo.getStartTime().getTime(), repeat);
        meetInfo.setRrule(provider.toRrule(repeat));
    }
}

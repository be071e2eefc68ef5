/*
 * Converts between an RRULE string and a RepeatEntity using the google-rfc-2445 RRule parser.
 * getRepeatEntity maps the rule's frequency, interval, BYDAY list and end condition into the
 * entity. For a COUNT end it also finds the last occurrence by iterating the rule from now.
 * toRrule builds the rule back from an entity. Both methods take and give the rule without its
 * "RRULE:" prefix, and both treat an UNTIL that carries a time as UTC.
 */
package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.vo.RepeatEntity;
import com.google.ical.compat.javautil.DateIterator;
import com.google.ical.compat.javautil.DateIteratorFactory;
import com.google.ical.values.DateValue;
import com.google.ical.values.DateTimeValue;
import com.google.ical.values.DateTimeValueImpl;
import com.google.ical.values.Frequency;
import com.google.ical.values.RRule;
import com.google.ical.values.Weekday;
import com.google.ical.values.WeekdayNum;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/** The app's shared data, with the provider that reads a meet's repeat rule. */
public class AppData {

    private final Provider provider = new Provider();

    public Provider getProvider() {
        return provider;
    }

    /** Reads a meet's RRULE (FREQ, INTERVAL, BYDAY, UNTIL, COUNT) into a RepeatEntity. */
    public static class Provider {

        /** The repeat of the rule; a null or empty rule repeats never (FREQ_NONE), an unreadable one gives null. */
        public RepeatEntity getRepeatEntity(String rrule) {
            RepeatEntity entity = new RepeatEntity();
            if (rrule == null || rrule.trim().isEmpty()) {
                return entity;
            }
            RRule rule;
            try {
                // One leading "RRULE:" is stripped before it is added back, so both forms of the
                // string parse alike.
                rule = new RRule("RRULE:" + rrule.trim().replaceFirst("^RRULE:", ""));
            } catch (ParseException e) {
                return null;
            }
            switch (rule.getFreq()) {
                case DAILY: entity.setFreqType(RepeatEntity.FREQ_DAILY); break;
                case WEEKLY: entity.setFreqType(RepeatEntity.FREQ_WEEKLY); break;
                case MONTHLY: entity.setFreqType(RepeatEntity.FREQ_MONTHLY); break;
                case YEARLY: entity.setFreqType(RepeatEntity.FREQ_YEARLY); break;
                // Any other frequency, such as HOURLY, gives null, the same as an unreadable rule.
                default: return null;
            }
            // An interval of 0 or less is stored as 1, meaning every period.
            entity.setInterval(Math.max(1, rule.getInterval()));
            for (WeekdayNum day : rule.getByDay()) {
                // Each BYDAY entry becomes {Calendar day number, ordinal}; for example, 2MO gives
                // {Calendar.MONDAY, 2}.
                entity.getByDays().add(new int[]{day.wday.javaDayNum, day.num});
            }
            // UNTIL is checked first, so when a rule has both UNTIL and COUNT, the count is
            // dropped.
            if (rule.getUntil() != null) {
                entity.setEndType(RepeatEntity.END_ON_DATE);
                entity.setEndDate(toDate(rule.getUntil()));
            } else if (rule.getCount() > 0) {
                entity.setEndType(RepeatEntity.END_AFTER_COUNT);
                entity.setCount(rule.getCount());
                entity.setEndDate(lastOccurrence(rule));
            } else {
                entity.setEndType(RepeatEntity.END_NEVER);
            }
            return entity;
        }

        private static Date toDate(DateValue value) {
            // An UNTIL that carries a time is read in UTC; a date-only one is read in the default
            // zone.
            Calendar c = new GregorianCalendar(value instanceof DateTimeValue ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
            // clear() zeroes every field, so a date-only value falls exactly on local midnight.
            c.clear();
            // Calendar months are 0-based, so month 3 in the rule becomes index 2.
            c.set(value.year(), value.month() - 1, value.day());
            if (value instanceof DateTimeValue) {
                DateTimeValue t = (DateTimeValue) value;
                c.set(Calendar.HOUR_OF_DAY, t.hour());
                c.set(Calendar.MINUTE, t.minute());
                c.set(Calendar.SECOND, t.second());
            }
            return c.getTime();
        }

        /** The last of COUNT occurrences, counted from today: the rule holds no start of its own. */
        private static Date lastOccurrence(RRule rule) {
            try {
                // Iteration starts at the current instant, so the end date depends on when this
                // runs. COUNT is above 0 at the only call and bounds the loop; a rule with no
                // occurrence gives null.
                DateIterator it = DateIteratorFactory.createDateIterator(rule.toIcal(), new Date(), TimeZone.getDefault(), true);
                Date last = null;
                while (it.hasNext()) last = it.next();
                return last;
            } catch (ParseException e) {
                return null;
            }
        }
            /** The RRULE of a repeat (no "RRULE:" prefix); "" when it repeats never or is null. */
        public String toRrule(RepeatEntity entity) {
            if (entity == null || entity.getFreqType() == RepeatEntity.FREQ_NONE) {
                return "";
            }
            RRule rule = new RRule();
            // The array is indexed by getFreqType(), so the four repeating types must have the
            // values 1 to 4, in this order.
            Frequency[] freqs = {null, Frequency.DAILY, Frequency.WEEKLY, Frequency.MONTHLY, Frequency.YEARLY};
            rule.setFreq(freqs[entity.getFreqType()]);
            // An interval of 1 is the default, so it is left out.
            if (entity.getInterval() > 1) {
                rule.setInterval(entity.getInterval());
            }
            List<WeekdayNum> days = new ArrayList<>();
            for (int[] day : entity.getByDays()) {
                for (Weekday w : Weekday.values()) {
                    // A day number that matches no Weekday is dropped.
                    if (w.javaDayNum == day[0]) days.add(new WeekdayNum(day[1], w));
                }
            }
            rule.setByDay(days);
            if (entity.getEndType() == RepeatEntity.END_ON_DATE && entity.getEndDate() != null) {
                // The end date is written in UTC to match toDate, which reads an UNTIL with a time
                // as UTC.
                Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                c.setTime(entity.getEndDate());
                rule.setUntil(new DateTimeValueImpl(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE),
                        c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)));
            } else if (entity.getEndType() == RepeatEntity.END_AFTER_COUNT && entity.getCount() > 0) {
                rule.setCount(entity.getCount());
            }
            return rule.toIcal().replaceFirst("^RRULE:", "");
        }
    }
}

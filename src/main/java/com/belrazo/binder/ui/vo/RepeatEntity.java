package com.belrazo.binder.ui.vo;

import org.parceler.Parcel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A meet's repeat rule as the screens show it, read from its RRULE: how often (freqType, every
 * interval units, on the days of byDays) and how it ends (endType, with the end date, or after
 * count occurrences).
 */
@Parcel
public class RepeatEntity {
    public static final int FREQ_NONE = 0;
    public static final int FREQ_DAILY = 1;
    public static final int FREQ_WEEKLY = 2;
    public static final int FREQ_MONTHLY = 3;
    public static final int FREQ_YEARLY = 4;

    public static final int END_NEVER = 4;
    public static final int END_ON_DATE = 5;
    public static final int END_AFTER_COUNT = 6;

    int freqType = FREQ_NONE;
    int interval = 1;
    /** BYDAY entries: a day of week (Calendar.SUNDAY ... SATURDAY) and its ordinal in the month, 0 for every. */
    List<int[]> byDays = new ArrayList<>();
    int endType = END_NEVER;
    Date endDate;
    int count;

    public int getFreqType() { return freqType; }
    public void setFreqType(int freqType) { this.freqType = freqType; }
    public int getInterval() { return interval; }
    public void setInterval(int interval) { this.interval = interval; }
    public List<int[]> getByDays() { return byDays; }
    public int getEndType() { return endType; }
    public void setEndType(int endType) { this.endType = endType; }
    public Date getEndDate() { return endDate; }
    public void setEndDate(Date endDate) { this.endDate = endDate; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
}

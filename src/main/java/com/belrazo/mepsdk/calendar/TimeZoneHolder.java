package com.belrazo.mepsdk.calendar;

import java.io.Serializable;
import java.util.TimeZone;

/**
 * A meet's time zone as the schedule screens pass it around: its id and the zone itself.
 */
public class TimeZoneHolder implements Serializable {
    private final String timeZoneId;

    public TimeZoneHolder(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public TimeZone getTimeZone() {
        return TimeZone.getTimeZone(timeZoneId);
    }

    /** The zone's name with its offset from GMT at the given time, e.g. "(GMT-05:00) New York". */
    public String getDisplayName(long atTime) {
        int offset = getTimeZone().getOffset(atTime) / 60000;
        String city = timeZoneId.substring(timeZoneId.lastIndexOf('/') + 1).replace('_', ' ');
        return String.format(java.util.Locale.US, "(GMT%s%02d:%02d) %s", offset < 0 ? "-" : "+",
                Math.abs(offset) / 60, Math.abs(offset) % 60, city);
    }
}

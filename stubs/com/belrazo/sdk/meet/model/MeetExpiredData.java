// Stand-in for the maker's embedding SDK (com.belrazo.sdk.meet.model.MeetExpiredData, not
// obtainable): the meet's maximum length and the minutes left, told to the host before it ends.
package com.belrazo.sdk.meet.model;

public class MeetExpiredData {
    private final long maxDurationMinutes;
    private final long remainingMinutes;

    public MeetExpiredData(long maxDurationMinutes, long remainingMinutes) {
        this.maxDurationMinutes = maxDurationMinutes;
        this.remainingMinutes = remainingMinutes;
    }

    public long getMaxDuration() {
        return maxDurationMinutes;
    }

    public long getRemainingTime() {
        return remainingMinutes;
    }
}

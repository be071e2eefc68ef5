package com.belrazo.binder.config;

/**
 * Holds the one listener that the meet screens tell about plan limits.
 */
public class MeetingLimits {
    private static MeetingLimitListener listener;

    public static void setMeetingLimitListener(MeetingLimitListener l) {
        listener = l;
    }

    public static MeetingLimitListener getMeetingLimitListener() {
        return listener;
    }
}

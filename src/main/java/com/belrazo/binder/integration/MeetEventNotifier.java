package com.belrazo.binder.integration;

/**
 * The meet listener that an integrating app registers, told when a meet is about to run out of
 * time and when it has.
 */
public class MeetEventNotifier {
    /** Hears the meet's time limit. Times are in milliseconds. */
    public interface MeetListener {
        void onMeetWillExpire(String meetId, long remaining, long maxDuration);

        void onMeetExpired(String meetId, long maxDuration);
    }

    private static MeetListener meetListener;

    public static MeetListener getMeetListener() {
        return meetListener;
    }

    public static void setMeetListener(MeetListener listener) {
        meetListener = listener;
    }
}

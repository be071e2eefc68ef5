/*
 * Holds one app-wide meet listener in a static field; setting another replaces it, and null clears
 * it, so getMeetListener may return null.
 */
package com.belrazo.binder.sdk;

/** The embedding app's listener for how its meets end. */
public class MeetListeners {

    public interface MeetListener {
        void onMeetEnded(String meetId);

        void onMeetFailed(int errorCode, String errorMessage);
    }

    private static MeetListener meetListener;

    public static MeetListener getMeetListener() {
        return meetListener;
    }

    public static void setMeetListener(MeetListener listener) {
        meetListener = listener;
    }
}

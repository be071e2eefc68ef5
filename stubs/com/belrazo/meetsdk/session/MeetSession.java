// Stand-in for the meeting media engine (com.belrazo.meetsdk): a plain in-memory engine that keeps
// each session's state and calls back, so that the project's code runs.
package com.belrazo.meetsdk.session;

public final class MeetSession {
    private MeetSession() {
    }

    /** What a meet is joined with: its id and the session key or token. */
    public static class JoinInfo {
        public String meetId;
        public String token;
    }

    public enum RecordingStatus {
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED
    }

    /** One of a meet's attendees as the session lists them. */
    public static class Attendee {
        public String userId;
        public String name;
    }
}

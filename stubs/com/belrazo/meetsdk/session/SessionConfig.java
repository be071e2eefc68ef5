// Stand-in for the meeting media engine (com.belrazo.meetsdk): a plain in-memory engine that keeps
// each session's state and calls back, so that the project's code runs.
package com.belrazo.meetsdk.session;

public final class SessionConfig {
    private SessionConfig() {
    }

    /** How a session is started or joined. */
    public static class Params {
        public String topic;
        public String nickName;
        public boolean showMeetPage;
        public boolean sdrBroadcast;
        public boolean muteAudioWhenJoin;
        public boolean anonymous;
        public boolean speakerOn;
        public String name;
        public String userId;
        public String sessionId;
        public String token;
        public String binderId;
        public boolean autoRecordEnabled;
        public boolean autoRecord;
        public boolean callEnabled;
        public boolean audioCallEnabled;

        @Override
        public String toString() {
            return "Params{topic=" + topic + ", nickName=" + nickName + ", userId=" + userId
                    + ", sessionId=" + sessionId + ", binderId=" + binderId + ", anonymous=" + anonymous
                    + ", speakerOn=" + speakerOn + ", autoRecord=" + autoRecord + "}";
        }
    }
}

package com.belrazo.binder.control;

/**
 * The meet options that the host sets for the meets it starts. Each option is 1 (on), 0 (off) or
 * 2 (not set: the server keeps its setting).
 */
public class MeetOptionsManager {
    private static final MeetOptionsManager INSTANCE = new MeetOptionsManager();

    /** One value per meet option. */
    public static class MeetConfig {
        public int shareFile = 2;
        public int sharing = 2;
        public int annotate = 2;
        public int invite = 2;
        public int video = 2;
        public int audio = 2;
        public int attendeeInvite = 2;
        public int participant = 2;
        public int autoJoinAudio = 2;
        public int attendeeUnmute = 2;
        public int attendeeMuteOnEntry = 2;
        public int attendeeVideo = 2;
        public int hostUnmuteAll = 2;
        public int presenterUnmuteAll = 2;
    }

    private final MeetConfig config = new MeetConfig();

    public static MeetOptionsManager getInstance() {
        return INSTANCE;
    }

    public MeetConfig getConfig() {
        return config;
    }
}

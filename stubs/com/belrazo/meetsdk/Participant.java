// Stand-in for the meeting media engine (com.belrazo.meetsdk): a plain in-memory engine that keeps
// each session's state and calls back, so that the project's code runs.
package com.belrazo.meetsdk;

/** One entry of a session's roster. */
public interface Participant extends RosterObject {
    enum AudioStatus {
        None,
        Mute,
        Unmute
    }

    String getParticipantId();

    boolean isMyself();

    AudioStatus getAudioStatus();

    Telephony.TelephonyStatus getTelephonyStatus();

    enum VideoStatus {
        None,
        On,
        Off
    }

    VideoStatus getVideoStatus();
}

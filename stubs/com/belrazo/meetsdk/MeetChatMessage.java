// Stand-in for the meeting media engine (com.belrazo.meetsdk): a plain in-memory engine that keeps
// each session's state and calls back, so that the project's code runs.
package com.belrazo.meetsdk;

/** One chat message of a meet. */
public class MeetChatMessage {
    private final String senderId;
    private final String text;
    private final long time;
    private boolean prepared;

    public MeetChatMessage(String senderId, String text, long time) {
        this.senderId = senderId;
        this.text = text;
        this.time = time;
    }

    /** Marks the message ready for display (the engine's text is already plain). */
    public void prepare() {
        prepared = true;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getText() {
        return text;
    }

    public long getTime() {
        return time;
    }
}

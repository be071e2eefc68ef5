package com.belrazo.binder.common.event;

/**
 * A meet UI event on the EventBus, known by its code (5001: an invite waits until the meet files
 * are saved, so the participant list is to be shown). A subscriber that re-posts it marks the
 * copy handled.
 */
public class MeetEvent {
    public final int code;
    public boolean handled;

    public MeetEvent(int code) {
        this.code = code;
    }

    public static MeetEvent of(int code) {
        return new MeetEvent(code);
    }
}

package com.belrazo.mepsdk.util;

import com.belrazo.binder.ui.meet.LiveMeetManager;

/**
 * Whether a meet is running, for the screens that must not interrupt it (the meeting-link check
 * on coming to the foreground).
 */
public class MeetStateTracker {
    private static final MeetStateTracker INSTANCE = new MeetStateTracker();

    /** Meeting links may name the portal by its site name instead of its whole domain. */
    public static boolean siteNameEnabled;

    public static MeetStateTracker getInstance() {
        return INSTANCE;
    }

    /** An activity paused; the meet's state is read afresh at the next check, so nothing is kept. */
    public void onPause() {
    }

    public boolean isActive() {
        return LiveMeetManager.getInstance().isInMeet();
    }
}

package com.belrazo.binder.ui.util;

import android.text.TextUtils;

/**
 * Sorts the errors of a meet join.
 */
public class MeetErrorUtils {
    /** The meet that was asked for does not exist. */
    public static final int MEET_NOT_FOUND = 404;
    /** The meet that was asked for has ended. */
    public static final int MEET_ENDED = 410;

    /**
     * True when a join of meetId failed because of the meet itself (it does not exist or has
     * ended) rather than because of this join.
     */
    public static boolean isSessionError(String meetId, int code) {
        return !TextUtils.isEmpty(meetId) && (code == MEET_NOT_FOUND || code == MEET_ENDED);
    }
}

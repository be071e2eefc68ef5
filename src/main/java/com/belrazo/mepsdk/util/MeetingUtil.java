package com.belrazo.mepsdk.util;

import android.app.Activity;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.mepsdk.domain.OpenChat;

/**
 * Opening meetings from lists that find them.
 */
public class MeetingUtil {

    /** Opens the meeting's conversation. */
    public static void openMeeting(Activity activity, UserBinder meetBinder) {
        new OpenChat(activity, null).open(meetBinder);
    }
}

package com.belrazo.binder.ui.util;

import android.app.Activity;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.mepsdk.R;

/**
 * Whether a meet may be joined now: another meet in progress blocks it (and says so).
 */
public class MeetStateChecker {

    public static boolean isMeetBlocked(UserBinder meet, Activity activity) {
        if (!LiveMeetManager.isMeetInProgress() || LiveMeetManager.isCurrentMeet(meet.getMeetSessionKey())) {
            return false;
        }
        MXAlertDialog.show(activity, AppContext.getString(R.string.Unable_to_make_the_call_Another_meet_is_in_progress), null);
        return true;
    }
}

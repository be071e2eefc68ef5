package com.belrazo.binder.ui.util;

import android.content.Context;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.mepsdk.R;

/**
 * Checks, before a meet is joined, that no other meet is running here.
 */
public class MeetJoinHelper {

    /** True (and the user is told) when another meet is in progress. */
    public static boolean checkConflict(UserBinder meet, Context context) {
        if (!LiveMeetManager.isMeetInProgress()) return false;
        MXAlertDialog.showAlert(context, context.getString(R.string.Concurrent_Audio_Device), null);
        return true;
    }
}

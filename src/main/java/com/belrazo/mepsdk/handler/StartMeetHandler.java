package com.belrazo.mepsdk.handler;

import android.app.Activity;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.MXAlertDialog;

/**
 * Starts (or, after it ended, restarts) a scheduled meet as its host through LiveMeetManager and
 * joins it, then opens the meeting screen; a failure is shown on the activity that asked.
 */
public class StartMeetHandler implements LiveMeetManager.MeetCallback {
    private final Activity activity;
    private final UserBinder meet;

    /** A restart (the meet ended before its end time) starts the same way as a first start. */
    public StartMeetHandler(Activity activity, UserBinder meet, boolean restart) {
        this.activity = activity;
        this.meet = meet;
    }

    public void start() {
        LiveMeetManager.getInstance().startScheduledMeet(meet, null, true, this);
    }

    @Override
    public void onSuccess(String meetId) {
        ContainerIds.startMeetActivity(activity, null);
    }

    @Override
    public void onError(int errCode, String errMessage) {
        if (activity != null && !activity.isFinishing()) {
            MXAlertDialog.show(activity, errMessage, null);
        }
    }
}

package com.belrazo.mepsdk.handler;

import android.app.Activity;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.MXAlertDialog;

/**
 * Joins a scheduled meet by its session key through LiveMeetManager and opens the meeting screen;
 * a failure is shown on the activity that asked.
 */
public class JoinMeetHandler implements LiveMeetManager.JoinCallback {
    private final Activity activity;
    private final UserBinder meet;

    public JoinMeetHandler(Activity activity, UserBinder meet) {
        this.activity = activity;
        this.meet = meet;
    }

    public void join() {
        LiveMeetManager.getInstance().joinMeet(meet.getMeetSessionKey(), this, null);
    }

    @Override
    public void onStatusChanged(String status) {
        ContainerIds.startMeetActivity(activity, null);
    }

    @Override
    public void onError(int errCode, String errMessage) {
        if (activity != null && !activity.isFinishing()) {
            MXAlertDialog.show(activity, errMessage, null);
        }
    }

    @Override
    public void onHostStatus(LiveMeetManager.HostStatus hostStatus) {
    }
}

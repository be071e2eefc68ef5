/*
 * Asks LiveMeetManager to join by the binder's meet session key. Through an anonymous callback, it
 * opens the meeting activity from the stored context on each status change, or shows the error
 * text as a toast.
 */
package com.belrazo.mepsdk.meet;

import android.content.Context;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.util.Log;

/**
 * Joins the meet of a meet binder as the signed-in user and opens the meeting screen; a failure
 * is told in a toast.
 */
public class MeetLauncher {
    /**
     * Used both to start the meeting activity and to show the toast, so it must stay usable until
     * the join answers.
     */
    private final Context context;
    private final UserBinder meet;

    public MeetLauncher(Context context, UserBinder meet) {
        this.context = context;
        this.meet = meet;
    }

    public void launch() {
        LiveMeetManager.getInstance().joinMeet(meet.getMeetSessionKey(), new LiveMeetManager.JoinCallback() {
            @Override
            public void onStatusChanged(String status) {
                Log.d("MeetLauncher", "launch: status={}", status);
                // No status value is checked; every reported status change opens the meeting
                // activity.
                ContainerIds.startMeetActivity(context, null);
            }

            @Override
            public void onError(int errCode, String errMessage) {
                FragmentLauncher.showToast(context, errMessage);
            }

            @Override
            public void onHostStatus(LiveMeetManager.HostStatus hostStatus) {
            }
        }, null);
    }
}

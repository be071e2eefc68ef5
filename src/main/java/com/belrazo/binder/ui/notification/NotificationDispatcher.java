package com.belrazo.binder.ui.notification;

import android.content.Intent;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.ring.RingCallManager;
import com.belrazo.mepsdk.MepClientHelper;
import com.belrazo.mepsdk.SdkSession;
import com.belrazo.mepsdk.util.ExternalUtil;
import com.belrazo.util.Log;

/**
 * Carries on a tapped meet-call notification (MIA): for the signed-in account the meet rings
 * again; for a session that timed out or another account, the app's session-timeout check takes
 * the notification (the expired notice, or the switch-account prompt) and carries it on.
 */
public class NotificationDispatcher {
    private static final String TAG = "NotificationDispatcher";

    public static void dispatchIntent(final Intent intent) {
        final String userId = intent.getStringExtra("user_id");
        if (!MepClientHelper.isCurrentUserIntent(intent) || !SdkSession.isLoggedIn()) {
            ExternalUtil.showExpiredNotice(intent);
            return;
        }
        LiveMeetManager.getInstance().loadUserBinder(intent.getStringExtra("session_key"), true, new Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder meet) {
                if (meet != null && !meet.isMeetEnded()) {
                    RingCallManager.getInstance().startRingForMeet(meet, userId, true);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "dispatchIntent: errorCode={}, message={}", errorCode, message);
            }
        });
    }
}

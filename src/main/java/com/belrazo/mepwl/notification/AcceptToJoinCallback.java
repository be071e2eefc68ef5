/*
 * Receives the result of the account check made for an accept-to-join intent and decides how the
 * join goes on. When the intent belongs to the current user, it joins directly, shows the
 * session-expired notice, or switches away from the logged-out account. Otherwise it switches to
 * the intent's account and joins once that switch succeeds.
 */
package com.belrazo.mepwl.notification;

import com.belrazo.binder.common.feature.FeatureFlags;

import android.app.Activity;
import android.content.Intent;

import com.belrazo.binder.model.entity.AccountEntity;
import com.belrazo.mepsdk.SdkSession;
import com.belrazo.mepsdk.MepClientHelper;
import com.belrazo.util.Log;

final class AcceptToJoinCallback implements MepClientHelper.SwitchAccountListener {
    final Intent intent;
    final String meetId;
    final String userId;
    final Activity activity;

    AcceptToJoinCallback(final Intent intent, final String meetId, final String userId, final Activity activity) {
        this.intent = intent;
        this.meetId = meetId;
        this.userId = userId;
        this.activity = activity;
    }

    @Override
    public void onAccountSelected(final AccountEntity accountEntity) {
        if (MepClientHelper.isCurrentUserIntent(intent)) {
            if (SdkSession.isLoggedIn()) {
                Log.d(MEPNotificationActivity.TAG, "handleAcceptToJoin: current user is linked");
                MEPNotificationActivity.acceptToJoin(meetId, userId);
            } else if (MepClientHelper.isCurrentSessionTimeout(intent)) {
                Log.d(MEPNotificationActivity.TAG, "handleAcceptToJoin: current user is session timeout");
                MEPNotificationActivity.showSessionExpiredDialog(activity, intent);
            } else if (FeatureFlags.isAutoSwitchEnabled(activity)) {
                MEPNotificationActivity.switchFromLoggedOutAccount(activity, intent);
            }
            // Every current-user branch ends here. acceptToJoin takes no activity, so the join it
            // started carries on after this finish.
            MEPNotificationActivity.finishNotificationActivity(activity);
        } else {
            Log.d(MEPNotificationActivity.TAG, "handleAcceptToJoin: meet from another account");
            // The wrapped listener joins only after switchAccount succeeds; switchAccount finishes
            // or prompts on its own error paths.
            MEPNotificationActivity.switchAccount(activity, userId, intent, new AcceptToJoinAccountSwitchListener(this));
        }
    }

    @Override
    public void onCancel() {
        MEPNotificationActivity.finishNotificationActivity(activity);
    }
}

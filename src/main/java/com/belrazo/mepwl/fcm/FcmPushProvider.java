package com.belrazo.mepwl.fcm;

import android.content.Intent;
import android.text.TextUtils;

import com.belrazo.binder.common.account.AccountListener;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.mepsdk.MepClientHelper;
import com.belrazo.mepsdk.SdkSession;
import com.belrazo.sdk.common.ApiCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's push provider (MepClientHelper's account listener): registers the FCM token for the
 * stored accounts once the session is online, and watches the heads-up call pushes that are up.
 */
public class FcmPushProvider implements AccountListener {
    private final Map<Integer, MeetStatusMonitor> pendingPushes = new HashMap<>();
    private String token;
    private String registrationId;

    @Override
    public void onNewToken(String token) {
        this.token = token;
        refresh(null);
    }

    @Override
    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    @Override
    public void onPolicyAgreed() {
        refresh(null);
    }

    /** Registers the token that the server does not have yet, when a session is online. */
    @Override
    public void refresh(ApiCallback<Void> callback) {
        if (token != null && !TextUtils.equals(token, registrationId) && SdkSession.isLoggedIn()) {
            MepClientHelper.registerNotificationDefault(null, token, AppContext.getInstance().getNotificationChannelID(), null);
            registrationId = token;
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    /**
     * A heads-up call notification was posted under the id: it is watched until the call is
     * answered or ends (MeetStatusMonitor), then taken away or made quiet.
     */
    public synchronized void notifyHeadsUp(int id, Intent intent) {
        MeetStatusMonitor monitor = new MeetStatusMonitor(AppContext.getContext(), intent.getStringExtra("user_id"), intent.getStringExtra("session_key"));
        pendingPushes.put(id, monitor);
        monitor.execute(intent);
    }

    /** The call notification of the id was answered, dismissed or replaced: no longer watched. */
    public synchronized void clearPendingPush(int id) {
        MeetStatusMonitor monitor = pendingPushes.remove(id);
        if (monitor != null) {
            monitor.cancel(false);
        }
    }
}

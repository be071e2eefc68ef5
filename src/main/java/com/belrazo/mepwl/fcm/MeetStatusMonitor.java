/*
 * Waits in the background for a meeting push to settle, then updates that meeting's notification.
 * onPreExecute subscribes an interactor to the meeting, and the listener callbacks release a
 * one-count latch that doInBackground waits on for up to 30 seconds. The interactor is for another
 * domain when multi-domain is on and an account matches the domain; otherwise it is for the
 * current domain. The latch is released by a join, a decline, the meeting's end, or a qualifying
 * RSVP status. When the wait ends, onPostExecute updates the notification unless the task was
 * cancelled, then releases the interactor. The intent given to execute is the one shown again as a
 * normal notification.
 */
package com.belrazo.mepwl.fcm;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.AccountEntity;
import com.belrazo.binder.model.interactor.AccountListInteractor;
import com.belrazo.binder.model.interactor.CurrentDomainMeetInteractor;
import com.belrazo.binder.model.interactor.MeetStatusInteractor;
import com.belrazo.binder.model.interactor.OtherDomainMeetInteractor;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.common.feature.FeatureFlags;
import com.belrazo.mepsdk.MepClientHelper;
import com.belrazo.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MeetStatusMonitor extends AsyncTask<Intent, Void, Void> implements MeetStatusInteractor.MeetStatusListener {
    private final Context context;
    private final String meetId;
    private final String domain;
    private Intent intent;
    /**
     * The count is one, so the first release from any listener callback ends the wait. Later
     * countDown calls on a zero count do nothing, so duplicate events are harmless.
     */
    private CountDownLatch latch = new CountDownLatch(1);
    /**
     * Holds the update time from the previous onUserNotJoin call. -1 means none has arrived yet,
     * so the first report only sets a baseline. It is reset after each run.
     */
    private long rsvpUpdatedTime = -1;
    private MeetStatusInteractor interactor;

    public MeetStatusMonitor(Context context, String domain, String meetId) {
        this.context = context;
        this.domain = domain;
        this.meetId = meetId;
    }

    private void countDownOnStatus(int status) {
        // Only statuses 10, 20 and 30 end the wait. Any other RSVP value keeps waiting until the
        // timeout or another event.
        if (status == 10 || status == 20 || status == 30) {
            latch.countDown();
        }
    }

    private void updateMIA(String sessionKey) {
        Log.d("MeetStatusMonitor", "updateMIA: sessionKey={}", sessionKey);
        // A null or empty key leaves every notification untouched.
        if (TextUtils.isEmpty(sessionKey)) {
            return;
        }

        Log.d("MeetStatusMonitor", "updateMIA: mIntent={}, meetId={}, currMeetId={}", intent, meetId, LiveMeetManager.getInstance().getMeetId());
        // When the live meeting is this one, its pending push is cleared and its notification
        // removed. Otherwise the saved intent, if there is one, is shown again as a normal
        // notification.
        if (meetId.equals(LiveMeetManager.getInstance().getMeetId())) {
            FcmPushProvider provider = (FcmPushProvider) MepClientHelper.getAccountListener();
            if (provider != null) {
                provider.clearPendingPush(FCMService.Companion.parseNotificationId(meetId));
            }
            FCMService.Companion.cancelNotification(context, meetId);
        } else if (intent != null) {
            FCMService.Companion.showNormalMia(context, intent);
        }

    }

    @Override
    protected Void doInBackground(Intent... intents) {
        Log.d("MeetStatusMonitor", "doInBackground: await...");
        if (intents != null && intents.length > 0) {
            intent = intents[0];
        }
        try {
            // A timeout returns false, which is ignored, so onPostExecute runs the same way
            // whether an event arrived or not. An interrupt is printed and also falls through.
            latch.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Log.d("MeetStatusMonitor", "doInBackground: await...done");
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        Log.d("MeetStatusMonitor", "onPostExecute: ");
        // AsyncTask calls onCancelled instead of this method for a cancelled task, so this check
        // only guards the notification update. The interactor is released in both paths.
        if (!isCancelled()) {
            updateMIA(meetId);
        }
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
        rsvpUpdatedTime = -1;
    }

    @Override
    public void onUserJoined() {
        Log.d("MeetStatusMonitor", "onUserJoined: ");
        latch.countDown();
    }

    @Override
    public void onUserDeclined() {
        Log.d("MeetStatusMonitor", "onUserDeclined: ");
        latch.countDown();
    }

    @Override
    protected void onCancelled() {
        Log.d("MeetStatusMonitor", "onCancelled: ");
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    protected void onPreExecute() {
        Log.d("MeetStatusMonitor", "onPreExecute: ");
        AccountEntity account = null;
        // The account lookup happens only with multi-domain on. Otherwise account stays null and
        // the current-domain branch below is taken.
        if (FeatureFlags.isMultiDomain()) {
            AccountListInteractor accountInteractor = new AccountListInteractor();
            account = accountInteractor.findAccountById(domain);
        }
        Log.d("MeetStatusMonitor", "onStartCommand: acct={}, meetId={}", account, meetId);
        if (FeatureFlags.isMultiDomain() && account != null) {
            Log.d("MeetStatusMonitor", "onPreExecute: from another domain");
            interactor = new OtherDomainMeetInteractor(account.getDomain());
        } else {
            Log.d("MeetStatusMonitor", "onPreExecute: from current domain");
            interactor = new CurrentDomainMeetInteractor();
        }

        // This runs on the main thread before doInBackground, so the listener is registered before
        // the wait begins.
        interactor.subscribe(meetId, this);
        interactor.start();
    }

    @Override
    public void onUserNotJoin(int rsvpStatus, long rsvpUpdatedTime) {
        Log.d("MeetStatusMonitor", "onUserNotJoin: rsvpStatus={}, mRsvpUpdatedTime={}, rsvpUpdatedTime={}",
                rsvpStatus, this.rsvpUpdatedTime, rsvpUpdatedTime);
        // Status 20 ends the wait directly. Otherwise a changed update time counts as an RSVP
        // change. For example, calls (5, 1000) then (10, 2000) store 1000 first; the second call
        // sees 2000 differ and passes 10 to onRSVPStatusChanged, which counts down. The same time
        // twice changes nothing.
        if (rsvpStatus == 20) {
            latch.countDown();
        } else if (this.rsvpUpdatedTime != -1 && this.rsvpUpdatedTime != rsvpUpdatedTime) {
            onRSVPStatusChanged(rsvpStatus);
        }
        this.rsvpUpdatedTime = rsvpUpdatedTime;
    }

    @Override
    public void onRSVPStatusChanged(int newStatus) {
        Log.d("MeetStatusMonitor", "onRSVPStatusChanged: newStatus={}", newStatus);
        countDownOnStatus(newStatus);
    }

    @Override
    public void onMeetEnded() {
        Log.d("MeetStatusMonitor", "onMeetEnded: ");
        latch.countDown();
    }
}

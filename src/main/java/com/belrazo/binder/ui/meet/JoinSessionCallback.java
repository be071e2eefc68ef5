/*
 * Handles the result of the anonymous join started by FetchOwnerCapCallback, reaching the manager,
 * session id and join callback through that object. On success it stores the session provider in
 * LiveMeetManager and attaches its listeners. It then uses the binder info and participants to
 * choose between reporting a waiting host and reporting the session key. On failure it either
 * shows a session-error dialog or forwards the error.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.CoBrowseTab;
import com.belrazo.binder.ui.common.MeetErrorDialogs;
import com.belrazo.binder.ui.util.MeetErrorUtils;
import com.belrazo.meetsdk.CompletionCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.session.SessionProvider;
import com.belrazo.util.Log;

import java.util.List;

class JoinSessionCallback implements CompletionCallback<SessionProvider> {
    final FetchOwnerCapCallback fetch;

    JoinSessionCallback(FetchOwnerCapCallback callback) {
        this.fetch = callback;
    }

    @Override
    public void onCompleted(SessionProvider session) {
        Log.i(TAG, "joinSessionAsAnonymousForApp successfully!");
        LiveMeetManager.logMeetEvent(TAG, "joinSessionAsAnonymousForApp() onCompleted");
        // The manager is registered with its foreground object and becomes the holder of the new
        // session. The two listener setters that follow read sessionProvider, so this assignment
        // must stay before them.
        fetch.liveMeetManager.foreground.addCallback(fetch.liveMeetManager);
        fetch.liveMeetManager.sessionProvider = session;
        fetch.liveMeetManager.sessionProvider.setPresenterHostListener(fetch.liveMeetManager.presenterHostListener);
        fetch.liveMeetManager.sessionProvider.setMeetExpiryListener(fetch.liveMeetManager.meetExpiryListener);

        BinderInfo binderInfo = fetch.liveMeetManager.sessionProvider.getBinderInfo();
        List<Participant> sessionMembers = fetch.liveMeetManager.sessionProvider.getParticipants();
        // One member marked as expert alternate is enough, and the scan stops there. Every
        // non-null member is cast to CoBrowseTab.
        boolean isExpertAlternateMode = false;
        if (sessionMembers != null) {
            for (Participant member : sessionMembers) {
                if (member != null) {
                    if (((CoBrowseTab) member).isExpertAlternate()) {
                        isExpertAlternateMode = true;
                        break;
                    }
                }
            }

        }

        // A personal room without an expert alternate reports WAITING and returns before the
        // join is treated as complete.
        if (binderInfo != null && binderInfo.isPersonalRoom() && !isExpertAlternateMode) {
            Log.i(TAG, "joinMeetWithAccount: completed, it is personal room.");
            if (fetch.joinCallback != null) {
                fetch.joinCallback.onHostStatus(LiveMeetManager.HostStatus.WAITING);
            }
            // Proximity is not enabled on this path.
            return;
        } else {
            // Every other case, including a null binderInfo, enables proximity and reports the
            // session key through onStatusChanged. For example, a personal room in which one
            // participant is an expert alternate takes this branch rather than WAITING.
            fetch.liveMeetManager.setProximityEnabled(true);

            if (fetch.joinCallback != null) {
                fetch.joinCallback.onStatusChanged(fetch.liveMeetManager.sessionProvider.getSessionKey());
            }
        }
    }

    @Override
    public void onFailed(MeetError error) {
        Log.e(TAG, "joinSessionAsAnonymousForApp failed and error code is " + error.getCode() + ", error message is " + error.getMessage());
        LiveMeetManager.logMeetFormatted(TAG, "joinSessionAsAnonymousForApp() onFailed, error={}", error);
        // Session errors are shown as a dialog and are not passed to joinCallback.
        if (MeetErrorUtils.isSessionError(fetch.sessionId, error.getCode())) {
            MeetErrorDialogs.showSessionError();
        } else {
            if (fetch.joinCallback != null) {
                fetch.joinCallback.onError(error.getCode(), error.getMessage());
            }
        }
    }

    private static final String TAG = "LiveMeetManager";
}

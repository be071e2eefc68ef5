package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.MeetMember;
import com.belrazo.binder.ui.common.CommonHelper;
import com.belrazo.binder.ui.util.ErrorUtil;
import com.belrazo.meetsdk.CompletionCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetSession;
import com.belrazo.meetsdk.SessionMember;
import com.belrazo.meetsdk.session.ActiveSession;
import com.belrazo.util.Log;

import java.util.List;

/**
 * Finishes an anonymous join started by FetchOwnerCapCallback, whose fields supply the manager,
 * the name and the join callback.
 */
class JoinSessionCallback implements CompletionCallback<MeetSession> {
    final FetchOwnerCapCallback fetch;

    JoinSessionCallback(FetchOwnerCapCallback callback) {
        this.fetch = callback;
    }

    @Override
    public void onCompleted(MeetSession session) {
        Log.i(TAG, "joinSessionAsAnonymousForApp successfully!");
        LiveMeetManager.logMeetEvent(TAG, "joinSessionAsAnonymousForApp() onCompleted");
        fetch.liveMeetManager.foreground.addListener(fetch.liveMeetManager);
        // The session and its listeners are stored before any result is reported, so later manager
        // calls see this session.
        fetch.liveMeetManager.sessionProvider = (ActiveSession) session;
        fetch.liveMeetManager.sessionProvider.setPresenterHostListener(fetch.liveMeetManager.presenterHostListener);
        fetch.liveMeetManager.sessionProvider.setMeetExpiryListener(fetch.liveMeetManager.meetExpiryListener);

        BinderInfo binderInfo = fetch.liveMeetManager.sessionProvider.getBinderInfo();
        List<SessionMember> sessionMembers = fetch.liveMeetManager.sessionProvider.getMembers();
        // One member marked as expert alternate is enough, and the scan stops there. Every
        // non-null member is cast to MeetMember.
        boolean isExpertAlternateMode = false;
        if (sessionMembers != null) {
            for (SessionMember member : sessionMembers) {
                if (member != null) {
                    if (((MeetMember) member).isExpertAlternate()) {
                        isExpertAlternateMode = true;
                        break;
                    }
                }
            }

        }

        // A personal room without an expert alternate reports WAITING and returns without
        // onMeetJoined, so the join is not treated as complete.
        if (binderInfo != null && binderInfo.isPersonalRoom() && !isExpertAlternateMode) {
            Log.i(TAG, "joinMeetWithAccount: completed, it is personal room.");
            if (fetch.joinCallback != null) {
                fetch.joinCallback.onHostStatus(LiveMeetManager.HostStatus.WAITING);
            }
            return;
        } else {
            fetch.liveMeetManager.onMeetJoined();

            if (fetch.joinCallback != null) {
                fetch.joinCallback.onJoined(fetch.liveMeetManager.sessionProvider.getSessionKey());
            }
        }
    }

    @Override
    public void onFailed(MeetError error) {
        Log.e(TAG, "joinSessionAsAnonymousForApp failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
        LiveMeetManager.logMeetFormatted(TAG, "joinSessionAsAnonymousForApp() onFailed, error={}", error);
        // Account errors show the shared account error and are not passed to joinCallback.
        if (ErrorUtil.isAccountError(fetch.name, error.getErrorCode())) {
            CommonHelper.showAccountError();
        } else {
            if (fetch.joinCallback != null) {
                fetch.joinCallback.onError(error.getErrorCode(), error.getErrorMessage());
            }
        }
    }

    private static final String TAG = "LiveMeetManager";
}

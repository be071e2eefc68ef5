/*
 * Once the preceding owner-capability step completes, this callback builds session parameters from
 * its stored name, user id, session id and token and joins the session anonymously. It hands
 * itself to a JoinSessionCallback, which reads these same fields back. On error it joins nothing
 * and forwards the code and message to joinCallback when one is set.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.core.SdkFactory;
import com.belrazo.meetsdk.session.SessionConfig;
import com.belrazo.meetsdk.session.SessionFactory;
import com.belrazo.util.Log;

class FetchOwnerCapCallback implements Callback<Void> {
    final LiveMeetManager liveMeetManager;
    final String name;
    final String userId;
    final String sessionId;
    final String token;
    final LiveMeetManager.JoinCallback joinCallback;

    FetchOwnerCapCallback(LiveMeetManager liveMeetManager, String name, String userId, String sessionId,
                          String token, LiveMeetManager.JoinCallback joinCallback) {
        this.liveMeetManager = liveMeetManager;
        this.name = name;
        this.userId = userId;
        this.sessionId = sessionId;
        this.token = token;
        this.joinCallback = joinCallback;
    }

    @Override
    public void onCompleted(Void aBoolean) {
        SessionConfig.Params sessionParams = new SessionConfig.Params();
        sessionParams.name = name;
        sessionParams.userId = userId;
        sessionParams.sessionId = sessionId;
        sessionParams.token = token;
        Log.d(TAG, "joinSessionAsAnonymousForApp begin!");
        // The join uses liveMeetManager's application and sessionListener. Its result goes to a
        // JoinSessionCallback built on this object, which later reads liveMeetManager, sessionId
        // and joinCallback from it.
        SessionFactory.getInstance().joinAnonymously(liveMeetManager.application, "https://www.meet.example",
                SdkFactory.getConfig(), sessionParams, liveMeetManager.sessionListener, new JoinSessionCallback(this));
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.w(TAG, "joinSessionAsAnonymousForApp() fetchSessionOwnerCap onError, errorCode={}, message={}", errorCode, message);
        if (joinCallback != null) {
            joinCallback.onError(errorCode, message);
        }
    }

    private static final String TAG = "LiveMeetManager";
}

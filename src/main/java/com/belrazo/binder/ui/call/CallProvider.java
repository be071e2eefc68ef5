package com.belrazo.binder.ui.call;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.Call;

/**
 * Places one-to-one calls and joins a meet's audio call.
 */
public interface CallProvider {
    /** Calls the callee; call is a call to take over, or null for a new one. */
    void startCall(Call call, User callee, String conversationId, CallConfig.CallOptions options,
                   ApiCallback<CallSession> callback);

    void joinCall(Meet meet, ApiCallback<CallSession> callback);
}

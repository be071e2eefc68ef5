package com.belrazo.binder.ui.call.impl;

import com.belrazo.binder.ui.call.CallConfig;
import com.belrazo.binder.ui.call.CallProvider;
import com.belrazo.binder.ui.call.common.CallManager;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.chat.impl.ChatClientImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.impl.CallSessionImpl;
import com.belrazo.sdk2.meet.model.Call;

import java.util.UUID;

/**
 * Calls through the calling SDK; the call placed last is the CallManager's session.
 */
public class CallProviderImpl implements CallProvider {
    @Override
    public void startCall(Call call, User callee, String conversationId, CallConfig.CallOptions options,
                          ApiCallback<CallSession> callback) {
        if (callee == null) {
            if (callback != null) callback.onError(400, "no one to call");
            return;
        }
        Call placed = call != null ? call : new Call(UUID.randomUUID().toString(), callee.getName(), callee.getUniqueId());
        CallSession session = new CallSessionImpl(placed);
        CallManager.getInstance().setSession(session);
        if (callback != null) callback.onCompleted(session);
    }

    /** Joins the meet's audio call by its meet id. */
    @Override
    public void joinCall(Meet meet, ApiCallback<CallSession> callback) {
        Call call = new Call(meet.getMeetId(), meet.getTopic(), null);
        ChatClientImpl.getInstance().joinCall(call, callback);
    }
}

// Stand-in for the maker's calling SDK (com.belrazo.sdk2.chat.impl.ChatClientImpl, not
// obtainable): joins an incoming PBX call, answering with a session in the call.
package com.belrazo.sdk2.chat.impl;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.impl.CallSessionImpl;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallState;

public class ChatClientImpl {
    private static final ChatClientImpl INSTANCE = new ChatClientImpl();

    public static ChatClientImpl getInstance() {
        return INSTANCE;
    }

    /** Joins the call; a call that has already ended cannot be joined. */
    public void joinCall(Call call, ApiCallback<CallSession> callback) {
        if (call.getState() == CallState.ENDED) {
            if (callback != null) {
                callback.onError(404, "The call has ended");
            }
            return;
        }
        CallSessionImpl.updateCallStatus(call, CallState.CONNECTED, null);
        if (callback != null) {
            callback.onCompleted(new CallSessionImpl(call));
        }
    }

    /** Adds the user to the signed-in user's contacts on the server. */
    public void addContactWithUserId(final String userId, final ApiCallback<com.belrazo.sdk.common.model.User> callback) {
        com.belrazo.isdk.protocol.JsonRequest req = new com.belrazo.isdk.protocol.JsonRequest("ADD_CONTACT");
        req.addDataItem("user_id", userId);
        com.belrazo.isdk.SdkClient.getInstance().sendRequest(req, (response, requestId) -> {
            if (callback == null) {
                return;
            }
            if (response.isSuccess()) {
                com.belrazo.binder.model.entity.Member user = new com.belrazo.binder.model.entity.Member();
                user.setObjectId(userId);
                callback.onCompleted(new com.belrazo.sdk.common.impl.UserImpl(user));
            } else {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        });
    }
}

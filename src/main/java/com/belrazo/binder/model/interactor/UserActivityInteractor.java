package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.util.Log;

import java.util.UUID;

/**
 * Posts a user activity record to the server. It holds no subscription, so cleanup has nothing to
 * release.
 */
public class UserActivityInteractor implements LinkInteractor {
    private static final String TAG = UserActivityInteractor.class.getSimpleName();

    private Sdk sdk;

    public UserActivityInteractor() {
        sdk = SdkFactory.getSdk();
    }

    @Override
    public void linkAccount(String accountId, String actionGroupId,
                            String actionTypeId, String client_ip, String boardId,
                            String detail, final Callback<Void> callback) {

        Request req = new Request("POST_USER_ACTIVITY");
        req.setRequestId(UUID.randomUUID().toString());
        req.setTargetId(sdk.getSessionKey());
        req.put("action_group_id", actionGroupId);
        req.put("action_type_id", actionTypeId);
        req.put("platform", "Android");
        req.put("client_ip", client_ip);
        // board_id and account_id are sent only when non-empty. The other fields are sent as
        // given, including null.
        if (!TextUtils.isEmpty(boardId)) {
            req.put("board_id", boardId);
        }
        if (!TextUtils.isEmpty(accountId)) {
            req.put("account_id", accountId);
        }
        req.put("detail", detail);
        Log.i(TAG, "subscribe: req={}", req);

        sdk.send(req, new Sdk.RequestCallback() {
            @Override
            public void onResponse(Response response, String url) {
                if (response.getStatus() == Response.Status.SUCCESS) {
                    callback.onCompleted(null);
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void cleanup() {

    }
}

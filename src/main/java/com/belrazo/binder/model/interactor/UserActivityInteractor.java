/*
 * Reports a user activity to the server as a POST_USER_ACTIVITY request, keyed to the current
 * session, sent through the SDK client under the LinkInteractor contract.
 */
package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.util.Log;

import java.util.UUID;

public class UserActivityInteractor implements LinkInteractor {
    private static final String TAG = UserActivityInteractor.class.getSimpleName();

    private SdkClient sdk;

    public UserActivityInteractor() {
        sdk = SdkFactory.getClient();
    }

    @Override
    public void linkAccount(String accountId, String actionGroupId,
                            String actionTypeId, String client_ip, String boardId,
                            String detail, final Callback<Void> callback) {

        JsonRequest req = new JsonRequest("POST_USER_ACTIVITY");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getSessionKey());
        req.addDataItem("action_group_id", actionGroupId);
        req.addDataItem("action_type_id", actionTypeId);
        // The platform value is fixed. Group, type, client IP and detail are added even when null
        // or empty, while board and account IDs are sent only when non-empty.
        req.addDataItem("platform", "Android");
        req.addDataItem("client_ip", client_ip);
        if (!TextUtils.isEmpty(boardId)) {
            req.addDataItem("board_id", boardId);
        }
        if (!TextUtils.isEmpty(accountId)) {
            req.addDataItem("account_id", accountId);
        }
        req.addDataItem("detail", detail);
        Log.i(TAG, "subscribe: req={}", req);

        // callback is invoked without a null check, so callers must pass one; success carries a
        // null result.
        sdk.sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String url) {
                if (response.getType() == JsonResponse.Type.SUCCESS) {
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

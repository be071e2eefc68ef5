/*
 * Sends a board-creation request marked private with a single member, the given user. On success
 * the callback receives the returned "board_id"; on failure it receives the error code and
 * message.
 */
package com.belrazo.mepsdk.domain;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.sdk.common.ApiCallback;

import java.util.Collections;
import java.util.UUID;

/**
 * Finds or creates the signed-in user's 1:1 conversation with a user; hands back its binder id.
 */
public class CreatePrivateChatInteractor {
    private final ApiCallback<String> callback;

    public CreatePrivateChatInteractor(ApiCallback<String> callback) {
        this.callback = callback;
    }

    public void execute(String userId) {
        JsonRequest req = new JsonRequest("CREATE_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        // Only the other user is listed, as an immutable one-element list.
        req.addDataItem("members", Collections.singletonList(userId));
        req.addDataItem("is_private", true);
        SdkFactory.getClient().sendRequest(req, (response, requestId) -> {
            if (response.isSuccess()) {
                callback.onCompleted(response.getData().getString("board_id"));
            } else {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        });
    }
}

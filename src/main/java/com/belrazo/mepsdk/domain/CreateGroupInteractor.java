/*
 * Sends a board-creation request for a new group conversation, carrying the requested name and
 * participant list. On success the callback gets a UserBinder built from the returned user board
 * id and the signed-in user's object id. On failure it gets the server's error code and message.
 */
package com.belrazo.mepsdk.domain;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.sdk.common.ApiCallback;

import java.util.UUID;

/**
 * Creates a group conversation of the signed-in user and hands back the user's board of it.
 */
public class CreateGroupInteractor {
    private final ApiCallback<UserBinder> callback;

    public CreateGroupInteractor(ApiCallback<UserBinder> callback) {
        this.callback = callback;
    }

    public void execute(CreateGroupRequest request) {
        // The same client is used in the response lambda, so the user object id comes from the
        // session that sent the request.
        SdkClient client = SdkFactory.getClient();
        JsonRequest req = new JsonRequest("CREATE_BOARD");
        // Each call gets a new random request id.
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("name", request.getName());
        req.addDataItem("members", request.getParticipants());
        client.sendRequest(req, (response, requestId) -> {
            if (response.isSuccess()) {
                callback.onCompleted(new UserBinder(response.getData().getString("userboard_id"), client.getUserObjectId()));
            } else {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        });
    }
}

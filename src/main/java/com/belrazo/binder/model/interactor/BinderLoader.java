/*
 * Sends USER_QUERY_USERBOARD_BY_MEET_KEY for the signed-in user's object, with the session key as
 * meet_key, and answers a UserBinder built from the returned id.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;

import java.util.UUID;

/**
 * Loads the signed-in user's binder of a meet from the meet's session key.
 */
public class BinderLoader {
    public void loadBinder(String sessionKey, final Callback<UserBinder> callback) {
        final SdkClient client = SdkFactory.getClient();
        JsonRequest query = new JsonRequest("USER_QUERY_USERBOARD_BY_MEET_KEY");
        query.setRequestId(UUID.randomUUID().toString());
        query.setObjectId(client.getUserObjectId());
        query.addParam("meet_key", sessionKey);
        client.sendRequest(query, (response, requestId) -> {
            if (response.isSuccess()) {
                UserBinder meet = new UserBinder();
                // The UserBinder carries only the returned id and the user's object id; a failure
                // passes the server's code and message on unchanged.
                meet.setId(response.getData().getString("id"));
                meet.setObjectId(client.getUserObjectId());
                callback.onCompleted(meet);
            } else {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        });
    }
}

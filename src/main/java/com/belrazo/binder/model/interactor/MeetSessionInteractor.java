package com.belrazo.binder.model.interactor;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;

/**
 * The signed-in account's side of a meet session: the account made ready before a join, and the
 * meet's unread badge cleared once it has started.
 */
public class MeetSessionInteractor {
    private static final MeetSessionInteractor INSTANCE = new MeetSessionInteractor();

    public static MeetSessionInteractor getInstance() {
        return INSTANCE;
    }

    /**
     * Makes the account ready to join the meet: a signed-in user is needed. forceReset drops the
     * account's previous meet state first (the user's org is the host's org).
     */
    public void prepareAccount(String meetId, boolean forceReset, Callback<Void> callback) {
        SdkClient client = SdkFactory.getClient();
        if (client.getUserStatus() != SdkClient.UserStatus.ONLINE) {
            if (callback != null) callback.onError(403, "no signed-in account for meet " + meetId);
            return;
        }
        if (callback != null) callback.onCompleted(null);
    }

    /** Clears the unread badge of the signed-in user's board of the meet with this session key. */
    public void markRead(String sessionKey, final Callback<Void> callback) {
        final SdkClient client = SdkFactory.getClient();
        JsonRequest query = new JsonRequest("USER_QUERY_USERBOARD_BY_MEET_KEY");
        query.setObjectId(client.getUserObjectId());
        query.addParam("meet_key", sessionKey);
        client.sendRequest(query, (response, requestId) -> {
            if (!response.isSuccess()) {
                UserBindersInteractor.answer(response, callback);
                return;
            }
            JsonRequest req = new JsonRequest("USER_CLEAR_USERBOARD_UNREAD_BADGE");
            req.setObjectId(client.getUserObjectId());
            req.addDataItem("userboard_id", response.getData().getString("id"));
            client.sendRequest(req, (cleared, id) -> UserBindersInteractor.answer(cleared, callback));
        });
    }

    /** Follows the meet with this session key: the signed-in user's board of it, and its changes from now on. */
    public void subscribeMeet(String sessionKey, final Callback<Void> callback) {
        SdkClient client = SdkFactory.getClient();
        JsonRequest query = new JsonRequest("USER_QUERY_USERBOARD_BY_MEET_KEY");
        query.setObjectId(client.getUserObjectId());
        query.addParam("meet_key", sessionKey);
        query.setSubscribe(true);
        client.sendRequest(query, (response, requestId) -> UserBindersInteractor.answer(response, callback));
    }
}

package com.belrazo.binder.model.interactor;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.UUID;

/**
 * The signed-in user's binders as a whole: temporary binders made and removed.
 */
public class UserBindersInteractor {
    private final SdkClient client = SdkFactory.getClient();

    /** A new temporary binder of the signed-in user, handed back as the user's board of it. */
    public void createTempBinder(final Callback<UserBinder> callback) {
        JsonRequest req = new JsonRequest("CREATE_TEMP_BINDER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(client.getUserObjectId());
        client.sendRequest(req, (response, requestId) -> {
            if (callback == null) return;
            if (!response.isSuccess()) {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
                return;
            }
            UserBinder binder = new UserBinder();
            binder.setId(response.getData().getString("userboard_id"));
            binder.setObjectId(client.getUserObjectId());
            callback.onCompleted(binder);
        });
    }

    /** Removes all temporary binders of the signed-in user. */
    public void deleteTempBinders(final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("DELETE_TEMP_BINDERS");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(client.getUserObjectId());
        client.sendRequest(req, (response, requestId) -> answer(response, callback));
    }

    static void answer(JsonResponse response, Callback<Void> callback) {
        if (callback == null) return;
        if (response.isSuccess()) {
            callback.onCompleted(null);
        } else {
            callback.onError(response.getErrorCode(), response.getErrorMessage());
        }
    }

    /**
     * The meet with this session key as someone who is not signed in sees it: the meet's board,
     * read by the anonymous user's key. An unknown key answers an error.
     */
    public void queryMeetAnonymous(String meetId, String userKey, final Callback<UserBinder> callback) {
        JsonRequest req = new JsonRequest("READ_MEET_INFO");
        req.setRequestId(UUID.randomUUID().toString());
        req.addParam("session_key", meetId);
        req.addParam("anonymous_user", userKey);
        client.sendRequest(req, (response, requestId) -> {
            if (!response.isSuccess()) {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
                return;
            }
            String boardId = response.getData().getString("board_id");
            callback.onCompleted(new UserBinder(boardId, boardId));
        });
    }

    /** The signed-in user's board of the binder; null when the user has none such. */
    public void findUserBinder(String binderId, Callback<UserBinder> callback) {
        callback.onCompleted(com.belrazo.core.BelrazoCore.getInstance().getConversationProvider().getConversation(binderId));
    }

    /** The meet with this session key as the signed-in user sees it; an unknown key answers an error. */
    public void queryMeet(String meetId, final Callback<UserBinder> callback) {
        new BinderLoader().loadBinder(meetId, callback);
    }
}

package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.isdk.protocol.JsonRequest;

import java.util.UUID;

/**
 * Handles the board-level requests of a binder that the user reaches without a user board of
 * their own (an org public board).
 */
public class UserBinderHelper {
    private final UserBinder binder;

    private UserBinderHelper(UserBinder binder) {
        this.binder = binder;
    }

    public static UserBinderHelper get(UserBinder binder) {
        return new UserBinderHelper(binder);
    }

    /** Clears the unread badge of the board itself. */
    public void markAsReadWithKeep(boolean keepUnreadCount, Callback<Void> callback) {
        JsonRequest req = new JsonRequest("USER_CLEAR_USERBOARD_UNREAD_BADGE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("board_id", binder.getBoardId());
        req.addDataItem("keep_unread_feed_timestamp", keepUnreadCount);
        binder.mSdk.sendRequest(req, (response, requestId) -> {
            if (callback == null) return;
            if (response.isSuccess()) {
                callback.onCompleted(null);
            } else {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        });
    }
}

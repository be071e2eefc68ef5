/*
 * Runs binder operations as single SDK requests, each with a fresh request id: duplicating,
 * inviting and favouriting, while marking as read is handed to the binder object itself. Answers
 * reach the caller's callback unless cleanup has set the released flag, which is never reset, so
 * an instance stays silent once released. Invitations are sent by a static helper that has no such
 * check, so the instance method wraps the callback to add one.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;

import java.util.UUID;

/**
 * Default {@link UserBinderInteractor}: each operation is one request to the SDK; after cleanup
 * the answers of requests still in flight are dropped.
 */
public class UserBinderInteractorImpl implements UserBinderInteractor {
    private final SdkClient client = SdkFactory.getClient();
    /**
     * Set by cleanup and checked inside each answer handler, so requests already sent still
     * complete but their results are ignored.
     */
    private boolean released;

    @Override
    public void duplicate(UserBinder binder, String topic, final Callback<UserBinder> callback) {
        JsonRequest req = new JsonRequest("BOARD_DUPLICATE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getBoardId());
        req.addDataItem("name", topic);
        client.sendRequest(req, (response, requestId) -> {
            if (released || callback == null) return;
            if (!response.isSuccess()) {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
                return;
            }
            // The result pairs the returned user board id with the signed-in user's object id,
            // which is read when the answer arrives.
            callback.onCompleted(new UserBinder(response.getData().getString("userboard_id"), client.getUserObjectId()));
        });
    }

    @Override
    public void inviteMembers(UserBinder binder, InviteesVO invitees, int type, String message, boolean inviteDirectly, boolean silent, final Callback<Void> callback) {
        // The wrapper checks released and a null callback when the answer arrives, since invite
        // itself does neither.
        invite(client, binder.getBoardId(), invitees, type, message, inviteDirectly, silent, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (!released && callback != null) callback.onCompleted(result);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (!released && callback != null) callback.onError(errorCode, message);
            }
        });
    }

    /** Sends the invitation to the binder; the callback, if any, hears the answer. */
    static void invite(SdkClient client, String binderId, InviteesVO invitees, int type, String message, boolean inviteDirectly, boolean silent, final Callback<Void> callback) {
        // Invitee groups, type and message go as data items and the two switches as request
        // parameters; the answer is handed with the callback to UserBindersInteractor.answer.
        JsonRequest req = new JsonRequest("BOARD_INVITE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderId);
        req.addDataItem("user_ids", invitees.getUserIds());
        req.addDataItem("emails", invitees.getEmails());
        req.addDataItem("phone_nums", invitees.getPhoneNumbers());
        req.addDataItem("team_ids", invitees.getTeamIds());
        req.addDataItem("type", type);
        req.addDataItem("message", message);
        req.addParam("invite_directly", inviteDirectly);
        req.addParam("silent", silent);
        client.sendRequest(req, (response, requestId) -> UserBindersInteractor.answer(response, callback));
    }

    @Override
    public void cleanup() {
        released = true;
    }

    @Override
    public void markAsRead(UserBinder binder, Callback<Void> callback) {
        // Delegated to the binder, so the released flag does not apply to this callback.
        binder.markAsRead(callback);
    }

    @Override
    public void setFavorite(UserBinder binder, boolean favorite, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("SET_PROPERTY");
        req.setRequestId(UUID.randomUUID().toString());
        // Addresses the binder by its object and item ids and sets its is_favorite key to the
        // flag.
        req.setObjectId(binder.getObjectId());
        req.setItemId(binder.getId());
        req.addDataItem("key", "is_favorite");
        req.addDataItem("value", favorite);
        client.sendRequest(req, (response, requestId) -> {
            // Dropped after cleanup; otherwise handed on the same way as an invitation's answer.
            if (!released) UserBindersInteractor.answer(response, callback);
        });
    }
}

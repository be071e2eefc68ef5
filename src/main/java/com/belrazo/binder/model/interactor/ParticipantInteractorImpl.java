/*
 * Finds which of the signed-in user's boards also have a given user as a member. init stores the
 * SDK client and that user. loadUserBinders reads the signed-in user's userboards list in one
 * blocking request, then checks each board's binder for that user's member item. cleanup drops the
 * client, so init has to run again before the next load.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Default {@link ParticipantInteractor}: the signed-in user's boards whose binder has the user as
 * a member.
 */
public class ParticipantInteractorImpl implements ParticipantInteractor {
    private SdkClient client;
    private Assignee user;

    @Override
    public void init(SdkClient client, Assignee user) {
        this.client = client;
        this.user = user;
    }

    @Override
    public void loadUserBinders(Callback<List<UserBinder>> callback) {
        String me = client.getUserObjectId();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(me);
        req.addDataItem("property", "userboards");
        // With no handler, sendRequest is used for the response it returns, and the whole check
        // runs on the caller's thread; a failed answer or one without data goes to onError with
        // the response's own code and message.
        JsonResponse response = client.sendRequest(req, null);
        if (!response.isSuccess() || response.getData() == null) {
            callback.onError(response.getErrorCode(), response.getErrorMessage());
            return;
        }
        List<UserBinder> shared = new ArrayList<>();
        for (JsonResponseData item : response.getData().getList("userboards")) {
            // The board item only names its binder through "board_id"; a board without one is
            // skipped.
            String binderId = client.getValue(me, item.getString("id"), "board_id");
            // The member item is looked up as "M_" plus the user's id (a user id "u7" gives
            // "M_u7"), and only a set user_id counts as membership.
            if (binderId != null && client.getValue(binderId, "M_" + user.getUserId(), "user_id") != null) {
                shared.add(new UserBinder(item.getString("id"), me));
            }
        }
        // onCompleted also runs when no board matched, with an empty list.
        callback.onCompleted(shared);
    }

    @Override
    public void cleanup() {
        // The Assignee is kept, but loadUserBinders would fail on the null client until init is
        // called again.
        client = null;
    }
}

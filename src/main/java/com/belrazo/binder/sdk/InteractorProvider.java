/*
 * Reads a backend user by unique id and hands back a Member, through one shared UserInteractor
 * that getUserInteractor returns to every caller. Each load sends its own request through the SDK
 * client and answers the callback from the response handler.
 */
package com.belrazo.binder.sdk;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.UUID;

/**
 * Hands out the interactors that widgets use without a presenter.
 */
public class InteractorProvider {

    /**
     * One instance serves all callers, and it keeps no state between loads.
     */
    private static final UserInteractor USER_INTERACTOR = new UserInteractor() {
        @Override
        public void loadUser(String uniqueId, final Callback<Member> callback) {
            JsonRequest request = new JsonRequest("USER_READ_BY_UNIQUE_ID");
            request.setRequestId(UUID.randomUUID().toString());
            request.addDataItem("unique_id", uniqueId);
            SdkFactory.getClient().sendRequest(request, new SdkClient.ResponseHandler() {
                @Override
                public void onResponse(JsonResponse response, String tid) {
                    // With no callback, the response is dropped, success or failure alike.
                    if (callback == null) return;
                    if (response.isSuccess()) {
                        Member user = new Member();
                        user.setObjectId(response.getData().getString("id"));
                        // The Member's id is the same value as its object id, the response's "id".
                        user.setId(user.getObjectId());
                        callback.onCompleted(user);
                    } else {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            });
        }
    };

    public static UserInteractor getUserInteractor() {
        return USER_INTERACTOR;
    }
}

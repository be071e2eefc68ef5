/*
 * Follows the signed-in user's userboards list through one SDK subscription. load registers a
 * handler under a fresh id and then sends the list request with that same id, so the first answer
 * goes to the callback through UserBindersInteractor.answer. Later pushes go to the listener set
 * by setListener, one binder at a time. cleanup drops the listener and the subscription.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Follows the signed-in user's binders and tells the listener whenever the user joins one (its
 * members were added to), leaves one (removed from) or one changes.
 */
public class RelationInteractor {
    private final SdkClient client = SdkFactory.getClient();
    private MembersInteractor.MembersListener listener;
    private String subscriptionId;

    public void setListener(MembersInteractor.MembersListener listener) {
        this.listener = listener;
    }

    /** Starts following; the callback, if any, hears when the first list is in. */
    public void load(boolean subscribe, final Callback<Void> callback) {
        final String me = client.getUserObjectId();
        // A new id on each load; cleanup removes only the subscription of the latest load.
        subscriptionId = UUID.randomUUID().toString();
        // The handler is registered before the request is sent, so the first answer cannot arrive
        // with nothing listening for its id.
        client.addSubscription(subscriptionId, new SdkClient.SubscriptionHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                UserBindersInteractor.answer(response, callback);
            }

            @Override
            public void onUpdate(JsonResponse push, String requestId) {
                // Pushes are dropped while no listener is set, and also when they failed or carry
                // no data.
                if (listener == null || !push.isSuccess() || push.getData() == null) return;
                for (JsonResponseData item : push.getData().getList("userboards")) {
                    // Each pushed item becomes its own one-element list, so a push of three boards
                    // makes three listener calls.
                    List<UserBinder> binders = Collections.singletonList(new UserBinder(item.getString("id"), me));
                    String op = item.getString("operation");
                    // An operation of "ADD" counts as joining and "DELETE" as leaving; any other
                    // value, or none, is reported as a change.
                    if ("ADD".equals(op)) listener.onBinderMembersAdded(binders);
                    else if ("DELETE".equals(op)) listener.onBinderMembersRemoved(binders);
                    else listener.onBinderMembersChanged(binders);
                }
            }
        });
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        // The request id equals the subscription id, which is how the SDK sends the answer to the
        // handler above.
        req.setRequestId(subscriptionId);
        req.setObjectId(me);
        req.addDataItem("property", "userboards");
        // subscribe is passed to the request as is.
        req.setSubscribe(subscribe);
        client.sendRequest(req, null);
    }

    public void cleanup() {
        listener = null;
        client.removeSubscription(subscriptionId);
    }
}

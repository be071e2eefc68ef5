// Stand-in for the maker's core class com.belrazo.core.Subscription (not obtainable): a binder
// subscription that pins and unpins an item of that binder through the backend stand-in, and lists,
// follows and removes the binder's members.
package com.belrazo.core;

import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.UUID;

public class Subscription {
    private SdkClient client;
    private final String binderId;

    public Subscription(SdkClient client, String binderId) {
        this.client = client;
        this.binderId = binderId;
    }

    /**
     * Pins the item of the subscription's binder: its "pin" property is set. The callers name the
     * item's board (a to-do) or its kind ("comment") first.
     */
    public void createPin(String boardOrKind, String itemId, Callback<Void> callback) {
        setPin(itemId, "PIN_" + UUID.randomUUID(), callback);
    }

    /** Unpins the item: its "pin" property is cleared. */
    public void deletePin(String boardOrKind, String itemId, Callback<Void> callback) {
        setPin(itemId, null, callback);
    }

    private void setPin(String itemId, String pinId, final Callback<Void> callback) {
        if (client == null) {
            if (callback != null) callback.onError(400, "subscription released");
            return;
        }
        JsonRequest req = new JsonRequest("SET_PROPERTY");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderId);
        req.setItemId(itemId);
        req.addDataItem("key", "pin");
        req.addDataItem("value", pinId);
        client.sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (callback == null) return;
                if (response.isSuccess()) callback.onCompleted(null);
                else callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        });
    }

    public void release() {
        client = null;
    }

    public void unsubscribe() {
        release();
    }

    private String membersSubscription;

    /** The binder's members (each its member item), as the backend holds them now. */
    public java.util.List<com.belrazo.binder.model.entity.Member> getMembers() {
        java.util.List<com.belrazo.binder.model.entity.Member> members = new java.util.ArrayList<>();
        if (client == null) return members;
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderId);
        req.addDataItem("property", "members");
        JsonResponse response = client.sendRequest(req, null);
        if (!response.isSuccess() || response.getData() == null) return members;
        for (com.belrazo.isdk.protocol.JsonResponseData item : response.getData().getList("members")) {
            members.add(member(item.getString("id")));
        }
        return members;
    }

    private com.belrazo.binder.model.entity.Member member(String itemId) {
        com.belrazo.binder.model.entity.Member member = new com.belrazo.binder.model.entity.Member();
        member.setObjectId(binderId);
        member.setId(itemId);
        return member;
    }

    /** Tells the listener of each later change of the binder's members. */
    public void subscribe(final Listener<com.belrazo.binder.model.entity.Member> listener) {
        if (client == null) return;
        membersSubscription = UUID.randomUUID().toString();
        client.addSubscription(membersSubscription, new SdkClient.SubscriptionHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
            }

            @Override
            public void onUpdate(JsonResponse push, String requestId) {
                if (!push.isSuccess() || push.getData() == null) return;
                for (com.belrazo.isdk.protocol.JsonResponseData item : push.getData().getList("members")) {
                    java.util.List<com.belrazo.binder.model.entity.Member> one =
                            java.util.Collections.singletonList(member(item.getString("id")));
                    String op = item.getString("operation");
                    if ("ADD".equals(op)) listener.onMembersAdded(one);
                    else if ("DELETE".equals(op)) listener.onMembersRemoved(one);
                    else listener.onMembersUpdated(one);
                }
            }
        });
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(membersSubscription);
        req.setObjectId(binderId);
        req.addDataItem("property", "members");
        req.setSubscribe(true);
        client.sendRequest(req, null);
    }

    /** Removes the member item memberId (of the user userId) from the binder. */
    public void removeMember(String memberId, String userId, final Callback<Void> callback) {
        if (client == null) {
            callback.onError(400, "subscription released");
            return;
        }
        JsonRequest req = new JsonRequest("BOARD_REMOVE_MEMBER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderId);
        req.setItemId(memberId);
        client.sendRequest(req, (response, requestId) -> {
            if (response.isSuccess()) callback.onCompleted(null);
            else callback.onError(response.getErrorCode(), response.getErrorMessage());
        });
    }

    /** Stops the member updates and releases the subscription. */
    public void cleanup() {
        if (client != null) client.removeSubscription(membersSubscription);
        release();
    }
}

// Stand-in for the maker's core class com.belrazo.core.Subscription (not obtainable): a binder
// subscription that pins and unpins an item of that binder through the backend stand-in.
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

    /** Pins the item: its "pin_id" property is set. */
    public void createPin(String boardId, String itemId, Callback<Void> callback) {
        setPin(boardId, itemId, "PIN_" + UUID.randomUUID(), callback);
    }

    /** Unpins the item: its "pin_id" property is cleared. */
    public void deletePin(String boardId, String itemId, Callback<Void> callback) {
        setPin(boardId, itemId, null, callback);
    }

    private void setPin(String boardId, String itemId, String pinId, final Callback<Void> callback) {
        if (client == null) {
            if (callback != null) callback.onError(400, "subscription released");
            return;
        }
        JsonRequest req = new JsonRequest("SET_PROPERTY");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(boardId != null ? boardId : binderId);
        req.setItemId(itemId);
        req.addDataItem("key", "pin_id");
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
}

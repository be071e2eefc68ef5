/*
 * Sends one RETRIEVE_LIST for the contacts property of the signed-in user's object. Each returned
 * item becomes an AssigneeItem built from the SDK's stored org_id value for that id and from the
 * id itself. Only onItemsLoaded is ever called, once per successful answer, and cleanup clears the
 * listener so that an answer arriving later is dropped.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.AssigneeItem;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Reads the people who share a binder with the user (RETRIEVE_LIST "contacts" of the user's
 * object) once, at init.
 */
public class SubscriptionInteractorImpl implements SubscriptionInteractor {
    private Listener listener;

    @Override
    public void init(SdkClient sdk, Listener listener) {
        this.listener = listener;
        String userId = sdk.getUserObjectId();
        // With no signed-in user no request is sent, though the listener is kept.
        if (userId == null) return;
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(userId);
        req.addDataItem("property", "contacts");
        sdk.sendRequest(req, (response, requestId) -> {
            JsonResponseData data = response.isSuccess() ? response.getData() : null;
            // Reads the field, not the parameter, so an answer that arrives after cleanup is
            // dropped.
            if (data == null || this.listener == null) return;
            List<AssigneeItem> items = new ArrayList<>();
            for (JsonResponseData item : data.getList("contacts")) {
                String id = item.getString("id");
                items.add(new AssigneeItem(sdk.getValue(id, null, "org_id"), id));
            }
            this.listener.onItemsLoaded(items);
        });
    }

    @Override
    public void cleanup() {
        listener = null;
    }
}

/*
 * Implements contacts as a RETRIEVE_LIST of "contacts" on the signed-in user's object. init must
 * run first, because it is the only place that sets the client used by retrieveContacts.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.ContactInfo;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * Lists the contacts through RETRIEVE_LIST "contacts" of the user's object.
 */
public class ContactServiceImpl implements ContactService {
    private SdkClient sdk;

    @Override
    public void init(SdkClient sdk, Callback<Collection<ContactInfo>> listener) {
        // The listener passed to init is not kept.
        this.sdk = sdk;
    }

    @Override
    public void retrieveContacts(final Callback<Collection<ContactInfo>> callback) {
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserObjectId());
        req.addDataItem("property", "contacts");
        sdk.sendRequest(req, (response, requestId) -> {
            // With a null callback the request is still sent and its answer is dropped.
            if (callback == null) return;
            if (!response.isSuccess()) {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
                return;
            }
            List<ContactInfo> contacts = new ArrayList<>();
            JsonResponseData data = response.getData();
            // An answer without data gives an empty collection rather than an error.
            for (JsonResponseData item : data != null ? data.getList("contacts") : new ArrayList<JsonResponseData>()) {
                ContactInfo contact = new ContactInfo();
                // Each contact carries only its object id, taken from the entry's "id".
                contact.setObjectId(item.getString("id"));
                contacts.add(contact);
            }
            callback.onCompleted(contacts);
        });
    }
}

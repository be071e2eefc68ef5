package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.ContactInfo;
import com.belrazo.isdk.SdkClient;

import java.util.Collection;

/**
 * The signed-in user's contacts: the people who share a binder with them.
 */
public interface ContactService {
    void init(SdkClient sdk, Callback<Collection<ContactInfo>> listener);

    void retrieveContacts(Callback<Collection<ContactInfo>> callback);
}

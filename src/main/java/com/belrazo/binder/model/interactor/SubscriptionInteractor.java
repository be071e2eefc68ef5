package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.AssigneeItem;
import com.belrazo.isdk.SdkClient;

import java.util.List;

/**
 * The signed-in user's contact store as one list: the contacts and collaborators the store holds,
 * handed to the listener when loaded.
 */
public interface SubscriptionInteractor {

    interface Listener {
        void onItemsLoaded(List<AssigneeItem> items);

        void onItemsSynced(List<AssigneeItem> items);

        void onItemsUpdated(List<AssigneeItem> items);
    }

    void init(SdkClient sdk, Listener listener);

    void cleanup();
}

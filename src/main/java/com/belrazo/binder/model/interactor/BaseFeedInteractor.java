package com.belrazo.binder.model.interactor;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps a subscribed list of the signed-in user's favorite binders, each shown by its latest
 * feed; subclasses read the first list and the changes.
 */
public abstract class BaseFeedInteractor {

    /** Hears the feeds that came, changed or went after the first list. */
    public interface FeedChangeListener {
        void onAdded(List<Feed> feeds);

        void onUpdated(List<Feed> feeds);

        void onDeleted(List<Feed> feeds);
    }

    /** Feeds by binder id + feed id. */
    protected final Map<String, Feed> feedCache = new HashMap<>();
    /** Feed id by binder id. */
    protected final Map<String, String> nameCache = new HashMap<>();
    protected FeedChangeListener listener;
    private final SdkClient client = SdkFactory.getClient();
    private String subscriptionId;

    public void setListener(FeedChangeListener listener) {
        this.listener = listener;
    }

    public void subscribe(final Callback<List<Feed>> callback) {
        cleanup();
        subscriptionId = UUID.randomUUID().toString();
        client.addSubscription(subscriptionId, new SdkClient.SubscriptionHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                onFavoritesLoaded(response, callback);
            }

            @Override
            public void onUpdate(JsonResponse response, String requestId) {
                onFavoritesChanged(response);
            }
        });
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(subscriptionId);
        req.setObjectId(client.getUserObjectId());
        req.setSubscribe(true);
        req.addDataItem("property", "favorites");
        client.sendRequest(req, null);
    }

    public void cleanup() {
        if (subscriptionId != null) {
            client.removeSubscription(subscriptionId);
            subscriptionId = null;
        }
        feedCache.clear();
        nameCache.clear();
    }

    protected abstract void onFavoritesLoaded(JsonResponse resp, Callback<List<Feed>> callback);

    protected abstract void onFavoritesChanged(JsonResponse resp);
}

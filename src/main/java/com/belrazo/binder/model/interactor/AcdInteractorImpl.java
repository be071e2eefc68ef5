/*
 * Holds one org id, one listener and at most one live list subscription, all shared by its
 * methods. init (or subscribeChanges, or the fallback in loadChannels) must set the org before
 * fetchChannels runs, since every channel is built with it. fetchChannels replaces any earlier
 * subscription: its first answer goes to the callback, and later updates are split into created,
 * updated and deleted lists for the listener. cleanup drops the subscription and the listener.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.entity.AcdChannel;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Reads the org's "acd_channels" list and follows its changes until cleanup.
 */
public class AcdInteractorImpl implements AcdInteractor {
    private final SdkClient sdk = SdkFactory.getClient();
    private String orgId;
    private AcdChannelListener listener;
    private String subscriptionId;

    @Override
    public void init(String orgId, AcdChannelListener listener) {
        this.orgId = orgId;
        this.listener = listener;
    }

    @Override
    public void fetchChannels(final Callback<List<AcdChannel>> callback) {
        sdk.removeSubscription(subscriptionId); // the earlier read's changes are followed by this one
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        // A fresh id for each read names both the request and its subscription, so the handler
        // added below matches this request.
        subscriptionId = UUID.randomUUID().toString();
        req.setRequestId(subscriptionId);
        req.setObjectId(orgId);
        req.addDataItem("property", "acd_channels");
        req.setSubscribe(true);
        // The handler is added before sendRequest, and the request itself gets a null callback, so
        // answers reach the caller only through this handler; callback must not be null, since
        // onResponse calls it unchecked.
        sdk.addSubscription(subscriptionId, new SdkClient.SubscriptionHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isSuccess()) {
                    callback.onCompleted(toChannels(response, "acd_channels"));
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }

            @Override
            public void onUpdate(JsonResponse response, String requestId) {
                // The listener field is read at each update, so once cleanup nulls it, updates are
                // dropped.
                if (listener == null) return;
                List<AcdChannel> created = new ArrayList<>(), updated = new ArrayList<>(), deleted = new ArrayList<>();
                List<JsonResponseData> items = response.getData() == null ? null : response.getData().getList("acd_channels");
                for (int i = 0; items != null && i < items.size(); i++) {
                    AcdChannel channel = toChannel(items.get(i).getString("id"));
                    // An ADD goes to created and a DELETE to deleted; any other operation, null
                    // included, counts as updated. For example, a:ADD, b:UPDATE, c:DELETE gives
                    // created [a], updated [b], deleted [c].
                    String op = items.get(i).getString("operation");
                    ("ADD".equals(op) ? created : "DELETE".equals(op) ? deleted : updated).add(channel);
                }
                // The listener hears the groups in this fixed order, and an empty group is
                // skipped.
                if (!created.isEmpty()) listener.onACDChannelCreated(created);
                if (!updated.isEmpty()) listener.onACDChannelUpdated(updated);
                if (!deleted.isEmpty()) listener.onACDChannelDeleted(deleted);
            }
        });
        sdk.sendRequest(req, null);
    }

    /** The channels of this interactor's org, the signed-in user's when init named none. */
    public void loadChannels(Callback<List<AcdChannel>> callback) {
        // Fills orgId only when it is unset, so an org already given to init wins.
        if (orgId == null) orgId = SessionManager.getInstance().getOrgId();
        fetchChannels(callback);
    }

    /** The org's channels as they are created, changed and deleted go to the listener. */
    public void subscribeChanges(String orgId, AcdChannelListener listener) {
        // Only stores the org and listener; nothing is heard until a fetch sets up the
        // subscription.
        init(orgId, listener);
    }

    /** Reads the channels again: all go to the listener as updated, then to the callback, if any. */
    public void refresh(final Callback<List<AcdChannel>> callback) {
        fetchChannels(new Callback<List<AcdChannel>>() {
            @Override
            public void onCompleted(List<AcdChannel> channels) {
                // The full list reaches the listener as updates, not as a diff of what changed.
                if (listener != null) listener.onACDChannelUpdated(channels);
                if (callback != null) callback.onCompleted(channels);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) callback.onError(errorCode, message);
            }
        });
    }

    private List<AcdChannel> toChannels(JsonResponse response, String property) {
        List<AcdChannel> channels = new ArrayList<>();
        List<JsonResponseData> items = response.getData() == null ? null : response.getData().getList(property);
        for (int i = 0; items != null && i < items.size(); i++) {
            channels.add(toChannel(items.get(i).getString("id")));
        }
        return channels;
    }

    /**
     * A channel carries only the shared client, the org id current at build time and its own id.
     */
    private AcdChannel toChannel(String channelId) {
        AcdChannel channel = new AcdChannel();
        channel.setSession(sdk);
        channel.setObjectId(orgId);
        channel.setId(channelId);
        return channel;
    }

    @Override
    public void cleanup() {
        // orgId is kept, so fetchChannels can run again, but its updates reach no listener until
        // init sets one.
        sdk.removeSubscription(subscriptionId);
        subscriptionId = null;
        listener = null;
    }
}

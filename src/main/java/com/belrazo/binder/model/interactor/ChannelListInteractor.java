/*
 * Loads the channel list of a group through the SDK client, either once with retrieveChannels or
 * as a live subscription with subscribeChannels. Both send a RETRIEVE_LIST request for the group's
 * "sr_channels" property and pass every reply to parseChannels. parseChannels builds Channel
 * objects that carry only an ID and the session's org ID. The instance keeps at most one
 * subscription in subscriptionId, and both starting a new one and calling unsubscribe remove the
 * previous one from the SDK first.
 */
package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.entity.Channel;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class ChannelListInteractor {
    public static final String TAG = ChannelListInteractor.class.getSimpleName();

    private SdkClient sdk;

    /**
     * ID of the live subscription, which doubles as its request ID; null or empty when none is
     * active.
     */
    private String subscriptionId;

    public ChannelListInteractor() {
        this.sdk = SdkFactory.getClient();
    }

    private void parseChannels(JsonResponse response, Callback<List<Channel>> callback) {
        // A null response ends here without calling the callback, so the caller gets neither a
        // result nor an error.
        if (response == null) {
            Log.w(TAG, "no response");
            return;
        }
        if (response.getType() == JsonResponse.Type.SUCCESS) {
            List<Channel> channels = new ArrayList<>();
            JsonResponseData data = response.getData();
            if (data != null) {
                List<JsonResponseData> rspObjects = data.getList("sr_channels");
                // A missing or empty list still reaches onCompleted, with an empty channel list.
                if (rspObjects != null && !rspObjects.isEmpty()) {
                    for (JsonResponseData jobj : rspObjects) {
                        String channelId =  jobj.getString("id");

                        Channel channel = new Channel();
                        // Every channel takes the org ID of the current session, not a value from
                        // the response.
                        channel.setOrgId(SessionManager.getInstance().getOrgId());
                        channel.setId(channelId);
                        channels.add(channel);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(channels);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        }
    }

    private void releaseSubscription() {
        if (!StringUtils.isEmpty(subscriptionId)) {
            sdk.removeSubscription(subscriptionId);
            subscriptionId = null;
        }
    }

    public void unsubscribe() {
        releaseSubscription();
    }

    public void retrieveChannels(String groupId, Callback<List<Channel>> callback) {
        // An empty or null group ID fails at once with code 400, before any request is sent.
        if (TextUtils.isEmpty(groupId)) {
            if (callback != null) {
                callback.onError(400, "invalid group object");
            }
            return;
        }

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(groupId);
        req.addDataItem("property", "sr_channels");

        Log.i(TAG, "retrieveChannels(), req={}", req);
        sdk.sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String url) {
                parseChannels(response, callback);
            }
        });
    }

    public void subscribeChannels(String groupId, final Callback<List<Channel>> callback) {
        Log.i(TAG, "subscribe");
        if (TextUtils.isEmpty(groupId)) {
            if (callback != null) {
                callback.onError(400, "invalid group object");
            }
            return;
        }

        // Removes any earlier subscription first, so at most one subscription per instance stays
        // registered with the SDK.
        releaseSubscription();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");

        subscriptionId = UUID.randomUUID().toString();
        // The handler is registered under the new ID before the request carrying that same ID is
        // sent. Its one-shot response is ignored, and only pushed updates are parsed.
        sdk.addSubscription(subscriptionId, new SdkClient.SubscriptionHandler() {
            @Override
            public void onResponse(JsonResponse response, String url) {
            }

            @Override
            public void onUpdate(JsonResponse response, String url) {
                parseChannels(response, callback);
            }
        });

        req.setRequestId(subscriptionId);
        req.setObjectId(groupId);
        req.addDataItem("property", "sr_channels");
        req.setSubscribe(true);

        Log.i(TAG, "subscribe(), req={}", req);
        // There is no response handler, so results arrive only through the subscription handler
        // above.
        sdk.sendRequest(req, null);
    }
}

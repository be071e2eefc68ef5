/*
 * Base class for the mention feeds of one binder. setEntity stores the binder and listener, and
 * subscribe then sends a subscribed list request for the mention property. The first reply and
 * later pushes on that subscription go to the two abstract handlers that subclasses implement.
 * Only one subscription id is tracked: starting another one, or calling cleanup, unregisters the
 * previous one. cleanup also empties the cached feed and name maps. Removing a mention is a
 * one-off request whose result goes to its callback.
 */
package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public abstract class MentionFeedInteractor implements MentionFeedService {
    private static final String logTag = "f";

    protected SdkClient sdkClient = SdkFactory.getClient();
    protected Entity entity;
    protected FeedInteractor.FeedListener listener;
    /**
     * Caches kept for subclasses; nothing here fills them, and cleanup empties both.
     */
    protected Map<String, Feed> mentionFeeds = new HashMap<>();
    protected Map<String, String> mentionNames = new HashMap<>();

    /**
     * Id of the live subscription, or null when there is none; clearRequest uses it to unregister
     * before a new subscription starts.
     */
    private String requestId;

    @Override
    public void subscribe(Callback<List<Feed>> cb) {
        retrieveMentionFeeds(cb, true);
    }

    @Override
    public void retrieveMentionFeeds(Callback<List<Feed>> cb, boolean initall) {
        // Without an entity there is no binder id to address, so the call returns without ever
        // invoking cb.
        if(entity == null) {
            Log.w(logTag, "subscribe(), no entity!");
            return;
        }

        // Drops any earlier subscription so its handler stops receiving pushes once the new one is
        // registered.
        clearRequest();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        requestId = UUID.randomUUID().toString();
        // The handler is registered under the new id before the request goes out, so replies
        // carrying this id already have somewhere to go.
        sdkClient.addSubscription(requestId, new SdkClient.SubscriptionHandler() {
            @Override
            public void onUpdate(JsonResponse res, String listId) {
                handleFeedsUpdate(res);
            }

            @Override
            public void onResponse(JsonResponse res, String listId) {
                handleFeedsResponse(res, cb);
            }
        });

        req.setRequestId(requestId);
        req.setObjectId(entity.getBinderId());
        req.setSubscribe(true);
        req.addDataItem("property", "mentionmes");
        // initall is passed through unchanged; subscribe always sends true.
        req.addParam("is_initall_mentiones", initall);

        Log.i(logTag, "retrieveMentionFeeds(), req={}", req);
        // No response handler is given; the reply and later pushes arrive through the subscription
        // registered above.
        sdkClient.sendRequest(req, null);
    }

    @Override
    public <T extends Entity> void setEntity(T entity, FeedInteractor.FeedListener listener) {
        this.entity = entity;
        this.listener = listener;
    }

    @Override
    public void loadMentionRange(Callback<HashMap<Long, List<Feed>>> cb, long min, long max) {

    }

    @Override
    public void loadMention(long startTime, Callback<Void> cb) {

    }

    @Override
    public void cleanup() {
        if(mentionFeeds != null) {
            mentionFeeds.clear();
        }

        if(mentionNames != null) {
            mentionNames.clear();
        }

        clearRequest();
    }

    private void clearRequest() {
        if(!StringUtils.isEmpty(requestId)) {
            sdkClient.removeSubscription(requestId);
            requestId = null;
        }
    }

    @Override
    public void removeMention(String mentionBoardId, final Callback<Void> cb) {
        // TextUtils.isEmpty treats null and an empty string alike, so both throw before any
        // request is built.
        if (TextUtils.isEmpty(mentionBoardId)) {
            throw new IllegalArgumentException("<mentionBoardId> must not be null!");
        }
        JsonRequest req = new JsonRequest("USER_REMOVE_MENTIONME");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(entity.getBinderId());
        req.addDataItem("mention_board_id", mentionBoardId);

        Log.i(logTag, "removeMention(), req={}", req);
        // The callback is optional; with a null cb the outcome is simply dropped.
        sdkClient.sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse res, String listId) {
                if (res.getType() == JsonResponse.Type.SUCCESS) {
                    if (cb != null) {
                        cb.onCompleted(null);
                    }
                } else {
                    if (cb != null) {
                        cb.onError(res.getErrorCode(), res.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * Receives the first reply of the subscription together with the caller's callback.
     */
    protected abstract void handleFeedsResponse(JsonResponse res, Callback<List<Feed>> cb);
    /**
     * Receives each later push on the same subscription.
     */
    protected abstract void handleFeedsUpdate(JsonResponse res);
}

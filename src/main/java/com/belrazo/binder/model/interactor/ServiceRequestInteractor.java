/*
 * Works on one service request binder at a time through the SDK client. subscribeReplies keeps a
 * single feed subscription and a cache of Feed objects by id, and collect turns every answer or
 * push into Feeds from that cache. The other operations go through send, which gives each request
 * a fresh id and turns the response into success or error on the callback. cleanup, also run at
 * the start of each subscribeReplies, drops the subscription and the cache.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A service request's reply feed (subscribed), the user's own replies sent, edited and deleted,
 * and the request's status (10 open, 40 completed).
 */
public class ServiceRequestInteractor {

    /** Hears the feed: the first list, then the replies that came, changed or went. */
    public interface RepliesListener {
        void onRepliesLoaded(List<Feed> feeds);

        void onRepliesAdded(List<Feed> feeds);

        void onRepliesUpdated(List<Feed> feeds);

        void onRepliesDeleted(List<Feed> feeds);
    }

    private final SdkClient client = SdkFactory.getClient();
    /**
     * Cache of the subscribed binder's replies by feed id, so an id that is added and later
     * updated reaches the listener as the same Feed object.
     */
    private final Map<String, Feed> feeds = new LinkedHashMap<>();
    /**
     * Read by collect when it has to create a Feed, so it always belongs to the current
     * subscription.
     */
    private String boardId;
    private String subscriptionId;

    public void subscribeReplies(String boardId, final RepliesListener listener) {
        // Clears the earlier subscription and cache first, so only one binder's feed is followed
        // at a time.
        cleanup();
        this.boardId = boardId;
        subscriptionId = UUID.randomUUID().toString();
        client.addSubscription(subscriptionId, new SdkClient.SubscriptionHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // The first list goes through collect with no operation, so every entry is taken
                // and cached.
                if (response.isSuccess() && listener != null) listener.onRepliesLoaded(collect(response, null));
            }

            @Override
            public void onUpdate(JsonResponse response, String requestId) {
                // With no listener, pushes are not collected, so the cache does not follow them.
                if (listener == null) return;
                List<Feed> added = collect(response, "ADD");
                List<Feed> updated = collect(response, "UPDATE");
                List<Feed> deleted = collect(response, "DELETE");
                if (!added.isEmpty()) listener.onRepliesAdded(added);
                if (!updated.isEmpty()) listener.onRepliesUpdated(updated);
                // Listener order inside one push is added, updated, deleted, and empty groups are
                // skipped. For a push with a ADD, b UPDATE and c DELETE, onRepliesAdded([a]),
                // onRepliesUpdated([b]) and onRepliesDeleted([c]) run in that order.
                if (!deleted.isEmpty()) listener.onRepliesDeleted(deleted);
            }
        });
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(subscriptionId);
        req.setObjectId(boardId);
        req.setSubscribe(true);
        req.addDataItem("property", "feeds");
        client.sendRequest(req, null);
    }

    /** The feeds of the answer with the given operation (null: the first list). */
    private List<Feed> collect(JsonResponse response, String operation) {
        List<Feed> result = new ArrayList<>();
        JsonResponseData data = response.getData();
        // Missing data or a missing feeds list gives an empty result.
        List<JsonResponseData> list = data == null ? null : data.getList("feeds");
        if (list == null) return result;
        for (JsonResponseData entry : list) {
            // Entries are filtered by their own operation; with a null operation (the first list)
            // none are skipped.
            if (operation != null && !operation.equals(entry.getString("operation"))) continue;
            String id = entry.getString("id");
            // A deleted id is taken out of the cache, and the removed Feed is the one reported.
            Feed feed = "DELETE".equals(operation) ? feeds.remove(id) : feeds.get(id);
            if (feed == null) {
                feed = Feed.create(id, boardId);
                // An unknown id still yields a new Feed for the result. Only a delete leaves it
                // out of the cache, so a delete of a never-seen id reports a Feed that is then
                // forgotten.
                if (!"DELETE".equals(operation)) feeds.put(id, feed);
            }
            result.add(feed);
        }
        return result;
    }

    public void sendReply(String boardId, String text, Callback<Void> callback) {
        // A new reply carries no item id, only its text.
        send("CREATE_BOARD_COMMENT", boardId, null, "text", text, callback);
    }

    public void updateReply(Feed reply, String text, Callback<Void> callback) {
        // The item id picks which reply of the binder is changed.
        send("UPDATE_BOARD_COMMENT", reply.getObjectId(), reply.getId(), "text", text, callback);
    }

    public void deleteReply(Feed reply, Callback<Void> callback) {
        send("DELETE_BOARD_COMMENT", reply.getObjectId(), reply.getId(), null, null, callback);
    }

    public void updateStatus(String boardId, int status, Callback<Void> callback) {
        // The status goes into the request as an int, such as 10 or 40.
        send("UPDATE_SR_STATUS", boardId, null, "status", status, callback);
    }

    /** Adds files by name to the binder (into the folder when one is given), each read from its local path or content address in paths. */
    public void uploadFiles(String boardId, String folderId, List<String> names, List<String> paths, Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPLOAD_BOARD_FILES");
        req.setObjectId(boardId);
        req.addDataItem("names", new org.json.JSONArray(names));
        // Each name in names pairs with the entry at the same place in paths; without paths only
        // the names are sent.
        if (paths != null) req.addDataItem("paths", new org.json.JSONArray(paths));
        if (folderId != null) req.addDataItem("folder_id", folderId);
        send(req, callback);
    }

    /** The ids of the binder's files. */
    public void listFiles(String boardId, final Callback<List<String>> callback) {
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(boardId);
        req.addDataItem("property", "files");
        // Blocking: the list comes from the response that sendRequest returns.
        JsonResponse response = client.sendRequest(req, null);
        // Any failure, or a missing "data" array, ends in an empty list through onCompleted; this
        // method never calls onError, and its callback must not be null.
        String[] ids = response.isSuccess() ? response.getStringArray("data") : null;
        List<String> list = new ArrayList<>();
        if (ids != null) java.util.Collections.addAll(list, ids);
        callback.onCompleted(list);
    }

    private void send(String operation, String objectId, String itemId, String key, Object value, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest(operation);
        req.setObjectId(objectId);
        // The item id and the data entry are each added only when given, so deleteReply sends just
        // the object and item ids.
        if (itemId != null) req.setItemId(itemId);
        if (key != null) req.addDataItem(key, value);
        send(req, callback);
    }

    /** Sends the request; the callback hears its success or error. */
    void send(JsonRequest req, final Callback<Void> callback) {
        req.setRequestId(UUID.randomUUID().toString());
        client.sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // The request is sent even with a null callback; only the answer is dropped.
                if (callback == null) return;
                if (response.isSuccess()) {
                    callback.onCompleted(null);
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    public void cleanup() {
        // Safe to call with no subscription, which is how subscribeReplies calls it the first
        // time.
        if (subscriptionId != null) {
            client.removeSubscription(subscriptionId);
            subscriptionId = null;
        }
        feeds.clear();
    }
}

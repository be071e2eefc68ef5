/*
 * Turns a binder's feed subscription and message actions into server requests. setBinder must come
 * first, since every request uses its binder id. subscribe forwards the feed events of replies to
 * the FeedListener, and sends build CREATE_BOARD_COMMENT requests through comment. Edits and
 * deletes first find the feed that shows the message, by listing the binder's feed ids and
 * comparing each feed's board_comment value, then act on that feed. The bot link request goes
 * straight to the client.
 */
package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Message2;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The binder's feed ("feeds", subscribed as a service request's replies are) and its messages, sent
 * as board comments.
 */
public class MessageInteractorImpl implements MessageInteractor {
    private final SdkClient client = SdkFactory.getClient();
    /** The binder's feed, subscribed. */
    private final ServiceRequestInteractor replies = new ServiceRequestInteractor();
    private String binderId;
    private FeedListener listener;

    @Override
    public void setBinder(BinderInfo binder, FeedListener listener) {
        this.binderId = binder.getBinderId();
        this.listener = listener;
    }

    @Override
    public void subscribe(final Callback<List<Feed>> callback) {
        // The callback hears only the first list; later events go to the listener alone.
        replies.subscribeReplies(binderId, new ServiceRequestInteractor.RepliesListener() {
            @Override
            public void onRepliesLoaded(List<Feed> feeds) {
                if (callback != null) callback.onCompleted(feeds);
                if (listener != null) listener.onFeedsLoaded(feeds);
            }

            @Override
            public void onRepliesAdded(List<Feed> feeds) {
                // Added and changed feeds both reach onFeedsUpdated.
                if (listener != null) listener.onFeedsUpdated(feeds);
            }

            @Override
            public void onRepliesUpdated(List<Feed> feeds) {
                if (listener != null) listener.onFeedsUpdated(feeds);
            }

            @Override
            public void onRepliesDeleted(List<Feed> feeds) {
                if (listener != null) listener.onFeedsRemoved(feeds);
            }
        });
    }

    @Override
    public void sendTextMessage(Feed flow, String text, String urlPreview, List<String> mentionedUserIds, Callback<Void> callback) {
        JsonRequest req = comment(binderId, text, urlPreview, mentionedUserIds);
        // reply_to makes it a reply to that feed; forwardTextMessage leaves it out, so its comment
        // stands alone.
        req.addDataItem("reply_to", flow.getId());
        replies.send(req, callback);
    }

    @Override
    public void forwardTextMessage(String text, List<String> mentionedUserIds, String urlPreview, Callback<Void> callback) {
        replies.send(comment(binderId, text, urlPreview, mentionedUserIds), callback);
    }

    private static JsonRequest comment(String binderId, String text, String urlPreview, List<String> mentionedUserIds) {
        JsonRequest req = new JsonRequest("CREATE_BOARD_COMMENT");
        req.setObjectId(binderId);
        req.addDataItem("text", text);
        // A null or empty preview is left out; a null list of mentions is left out too, but an
        // empty list is sent as an empty array.
        if (!TextUtils.isEmpty(urlPreview)) req.addDataItem("url_preview", urlPreview);
        if (mentionedUserIds != null) req.addDataItem("mentioned_user_ids", new JSONArray(mentionedUserIds));
        return req;
    }

    @Override
    public void updateMessage(Message2 message, String text, Callback<Void> callback) {
        // feedOf has already reported a missing feed, so a null here just ends the call.
        Feed feed = feedOf(message, callback);
        if (feed != null) replies.updateReply(feed, text, callback);
    }

    /** The feed that shows the message is deleted with it. */
    @Override
    public void deleteMessage(Message2 message, Callback<Void> callback) {
        Feed feed = feedOf(message, callback);
        if (feed != null) replies.deleteReply(feed, callback);
    }

    /** The feed that shows the message; null, the callback told, when none does. */
    private Feed feedOf(Message2 message, Callback<Void> callback) {
        String feedId = null;
        // Every feed is checked and the last match wins, so when several feeds show the message
        // the last one listed is used.
        for (String id : ids("feeds")) {
            if (TextUtils.equals(message.getId(), client.getValue(message.getObjectId(), id, "board_comment"))) feedId = id;
        }
        if (feedId == null) {
            // Also reached when the feed list could not be read, since ids then returns an empty
            // list.
            if (callback != null) callback.onError(404, "no feed shows message " + message.getId());
            return null;
        }
        return Feed.create(feedId, message.getObjectId());
    }

    @Override
    public void deleteUrlPreview(Message2 message, Callback<Void> callback) {
        JsonRequest req = new JsonRequest("SET_PROPERTY");
        req.setObjectId(message.getObjectId());
        req.setItemId(message.getId());
        req.addDataItem("key", "url_preview");
        // An empty value clears the message's preview.
        req.addDataItem("value", "");
        replies.send(req, callback);
    }

    @Override
    public void linkBotAccount(Feed feed, final Callback<String> callback) {
        JsonRequest req = new JsonRequest("READ_BOT_ACCOUNT_LINK");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(feed.getObjectId());
        req.setItemId(feed.getId());
        client.sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isSuccess()) {
                    // A success without data gives a null address; callback must not be null, as
                    // it is called unchecked.
                    callback.onCompleted(response.getData() == null ? null : response.getData().getString("url"));
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    private List<String> ids(String property) {
        List<String> ids = new ArrayList<>();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderId);
        req.addDataItem("property", property);
        // The answer returned here is read at once, with no handler; a missing, failed or empty
        // answer gives an empty list.
        JsonResponse response = client.sendRequest(req, null);
        if (response == null || !response.isSuccess() || response.getData() == null) return ids;
        for (JsonResponseData item : response.getData().getList(property)) ids.add(item.getString("id"));
        return ids;
    }

    @Override
    public void cleanup() {
        // The feed subscription lives in replies, so its cleanup is handed on.
        replies.cleanup();
    }
}

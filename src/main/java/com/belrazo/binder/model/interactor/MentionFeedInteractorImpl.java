/*
 * Keeps one Feed object per mention id in mentionFeeds, so loads and later updates hand out the
 * same instances. A load answer becomes a list sent first to the listener, then to the callback.
 * An update answer is split into changed and deleted feeds, each reported only when non-empty.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the "mentionmes" list of the entity (the signed-in user) into feeds and hands its
 * changes to the listener.
 */
public class MentionFeedInteractorImpl extends MentionFeedInteractor {

    /**
     * Returns the cached feed, or creates one tied to the entity's object id and caches it.
     */
    private Feed feed(String id) {
        Feed feed = mentionFeeds.get(id);
        if (feed == null) {
            feed = new Feed();
            feed.setObjectId(entity.getObjectId());
            feed.setId(id);
            mentionFeeds.put(id, feed);
        }
        return feed;
    }

    @Override
    protected void handleFeedsResponse(JsonResponse res, Callback<List<Feed>> cb) {
        // On failure only the callback hears the error; the listener is not told.
        if (!res.isSuccess()) {
            if (cb != null) cb.onError(res.getErrorCode(), res.getErrorMessage());
            return;
        }
        List<Feed> feeds = new ArrayList<>();
        JsonResponseData data = res.getData();
        if (data != null) {
            for (JsonResponseData item : data.getList("mentionmes")) feeds.add(feed(item.getString("id")));
        }
        if (listener != null) listener.onFeedsLoaded(feeds);
        if (cb != null) cb.onCompleted(feeds);
    }

    @Override
    protected void handleFeedsUpdate(JsonResponse res) {
        // A failed update, or no listener, is ignored and leaves the cache as it was.
        JsonResponseData data = res.isSuccess() ? res.getData() : null;
        if (data == null || listener == null) return;
        List<Feed> changed = new ArrayList<>();
        List<Feed> deleted = new ArrayList<>();
        for (JsonResponseData item : data.getList("mentionmes")) {
            String id = item.getString("id");
            // Only DELETE removes, and an id not in the cache is dropped silently. Any other
            // operation counts as a change and caches a new feed if needed.
            if ("DELETE".equals(item.getString("operation"))) {
                Feed feed = mentionFeeds.remove(id);
                if (feed != null) deleted.add(feed);
            } else {
                changed.add(feed(id));
            }
        }
        if (!changed.isEmpty()) listener.onFeedsChanged(changed);
        if (!deleted.isEmpty()) listener.onFeedsDeleted(deleted);
    }
}

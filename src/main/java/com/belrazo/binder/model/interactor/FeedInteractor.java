/*
 * Contract for a feed source tied to an entity: a listener receives loaded, changed and deleted
 * feed lists, while subscribe, removeFeed and cleanup drive the requests.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;

import java.util.List;

public interface FeedInteractor  {
    void subscribe(Callback<List<Feed>> cb);
    void removeFeed(Feed feed, Callback<Void> cb);
    <T extends Entity>void setEntity(T entity, FeedListener listener);
    void cleanup();

    interface FeedListener {
        void onFeedsLoaded(List<Feed> feeds);
        void onFeedsChanged(List<Feed> changedFeeds);
        void onFeedsDeleted(List<Feed> deletedFeeds);
    }
}

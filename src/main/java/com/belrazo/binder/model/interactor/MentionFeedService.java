package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;

import java.util.HashMap;
import java.util.List;

/**
 * The feeds that mention the signed-in user: a subscribed list, and removing a binder's mentions.
 */
public interface MentionFeedService {
    void subscribe(Callback<List<Feed>> cb);

    void retrieveMentionFeeds(Callback<List<Feed>> cb, boolean initall);

    <T extends Entity> void setEntity(T entity, FeedInteractor.FeedListener listener);

    void loadMentionRange(Callback<HashMap<Long, List<Feed>>> cb, long min, long max);

    void loadMention(long startTime, Callback<Void> cb);

    void removeMention(String mentionBoardId, Callback<Void> cb);

    void cleanup();
}

package com.belrazo.mepsdk.mentions;

import com.belrazo.binder.model.entity.Feed;

/**
 * One mention of the signed-in user: the chat it was made in and the feed that made it.
 */
public class MentionItem {
    private final Feed feed;

    public MentionItem(Feed feed) {
        this.feed = feed;
    }

    Feed getFeed() {
        return feed;
    }

    public String getChatId() {
        return feed.getBoardId();
    }

    public String getChatName() {
        return feed.getBoardName();
    }

    public long getFeedSequence() {
        return feed.getFeedSequence();
    }

    public String getText() {
        return feed.getString("text");
    }

    public long getCreatedTime() {
        return feed.getLong("created_time");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MentionItem && feed.equals(((MentionItem) o).feed);
    }

    @Override
    public int hashCode() {
        return feed.hashCode();
    }
}

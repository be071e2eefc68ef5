package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Message2;

import java.util.List;

/**
 * The messages of a binder's feed: the feed subscribed, replies and forwarded texts sent, a
 * message edited or deleted or its link preview removed, a bot's account link asked for.
 */
public interface MessageInteractor {

    /** Hears the binder's feed: the first list, then the feeds that came or changed, and went. */
    interface FeedListener {
        void onFeedsLoaded(List<Feed> feeds);

        void onFeedsUpdated(List<Feed> feeds);

        void onFeedsRemoved(List<Feed> feeds);
    }

    void setBinder(BinderInfo binder, FeedListener listener);

    void subscribe(Callback<List<Feed>> callback);

    /** A reply to the flow (a feed of the binder), with its link preview and mentioned users. */
    void sendTextMessage(Feed flow, String text, String urlPreview, List<String> mentionedUserIds, Callback<Void> callback);

    /** The text as a new message of the binder. */
    void forwardTextMessage(String text, List<String> mentionedUserIds, String urlPreview, Callback<Void> callback);

    /** The message's new text, its author's edit. */
    void updateMessage(Message2 message, String text, Callback<Void> callback);

    void deleteMessage(Message2 message, Callback<Void> callback);

    void deleteUrlPreview(Message2 message, Callback<Void> callback);

    /** The address where the user links their account to the bot that sent the feed. */
    void linkBotAccount(Feed feed, Callback<String> callback);

    void cleanup();
}

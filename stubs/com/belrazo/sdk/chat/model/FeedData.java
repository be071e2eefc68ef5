// Stand-in for the maker's embedding SDK (com.belrazo.sdk.chat.model, not obtainable): a feed of a
// chat as the embedding app sees it: the chat it is in and its id.
package com.belrazo.sdk.chat.model;

public class FeedData {
    private final Chat chat;
    private final String feedId;

    public FeedData(Chat chat, String feedId) {
        this.chat = chat;
        this.feedId = feedId;
    }

    public Chat getChat() {
        return chat;
    }

    public String getFeedID() {
        return feedId;
    }
}

package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.FeedMessage;

/**
 * One row of a chat or comment list: the feed it shows.
 */
public class ChatItemVO {
    private final FeedMessage message;

    public ChatItemVO(FeedMessage message) {
        this.message = message;
    }

    public FeedMessage getMessage() {
        return message;
    }
}

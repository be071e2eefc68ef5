package com.belrazo.binder.model.entity;

/**
 * A live-chat (routing) channel of an org: item mId of the org object. The binder is the channel's
 * own conversation, when it has one.
 */
public class ChatChannel extends Entity {

    public String getChannelId() {
        return getId();
    }

    @Override
    public String getBinderId() {
        return getString("board_id");
    }
}

// Stand-in for the maker's embedding SDK (com.belrazo.sdk.chat.impl, not obtainable): a chat as
// handed to the embedding app's hooks, over the user's conversation.
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.chat.model.Chat;

public class ChatImpl implements Chat {
    private final UserBinder userBinder;

    public ChatImpl(UserBinder userBinder) {
        this.userBinder = userBinder;
    }

    public UserBinder getUserBinder() {
        return userBinder;
    }
}

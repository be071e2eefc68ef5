package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.mepsdk.domain.CreatePrivateChatInteractor;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.common.ApiCallback;

/**
 * The signed-in user's relations with other users: a conversation with the user of a relation.
 */
public class UserRelationInteractor {
    private Member user;

    /** Binds the interactor to the signed-in user; listener may be null. */
    public void init(Member user, Object listener) {
        this.user = user;
    }

    /**
     * Finds or creates the 1:1 conversation of the bound user with the relation's user; the
     * callback gets its binder id. Without a bound user it fails.
     */
    public void createConversation(UserRelation relation, ChatConfig config, boolean silent, final Callback<String> callback) {
        if (user == null) {
            callback.onError(400, "no user");
            return;
        }
        new CreatePrivateChatInteractor(new ApiCallback<String>() {
            @Override
            public void onCompleted(String chatId) {
                if (user != null) callback.onCompleted(chatId);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (user != null) callback.onError(errorCode, message);
            }
        }).execute(relation.getUserId());
    }

    public void cleanup() {
        user = null;
    }
}

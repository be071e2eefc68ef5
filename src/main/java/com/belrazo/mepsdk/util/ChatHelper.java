/*
 * Runs two asynchronous steps in order: it looks up the group member by token, then runs
 * CreatePrivateChatInteractor with that member's user id. showProgress is called once at the
 * start. Each of the four endings calls hideProgress once, before its single outcome callback.
 */
package com.belrazo.mepsdk.util;

import com.belrazo.binder.model.entity.GroupMember;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.OrgTeamInteractorImpl;
import com.belrazo.mepsdk.domain.CreatePrivateChatInteractor;
import com.belrazo.sdk.common.ApiCallback;

/**
 * Joins the signed-in user's 1:1 chat with the member that a card or QR token names, making it
 * when there is none yet.
 */
public class ChatHelper {

    public interface ChatListener {
        void onChatReady(String chatId);

        /** No member has that token: there is no chat to join. */
        void onChatSkipped();

        void onChatError(int errorCode);

        void showProgress();

        void hideProgress();
    }

    /**
     * listener must not be null, since showProgress is called on it at once.
     */
    public static void joinChat(String memberToken, final ChatListener listener) {
        listener.showProgress();
        new OrgTeamInteractorImpl().retrieveGroupMember(null, memberToken, new Callback<GroupMember>() {
            @Override
            public void onCompleted(GroupMember member) {
                if (member == null) {
                    listener.hideProgress();
                    listener.onChatSkipped();
                    return;
                }
                new CreatePrivateChatInteractor(new ApiCallback<String>() {
                    @Override
                    public void onCompleted(String chatId) {
                        listener.hideProgress();
                        listener.onChatReady(chatId);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // Both failure paths pass on only the code; errorMsg is dropped.
                        listener.hideProgress();
                        listener.onChatError(errorCode);
                    }
                }).execute(member.getUserId());
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                listener.hideProgress();
                listener.onChatError(errorCode);
            }
        });
    }
}

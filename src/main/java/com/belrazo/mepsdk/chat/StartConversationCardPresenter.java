/*
 * Starts a conversation with a user relation and finds the resulting binder. First the chat is
 * created through a UserRelationInteractor, then the binder is looked up by the returned chat id,
 * and the binder is delivered to the attached view. init must run first to create the interactor,
 * and cleanup releases it. Every view callback is null-checked, so results that arrive after
 * detachView are ignored.
 */
package com.belrazo.mepsdk.chat;

import com.belrazo.binder.common.base.Presenter;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.UserRelationInteractor;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.mepsdk.util.ChatUtil;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

public class StartConversationCardPresenter implements Presenter<StartConversationCardView, UserRelation> {
    private UserRelation userRelation;
    private StartConversationCardView view;
    private UserRelationInteractor conversationInteractor;

    private void queryBinder(String chatID) {
        Log.i("StartConversationCardContract.Presenter", "queryBinder:chatID=" + chatID);
        // The binder is passed on before progress is hidden. A lookup error only hides progress
        // and shows no error to the user.
        InteractorFactory.getInstance().makeUserBindersInteractor().findUserBinder(chatID, new Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                if(view != null) {
                    view.onBinderReady(binder);
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if(view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    public void startConversation(UserRelation userRelation) {
        // Without init, or after cleanup, the interactor is null and the call does nothing, with
        // no progress or error shown.
        if(conversationInteractor != null) {
            if(view != null) {
                view.showProgress();
            }
            // The chat config comes from ChatUtil. On success the chat id feeds the binder lookup,
            // so progress stays visible across both requests.
            conversationInteractor.createConversation(userRelation, ChatUtil.getChatConfig(), false, new Callback<String>() {
                @Override
                public void onCompleted(String chatId) {
                    queryBinder(chatId);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if(view != null) {
                        view.showError();
                        view.hideProgress();
                    }
                }
            });
        }
    }

    public void init(UserRelation userRelation) {
        this.userRelation = userRelation;
        this.conversationInteractor = new UserRelationInteractor();
        // The interactor is bound to the session's current user at init time.
        this.conversationInteractor.init(SessionManager.getInstance().getCurrentUser(), null);
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void cleanup() {
        // Safe to call more than once, because the interactor is nulled after its first cleanup.
        if (conversationInteractor != null) {
            conversationInteractor.cleanup();
            conversationInteractor = null;
        }
    }

    public void attachView(StartConversationCardView view) {
        this.view = view;
    }
}

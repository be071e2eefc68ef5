/*
 * Forwards create-group results to an attached CreateChatView: success hides progress and hands
 * over the new binder, while failure only hides progress. Callbacks arriving while no view is
 * attached are dropped.
 */
package com.belrazo.mepsdk.internal.landing;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.mepsdk.domain.CreateGroupInteractor;
import com.belrazo.sdk.common.ApiCallback;

public class CreateChatPresenterImpl implements CreateChatPresenter, ApiCallback<UserBinder> {
    private CreateChatView view;
    private CreateGroupInteractor interactor;

    @Override
    public void attachView(CreateChatView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void initialize(Void aVoid) {
        // Registers this presenter as the interactor's result callback.
        interactor = new CreateGroupInteractor(this);
    }

    @Override
    public void cleanup() {

    }

    @Override
    public void onCompleted(UserBinder binder) {
        if (view != null) {
            view.hideProgress();
            view.onConversationCreated(binder);
        }
    }

    @Override
    public void onError(int code, String message) {
        if (view != null) {
            view.hideProgress();
        }
    }
}

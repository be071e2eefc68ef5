package com.belrazo.mepsdk.chat;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.interactor.Callback;

/**
 * Hides the progress shown by removeMemberWithProgress on both outcomes. It reads presenter.view
 * directly, so the view must still be attached.
 */
class RemoveMemberWithProgressCallback implements Callback<Void> {

    final ConversationMembersPresenter presenter;
    final Actor actor;

    RemoveMemberWithProgressCallback(ConversationMembersPresenter presenter, Actor actor) {
        this.presenter = presenter;
        this.actor = actor;
    }

    @Override
    public void onCompleted(Void success) {
        presenter.view.hideProgress();
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        presenter.view.hideProgress();
        presenter.view.showRetryDialog(errorCode, new RetryRemoveWithProgressListener(this));
    }
}

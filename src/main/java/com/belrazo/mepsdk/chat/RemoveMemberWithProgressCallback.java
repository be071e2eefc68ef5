package com.belrazo.mepsdk.chat;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.interactor.Callback;

/**
 * Hides the progress shown by removeMemberWithProgress on both outcomes. It reads presenter.view
 * directly and does nothing once the view has been detached.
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
        if (presenter.view == null) {
            return;
        }
        presenter.view.hideProgress();
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        if (presenter.view == null) {
            return;
        }
        presenter.view.hideProgress();
        presenter.view.showRetryDialog(errorCode, new RetryRemoveWithProgressListener(this));
    }
}

/*
 * Completes presenter.removeMember. On success, it requests owner capabilities through
 * OwnerCapCallback when owner delegation is enabled for the presenter's binder. On failure, it
 * logs and, if a view is attached, shows a retry dialog whose RetryRemoveListener removes the same
 * actor again. Each retry builds a new callback, so repeated failures can repeat the dialog.
 */
package com.belrazo.mepsdk.chat;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.ui.util.PermissionUtil;
import com.belrazo.util.Log;

class RemoveMemberCallback implements Callback<Void> {

    final ConversationMembersPresenter presenter;
    final Actor actor;

    RemoveMemberCallback(ConversationMembersPresenter presenter, Actor actor) {
        this.presenter = presenter;
        this.actor = actor;
    }

    @Override
    public void onCompleted(Void success) {
        Log.i(ConversationMembersPresenter.TAG, "removeMember: completed");
        if (presenter.interactor != null && PermissionUtil.isOwnerDelegateEnabled(presenter.binder)) {
            presenter.interactor.fetchOwnerCap(new OwnerCapCallback(this));
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Log.e(ConversationMembersPresenter.TAG, "removeMember: errorCode={}, message={}",
                errorCode, errorMessage);

        if (presenter.view != null) {
            presenter.view.showRetryDialog(errorCode, new RetryRemoveListener(this));
        }
    }
}

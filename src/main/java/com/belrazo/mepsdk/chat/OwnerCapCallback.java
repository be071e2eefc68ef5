/*
 * Runs after a successful removal and reads the owner capability map. When
 * "has_board_owner_delegate" is present and true and the presenter still has a view, it shows the
 * invite-sent notice; errors are ignored.
 */
package com.belrazo.mepsdk.chat;

import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.util.Log;

import java.util.Map;

class OwnerCapCallback implements Callback<Map<String, Object>> {

    final RemoveMemberCallback removeCallback;

    OwnerCapCallback(RemoveMemberCallback removeCallback) {
        this.removeCallback = removeCallback;
    }

    @Override
    public void onCompleted(Map<String, Object> caps) {
        if (caps.containsKey("has_board_owner_delegate")) {
            boolean value = (Boolean) caps.get("has_board_owner_delegate");
            Log.i(ConversationMembersPresenter.TAG, "fetchOwnerCap: value={}", value);
            if (removeCallback.presenter.view != null && value) {
                removeCallback.presenter.view.showInviteSent();
            }
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
    }
}

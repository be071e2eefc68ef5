/*
 * Handles the retry button after a failed plain removal by calling presenter.removeMember again
 * with the same actor, which starts a new request with a new RemoveMemberCallback.
 */
package com.belrazo.mepsdk.chat;

import android.content.DialogInterface;

class RetryRemoveListener implements DialogInterface.OnClickListener {

    final RemoveMemberCallback removeCallback;

    RetryRemoveListener(RemoveMemberCallback removeCallback) {
        this.removeCallback = removeCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        removeCallback.presenter.removeMember(removeCallback.actor);
    }
}

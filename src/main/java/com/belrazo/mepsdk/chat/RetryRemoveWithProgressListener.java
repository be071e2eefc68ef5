/*
 * Handles the retry button after a failed removal with progress by rerunning
 * removeMemberWithProgress for the same actor, which shows the progress indicator again before the
 * request.
 */
package com.belrazo.mepsdk.chat;

import android.content.DialogInterface;

class RetryRemoveWithProgressListener implements DialogInterface.OnClickListener {

    final RemoveMemberWithProgressCallback callback;

    RetryRemoveWithProgressListener(RemoveMemberWithProgressCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.presenter.removeMemberWithProgress(callback.actor);
    }

}

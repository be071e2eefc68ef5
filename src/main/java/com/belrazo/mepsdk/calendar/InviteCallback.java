/*
 * Completion callback for inviting contacts into a meet that InviteSendListener has just started.
 * On either outcome it hides the view's progress if a view is attached; on failure it also logs
 * the error and lets ParticipantLimits show a message for the error code.
 */
package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.ui.util.ParticipantLimits;
import com.belrazo.meetsdk.CompletionCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.util.Log;

class InviteCallback implements CompletionCallback<Void> {
    final InviteSendListener listener;

    InviteCallback(InviteSendListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCompleted(Void aVoid) {
        if (listener.presenter.view != null) {
            listener.presenter.view.hideProgress();
        }
    }

    @Override
    public void onFailed(MeetError meetError) {
        if (listener.presenter.view != null) {
            listener.presenter.view.hideProgress();
        }

        Log.e(CallNowPresenterImpl.TAG, "onError called with: errorCode = {}, message = {}", meetError.getCode(), meetError.getMessage());

        ParticipantLimits.showMeetError(meetError.getCode());
    }
}

/*
 * Receives the binder loaded for a newly started meet and edits that meet to the listener's topic
 * with its video flag, reporting to MeetUpdateCallback. Load errors are ignored.
 */
package com.belrazo.mepsdk.calendar;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Callback;

class MeetUpdater implements Callback<UserBinder> {
    final InviteSendListener listener;

    MeetUpdater(InviteSendListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCompleted(UserBinder userBinder) {

        // The presenter's meetInteractor is null after cleanup, so no edit happens once the screen
        // has been destroyed.
        if (listener.presenter.meetInteractor != null && !TextUtils.isEmpty(listener.topic)) {
            listener.presenter.meetInteractor.editMeet(userBinder, listener.topic, 0L, 0L, null, null, listener.videoEnabled, null, null, null, new MeetUpdateCallback(this));
        }
    }

    @Override
    public void onError(int errorCode, String errMsg) {
    }
}

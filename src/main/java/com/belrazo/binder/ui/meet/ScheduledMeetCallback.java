/*
 * Handles completion of the meet-settings update started by ScheduledMeetListener. On success it
 * starts the meet session with that listener's parameters and callback, then cleans up the
 * listener's interactor. On error it only cleans up and does not notify meetCallback.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.interactor.Callback;

class ScheduledMeetCallback implements Callback<Void> {

    final ScheduledMeetListener listener;

    ScheduledMeetCallback(ScheduledMeetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCompleted(Void aBoolean) {
        listener.liveMeetManager.startMeetSession(listener.sessionParams, null, false, listener.meetCallback);
        if (listener.interactor != null) {
            listener.interactor.cleanup();
        }

    }

    @Override
    public void onError(int errorCode, String message) {
        if (listener.interactor != null) {
            listener.interactor.cleanup();
        }
    }
}

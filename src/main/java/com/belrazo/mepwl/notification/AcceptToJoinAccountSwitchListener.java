/*
 * Continues an accept-to-join after an account switch: on success it joins the meet using the meet
 * and user ids held by the wrapped AcceptToJoinCallback, and on failure it only logs the error
 * code and message.
 */
package com.belrazo.mepwl.notification;

import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.util.Log;

class AcceptToJoinAccountSwitchListener implements Callback {
    final AcceptToJoinCallback callback;

    AcceptToJoinAccountSwitchListener(AcceptToJoinCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCompleted(final Object result) {
        MEPNotificationActivity.acceptToJoin(callback.meetId, callback.userId);
    }

    @Override
    public void onError(final int errorCode, final String errorMsg) {
        Log.e(MEPNotificationActivity.TAG, "switchAccount: errorCode={}, message={}", errorCode, errorMsg);
    }
}

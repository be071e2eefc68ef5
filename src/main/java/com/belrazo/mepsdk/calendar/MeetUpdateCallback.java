/*
 * Result callback for the topic edit issued by MeetUpdater: failures are logged under the
 * presenter's tag, and success does nothing.
 */
package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.util.Log;

class MeetUpdateCallback implements Callback<UserBinder> {
    final MeetUpdater updater;

    MeetUpdateCallback(MeetUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void onError(int errCode, String errMsg) {
        Log.e(CallNowPresenterImpl.TAG, "onError updateMeet: errorCode = {}, message = {}", errCode, errMsg);
    }

    @Override
    public void onCompleted(UserBinder userBinder) {
    }
}

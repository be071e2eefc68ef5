/*
 * Reports the outcome of the phone link-up started by PhoneLoginTask to the presenter's attached
 * view, and does nothing once the view is detached; when a view is attached, each outcome first
 * hides progress.
 */
package com.belrazo.mepwl.onboarding.unlock;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

class PhoneLoginCallback implements ApiCallback<Void> {

    final PhoneLoginTask task;

    PhoneLoginCallback(PhoneLoginTask phoneLoginTask) {
        task = phoneLoginTask;
    }

    public void onCompleted(Void result) {
        Log.i("UnlockingPresenterImpl", "loginWithPhoneNumber onCompleted");
        if (task.presenter.view != null) {
            task.presenter.view.hideProgress();
            task.presenter.view.onSessionReady(true);
        }
    }

    public void onError(int errorCode, String errorMsg) {
        Log.e("UnlockingPresenterImpl", "loginWithPhoneNumber onError, errorCode={}, message={}", errorCode, errorMsg);
        if (task.presenter.view != null) {
            task.presenter.view.hideProgress();
            // Code 6 stops after hiding progress, and 2087 opens the conflict prompt with the
            // domain and phone number but no email; any other code goes to showError2 with true,
            // where the email path passes false.
            if (errorCode == 6) {
                return;
            } else if (errorCode == 2087) {
                task.presenter.view.showAccountConflict(task.domain, null, task.phoneNumber, task.countryCode, errorMsg);
                return;
            }
            task.presenter.view.showError2(errorCode, true);
        }
    }
}

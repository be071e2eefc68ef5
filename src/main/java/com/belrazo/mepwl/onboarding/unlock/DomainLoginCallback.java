/*
 * Reports the result of the email link-up started by DomainLoginTask to the presenter's attached
 * view, using the task's domain, email and first name. When a view is attached, each outcome first
 * hides its progress; once the view is detached, results are dropped.
 */
package com.belrazo.mepwl.onboarding.unlock;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

class DomainLoginCallback implements ApiCallback<Void> {

    final DomainLoginTask task;

    DomainLoginCallback(DomainLoginTask domainLoginTask) {
        task = domainLoginTask;
    }

    public void onCompleted(Void result) {
        Log.i("UnlockingPresenterImpl", "onCompleted()");
        if (task.presenter.view != null) {
            task.presenter.view.hideProgress();
            task.presenter.view.onSessionReady(true);
        }
    }

    public void onError(int errorCode, String errorMsg) {
        Log.e("UnlockingPresenterImpl", "onError(), errorCode={}, message={}", errorCode, errorMsg);
        if (task.presenter.view != null) {
            task.presenter.view.hideProgress();
            // Code 6 ends here with only the progress hidden, and 2087 opens the conflict prompt
            // with no phone number.
            if (errorCode == 6) {
                return;
            } else if (errorCode == 2087) {
                task.presenter.view.showAccountConflict(task.domain, task.email, null, task.firstName, errorMsg);
                return;
            }
            task.presenter.view.showError2(errorCode, false);
        }
    }
}

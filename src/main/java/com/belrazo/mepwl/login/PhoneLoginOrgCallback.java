/*
 * Finishes a phone login after the current org loads. On success it links the phone number with
 * the task's stored token, pin and callback; on failure it hides progress and shows code 3000
 * flagged as non-phone.
 */
package com.belrazo.mepwl.login;

import com.belrazo.binder.model.entity.OrgEntity;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.mepsdk.MepClientHelper;

class PhoneLoginOrgCallback implements Callback<OrgEntity> {

    final PhoneLoginTask task;

    PhoneLoginOrgCallback(PhoneLoginTask task) {
        this.task = task;
    }

    @Override
    public void onCompleted(OrgEntity result) {
        MepClientHelper.startLinkWithPhoneNumber(task.phoneNumber, task.userId, task.token, task.pin, false, null, null, task.callback);
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        if (task.presenter.view != null) {
            task.presenter.view.hideProgress();
            task.presenter.view.showError2(3000, false);
        }
    }
}

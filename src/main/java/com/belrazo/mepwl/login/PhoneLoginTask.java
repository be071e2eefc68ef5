package com.belrazo.mepwl.login;

import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.usecase.UseCase;
import com.belrazo.sdk.common.ApiCallback;

/**
 * Carries the phone login values. It loads the current org, then PhoneLoginOrgCallback reads these
 * fields to link with the phone number.
 */
class PhoneLoginTask extends UseCase<String, Void> {

    final LoginPresenterImpl presenter;
    final String phoneNumber;
    final String userId;
    final String token;
    final String pin;
    final ApiCallback callback;

    PhoneLoginTask(LoginPresenterImpl presenter, Void value, String phoneNumber, String userId, String code, String scope, ApiCallback callback) {
        super(value);
        this.presenter = presenter;
        this.phoneNumber = phoneNumber;
        this.userId = userId;
        this.token = code;
        this.pin = scope;
        this.callback = callback;
    }

    @Override
    public void execute(String unused) {
        // The input string is ignored; all data comes from the constructor fields.
        BelrazoCore.getInstance().getOrgManager().loadCurrentOrg(new PhoneLoginOrgCallback(this));
    }
}

/*
 * Holds the values of one email-domain login. When run, it loads the current org with a
 * DomainLoginCallback, which reads these fields back to link the account.
 */
package com.belrazo.mepwl.login;

import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.usecase.UseCase;
import com.belrazo.sdk.common.ApiCallback;

class DomainLoginTask extends UseCase<String, Void> {

    final LoginPresenterImpl presenter;
    final String email;
    final String userId;
    final String token;
    final String pin;
    final ApiCallback callback;

    DomainLoginTask(LoginPresenterImpl presenter, Void value, String email, String userId, String code, String scope, ApiCallback callback) {
        super(value);
        this.presenter = presenter;
        this.email = email;
        this.userId = userId;
        // The code argument is kept as token and scope as pin, and these are the values
        // DomainLoginCallback passes to the link call.
        this.token = code;
        this.pin = scope;
        this.callback = callback;
    }

    @Override
    public void execute(String unused) {
        BelrazoCore.getInstance().getOrgManager().loadCurrentOrg(new DomainLoginCallback(this));
    }
}

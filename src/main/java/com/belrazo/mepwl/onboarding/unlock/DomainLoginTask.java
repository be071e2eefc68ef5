package com.belrazo.mepwl.onboarding.unlock;

import com.belrazo.mepsdk.MepClientHelper;
import com.belrazo.mepsdk.usecase.UseCase;

/**
 * Runs the email link-up once UseCaseHandler starts it. domain is kept only for the
 * account-conflict prompt, because the base domain is already set by the presenter.
 */
class DomainLoginTask extends UseCase<String, Void> {

    final UnlockingPresenterImpl presenter;
    final String email;
    final String firstName;
    final String lastName;
    final String code;
    final String domain;

    DomainLoginTask(UnlockingPresenterImpl presenter, Void value, String email, String firstName, String lastName, String code, String domain) {
        super(value);
        this.presenter = presenter;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.code = code;
        this.domain = domain;
    }

    @Override
    public void execute(String s) {
        MepClientHelper.startLinkWithEmail(email, firstName, lastName, code, false, null, null, new DomainLoginCallback(this));
    }

}

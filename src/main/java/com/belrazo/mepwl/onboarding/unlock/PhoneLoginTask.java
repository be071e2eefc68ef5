/*
 * Holds the values of one phone login and, when the handler runs it, passes the number, country
 * code and code to the SDK's phone link-up with a PhoneLoginCallback built on this task.
 */
package com.belrazo.mepwl.onboarding.unlock;

import com.belrazo.mepsdk.MepClientHelper;
import com.belrazo.mepsdk.usecase.UseCase;

/**
 * Runs the phone link-up once UseCaseHandler starts it. domain is kept only for the
 * account-conflict prompt.
 */
class PhoneLoginTask extends UseCase<String, Void> {

    final UnlockingPresenterImpl presenter;
    final String phoneNumber;
    final String countryCode;
    final String code;
    final String domain;

    PhoneLoginTask(UnlockingPresenterImpl presenter, Void value, String num, String countryCode, String code, String domain) {
        super(value);
        this.presenter = presenter;
        phoneNumber = num;
        this.countryCode = countryCode;
        this.code = code;
        this.domain = domain;
    }

    @Override
    public void execute(String s) {
        // The string argument is ignored, and every input comes from the fields set in the
        // constructor.
        MepClientHelper.startLinkWithPhoneNumber(phoneNumber, countryCode, code, null, false, null, null, new PhoneLoginCallback(this));
    }

}

/*
 * Declares the actions an unlocking screen drives through its presenter: resending a domain user's
 * code, logging in by email, phone number or access token, and looking up a mock org id.
 */
package com.belrazo.mepwl.onboarding.unlock;

import com.belrazo.binder.common.base.Presenter;

public interface UnlockingPresenter extends Presenter<UnlockingView, String> {
    void loginByDomainUser(String account, String domain, String firstname, String lastname, String groupId, String authToken, String accessToken, boolean isEmail);

    void loginWithDomainAccount(String baseDomain, String email, String firstName, String lastName, String code, boolean needUpdateProgressBar);

    void loginWithPhoneNumber(String baseDomain, String phoneNumber, String countryCode, String code, String authToken);

    void loginWithAccessToken(String baseDomain, String user, String accessToken, boolean needUpdateProgressBar);

    void fetchMockOrgId();
}

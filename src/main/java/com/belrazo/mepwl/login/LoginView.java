package com.belrazo.mepwl.login;

import android.os.Bundle;

import com.belrazo.binder.common.base.BaseView;

/**
 * This interface defines interactions that can be performed by an object for the login screen.
 *
 */
public interface LoginView extends BaseView {
    /**
     * A feature flag check finished. Now render the view again
     */
    void onDomainChecked();

    /**
     * Show account conflict error
     *
     * @param domain                Portal domain
     * @param errorMessage          Error message
     */
    void showAccountConflict(String domain, String email, String phone, String userId, String errorMessage);

    /**
     * Notify login succeeded
     */
    void onLoginSucceeded(String baseDomain, String userId, String username, String token, String code, String scope, String loginId);

    /**
     * Notify session is ready or not
     * @param success true or false
     */
    void onSessionReady(boolean success);

    /**
     * update layouts for passcode and verification code according to feature flags
     * @param phoneNumberSignUpEnabled boolean
     * @param phoneSignUpPrimary boolean
     */
    void updateFeatures(boolean phoneNumberSignUpEnabled, boolean phoneSignUpPrimary);

    /**
     * Shows a failure from the domain check with the server's code and message. checkDomain
     * follows it with showError2(3000, false).
     */
    void showDomainError(int errorCode, String errorMessage);

    /**
     * Generic error display, where isPhoneLogin marks the phone flow. The presenter also passes
     * 3000 when the connection drops or the org fails to load.
     */
    void showError2(int errorCode, boolean isPhoneLogin);

    /**
     * Set portal url
     *
     * @param   portalUrl url to be loaded
     */
    void showPortalUrl(String portalUrl);

    /**
     *
     * @param baseDomain
     * @param username
     * @param userId
     * @param data
     */
    void openNextStep(String baseDomain, String username, String userId, Bundle data);

    /**
     * Show that the request has to be retried
     */
    void showRetryRequired();

    /**
     * Notify the verification request succeeded
     *
     * @param portalDomain the Portal Domain
     * @param email the email address
     * @param code the verification code
     */
    void onVerificationSent(String portalDomain, String email, String code);

    /**
     * Notify error
     * @param error error code
     */
    void showLoginError(int error);
}

/*
 * Contract for the login and sign-up presenter: sending and checking a verification code by phone
 * or email, several registration paths, and the org settings the screen reads. The Void type
 * argument matches initialize(Void), which takes no real data.
 */
package com.belrazo.mepwl.login2;

import com.belrazo.binder.common.base.Presenter;

public interface LoginPresenter extends Presenter<LoginView, Void> {
    boolean isNameEditable();

    boolean isPhoneNumberPreferred();

    boolean isVerificationSkipped();

    void verifyCode(String email);

    boolean isPhoneNumberSupported();

    void signUpAsNormalUser(String fn, String p, String f, String c, String dn, String ldn);

    String getOrgName();

    boolean isPhoneNumberMode();

    void sendPhoneVerificationCode(String id);

    void setEmail(String id);

    void signUp(String fn, String ldn, String p, String u, String sid);

    void signUpWithToken(String password, String firstName, String lastName, String jobTitle, String clientId);

    void resendCode();

    void loadData(String domain);

    void sendEmailVerificationCode(String email);
}

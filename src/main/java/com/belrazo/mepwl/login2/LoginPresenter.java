package com.belrazo.mepwl.login2;

import com.belrazo.binder.common.base.Presenter;

/**
 * Drives the login screen. Results arrive asynchronously through the attached LoginView rather
 * than as return values, and are dropped if no view is attached.
 */
public interface LoginPresenter extends Presenter<LoginView, Void> {
    boolean isPasswordSetRequired();

    boolean isPhoneRegistered();

    boolean isEmailVerified();

    void fetchUserStatus(String email);

    boolean isAccountLocked();

    void signUpWithEmail(String fn, String p, String f, String c, String dn, String ldn);

    String getDefaultRegion();

    boolean isPhoneMode();

    void loginWithPhone(String id);

    void setAccountName(String id);

    void login(String fn, String ldn, String p, String u, String sid);

    void bindAccount(String fn, String ldn, String p, String sid, String u);

    void resendCode();

    void lookupUser(String email);

    void loginWithEmail(String email);
}

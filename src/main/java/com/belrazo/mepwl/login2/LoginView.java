/*
 * Callbacks the login presenter drives: progress, errors, retry prompts and navigation between
 * sign-up steps. The presenter checks for a detached view before each call, and a null getActivity
 * means no logout prompt is shown.
 */
package com.belrazo.mepwl.login2;

import android.app.Activity;

import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.model.entity.GroupMember;
import com.belrazo.isdk.data.PasswordRules;

public interface LoginView extends BaseView {
    void showError();
    /**
     * The Runnable repeats the failed request with its original arguments; the presenter offers it
     * for error code 3000.
     */
    void showRetryDialog(Runnable retry);
    void navigateNext();
    void dismissLogoutPrompt();
    void setLoggedIn(boolean loggedIn);
    void clearErrors();
    void showSetupComplete();
    Activity getActivity();
    void showEmailTaken();
    void showAccountSelector(String email, String phone);
    void showTooLargeError();
    void setControlsEnabled(boolean enabled);
    void showTermsRequired();
    void showUserInfo(PasswordRules info);
    void showProfile(GroupMember member);
    void showPhoneSetup();
    void dismissDialogs();
    void setProgressValue(int value);
}

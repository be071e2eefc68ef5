/*
 * Drives the login screen's sign-up flow: a verification code is sent by SMS or email and checked,
 * then the user is registered and logged in. loginId and phoneMode are the shared state.
 * sendPhoneVerificationCode, sendEmailVerificationCode and setEmail set them, and submitCode,
 * resendCode, verifyCode and authenticate read them to pick the SMS or email call and fill in
 * requests. Each registration success goes to continueLogin on the main handler, which picks
 * loginAccount, switchAccount or the already-logged-in dialog from feature flags and existing
 * sessions. view can be null after cleanup, so callbacks check it before touching the UI.
 */
package com.belrazo.mepwl.login2;

import com.belrazo.binder.common.feature.FeatureFlags;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.AccountEntity;
import com.belrazo.binder.model.entity.GroupMember;
import com.belrazo.binder.model.entity.OrgEntity;
import com.belrazo.binder.model.interactor.AuthInteractor;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.core.BelrazoCore;
import com.belrazo.isdk.data.PasswordRules;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.mepsdk.SdkSession;
import com.belrazo.mepsdk.account.AccountManager;
import com.belrazo.mepsdk.util.SafeTask;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.config.ClientIdProvider;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.AppExecutors;
import com.belrazo.util.Log;

class LoginPresenterImpl implements LoginPresenter {
    private static final String TAG = "k0";
    /**
     * Sent with every interactor call and used to configure SdkSession; when empty, initialize
     * loads the current org instead of fetching one by this id.
     */
    private final String userId;
    /**
     * Taken from the current org at construction. initialize replaces it only with a
     * non-null result, so the is* getters read this copy until a load succeeds.
     */
    private OrgEntity userSettings = BelrazoCore.getInstance().getOrgManager().getCurrentOrg();
    private final AuthInteractor loginInteractor = InteractorFactory.getInstance().makeLoginInteractor();
    /**
     * Phone number or email the code goes to, depending on phoneMode; on a 409 the same value
     * fills the account selector's email or phone slot.
     */
    private String loginId;
    /**
     * true selects the SMS variants of send, resend and verify; false selects the email variants.
     */
    private boolean phoneMode;
    /**
     * Set only by the invitation constructor and read only by signUpWithToken.
     */
    private String orgId;
    /**
     * Null until attachView and again after cleanup.
     */
    private LoginView view;
    private GroupMember currentUser;
    /**
     * Passed to the resend calls and to client registration; loginAccount, switchAccount and
     * continueLogin take their own sessionId argument, the key returned by registration, which
     * shadows this field.
     */
    private String sessionId;
    /**
     * Only sent on the new-org registration path; the invitation constructor leaves it null.
     */
    private String countryCode;

    /**
     * Used for the phone and email flows. currentUser stays null here, so signUpWithToken must not be
     * called on an instance built this way.
     */
    LoginPresenterImpl(String userId, String sessionId, String countryCode, String phone, boolean phoneMode) {
        this.userId = userId;
        this.sessionId = sessionId;
        this.countryCode = countryCode;
        this.loginId = phone;
        this.phoneMode = phoneMode;
    }

    /**
     * Used for the invitation flow. It is the only constructor that sets currentUser, which
     * signUpWithToken reads without a null check.
     */
    LoginPresenterImpl(String userId, String orgId, GroupMember currentUser, String sessionId) {
        this.userId = userId;
        this.orgId = orgId;
        this.currentUser = currentUser;
        this.sessionId = sessionId;
    }

    /**
     * Logs in with a session key. SdkSession is configured with userId and the client id first,
     * then loginWithToken runs inside a SafeTask. Error 3000 offers a retry that repeats the whole
     * call, configuration included, with the same key.
     */
    private void loginAccount(String sessionId) {
        ApiCallback<Void> loginCallback = new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view == null) {
                    return;
                }
                view.hideProgress();
                view.setLoggedIn(true);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (view == null) {
                    return;
                }
                view.hideProgress();
                if (errorCode == 3000) {
                    view.showRetryDialog(() -> LoginPresenterImpl.this.loginAccount(sessionId));
                } else {
                    view.showError();
                }
            }
        };
        if (view != null) {
            view.showProgress();
        }
        SdkSession.configure(userId, ClientIdProvider.getClientId());
        new SafeTask() {
            @Override
            protected void execute() {
                SdkSession.loginWithToken(sessionId, loginCallback);
            }
        }.start();
    }

    private void showAlreadyLoggedIn(AccountEntity oldAccount, String sessionId) {
        // With no activity to host the dialog, the method returns without prompting and without
        // logging in.
        Activity activity = view == null ? null : view.getActivity();
        if (activity == null) {
            return;
        }
        // Outcomes of an AccountManager logout: a switch or removal goes on to add and switch to
        // the new account, and a plain logout logs straight in with the key.
        AccountManager.LogoutListener listener = new AccountManager.LogoutListener() {
            @Override
            public void onError(int errorCode, String message) {

                if (view == null) {
                    return;
                }
                view.showError();
            }

            @Override
            public void onAccountSwitched(AccountEntity oldAccount, AccountEntity newAccount) {
                switchAccount(sessionId);
            }

            @Override
            public void onLoggedOut(AccountEntity oldAccount) {
                loginAccount(sessionId);
            }

            @Override
            public void onAccountRemoved(AccountEntity oldAccount) {
                switchAccount(sessionId);
            }
        };
        // Log Out runs logOutAndLogin with the existing account; Cancel only dismisses the prompt.
        UiUtils.showAlertDialog(
                activity,
                R.string.You_Are_Already_Logged_In,
                R.string.You_need_to_log_out_before_you_can_log_in_with_a_different_account,
                R.string.Log_Out,
                (d, v) -> logOutAndLogin(oldAccount, listener, sessionId, d, v),
                R.string.Cancel,
                (d, v) -> LoginPresenterImpl.this.cancelLogin(d, v),
                false
        );
    }

    /**
     * Sends the code to loginId through the SMS or email call chosen by phoneMode, using the
     * sessionId given to the constructor.
     */
    private void submitCode() {
        if (view != null) {
            view.showProgress();
        }

        Callback<Void> callback = new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                    view.clearErrors();
                    // On success, the phone flow moves to the next step and the email flow is
                    // marked complete.
                    if (phoneMode) {
                        view.navigateNext();
                    } else {
                        view.showSetupComplete();
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (view != null) {
                    view.hideProgress();
                    // 3000 retries the same send through a method reference; 413 has its own
                    // message.
                    if (errorCode == 3000) {
                        view.showRetryDialog(LoginPresenterImpl.this::submitCode);
                    } else if (errorCode == 413) {
                        view.showTooLargeError();
                    } else {
                        view.showError();
                    }
                    // Runs after whichever error branch above was taken.
                    view.showSetupComplete();
                }
            }
        };
        if (phoneMode) {
            loginInteractor.resendLocalVerificationCodeSms(userId, null, loginId, sessionId, 1, callback);
        } else {
            loginInteractor.resendLocalEmailCode(userId, null, loginId, sessionId, 1, callback);
        }
    }

    /**
     * Takes the dialog click arguments so the Log Out button's lambda can call it directly.
     */
    private void logOutAndLogin(
            AccountEntity account,
            AccountManager.LogoutListener listener,
            String sessionId,
            DialogInterface dialogInterface,
            int which
    ) {
        // With AccountManager, the result arrives through the listener built in
        // showAlreadyLoggedIn; otherwise SdkSession's own logout is followed by loginAccount on
        // success.
        if (FeatureFlags.isAccountManagerEnabled()) {
            AccountManager.getInstance().logout(account, listener);
        } else {
            SdkSession.logout(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    loginAccount(sessionId);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (view == null) {
                        return;
                    }
                    view.showError();
                }
            });
        }
    }

    private void cancelLogin(DialogInterface dialogInterface, int which) {
        if (view == null) {
            return;
        }
        view.dismissLogoutPrompt();
    }

    /**
     * Two chained steps: addAccount registers userId with the session key, then switchToAccount
     * makes the returned account active. A failure in either step hides progress and shows the
     * generic error.
     */
    private void switchAccount(String sessionId) {
        if (view != null) {
            view.showProgress();
        }
        AccountManager.getInstance().addAccount(userId, sessionId, new Callback<AccountEntity>() {
            @Override
            public void onCompleted(AccountEntity result) {
                AccountManager.getInstance().switchToAccount(result, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (view == null) {
                            return;
                        }
                        view.hideProgress();
                        view.setLoggedIn(true);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (view == null) {
                            return;
                        }
                        view.hideProgress();
                        view.showError();
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (view == null) {
                    return;
                }
                view.hideProgress();
                view.showError();
            }
        });
    }

    @Override
    public void sendPhoneVerificationCode(String phoneNumber) {
        // Mode and target are set before submitCode, which reads both.
        phoneMode = true;
        loginId = phoneNumber;
        submitCode();
    }

    @Override
    public void signUpAsNormalUser(
            String firstName, String password, String orgName, String email,
            String lastName, String countryId) {
        if (view != null) {
            view.showProgress();
        }
        // newOrg is true, so authenticate takes the internal registration path, which also sends
        // countryCode.
        authenticate(true, lastName, password, orgName, email, firstName, countryId);
    }

    private void authenticate(
            final boolean newOrg, final String firstName, final String orgName, final String inviteEmail,
            final String email, final String key, final String lastName) {
        // Success hides progress at once but posts continueLogin to the main handler, so the
        // account and session work starts there whatever thread delivered the callback.
        Callback<String> loginCallback = new Callback<String>() {
            @Override
            public void onCompleted(String sessionKey) {
                if (view != null) {
                    view.hideProgress();
                }
                AppExecutors.mainHandler().post(() -> {
                    continueLogin(sessionKey);
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                if (view == null) {
                    return;
                }
                view.hideProgress();
                switch (errorCode) {
                    case 409:
                        // The selector gets loginId in the slot that matches the mode: in phone
                        // mode the call is showAccountSelector(null, loginId), and in email mode
                        // it is showAccountSelector(loginId, null).
                        view.showAccountSelector(phoneMode ? null : loginId, phoneMode ? loginId : null);
                        break;
                    case 2070:
                        view.showTermsRequired();
                        break;
                    case 2086:
                        view.showEmailTaken();
                        break;
                    case 3000:
                        // The retry captures all seven arguments, so it repeats the same
                        // registration request.
                        view.showRetryDialog(() -> LoginPresenterImpl.this.authenticate(
                                newOrg,
                                firstName,
                                orgName,
                                inviteEmail,
                                email,
                                key,
                                lastName
                        ));
                        break;
                    default:
                        view.showError();
                }
            }
        };
        // The internal path sends countryCode; the client path sends sessionId in that position
        // instead.
        if (newOrg) {
            loginInteractor.registerInternalUserWithCode(
                    userId,
                    loginId,
                    phoneMode,
                    firstName,
                    orgName,
                    inviteEmail,
                    email,
                    countryCode,
                    key,
                    loginCallback
            );
        } else {
            loginInteractor.registerClientUserWithCode(
                    userId,
                    loginId,
                    phoneMode,
                    firstName,
                    orgName,
                    inviteEmail,
                    sessionId,
                    key,
                    loginCallback
            );
        }
    }

    // Picks between logging in directly, adding the account, or asking to log out of the current one first
    private void continueLogin(String sessionId) {
        if (FeatureFlags.isAccountManagerEnabled()) {
            AccountEntity oldAccount = AccountManager.getInstance().findAccount(userId);
            // With multiple accounts off, any stored account for userId is ignored and the key
            // logs in directly.
            if (!FeatureFlags.isMultipleAccountsEnabled()) {
                loginAccount(sessionId);
            } else if (oldAccount == null) {
                // No account is stored for userId yet, so it is added and switched to without
                // asking.
                switchAccount(sessionId);
            } else {
                showAlreadyLoggedIn(oldAccount, sessionId);
            }
        } else if (SdkSession.isLoggedIn()) {
            showAlreadyLoggedIn(null, sessionId);
        } else {
            loginAccount(sessionId);
        }
    }

    /**
     * The email argument is passed after loginId to the SMS or email verification call chosen by
     * phoneMode. An active member enables controls only in phone mode, a pending member or a null
     * result goes to showProfile, and any other member opens the account selector.
     */
    @Override
    public void verifyCode(String email) {
        if (view != null) {
            view.showProgress();
        }
        Callback<GroupMember> statusCallback = new Callback<GroupMember>() {
            @Override
            public void onCompleted(GroupMember member) {
                if (view != null) {
                    view.hideProgress();
                    if (member == null) {
                        view.showProfile(member);
                    } else if (member.isActive()) {
                        view.setControlsEnabled(phoneMode);
                    } else if (member.isPendingUser()) {
                        view.showProfile(member);
                    } else {
                        view.showAccountSelector(phoneMode ? null : loginId, phoneMode ? loginId : null);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (view == null) {
                    return;
                }
                view.hideProgress();
                // Error codes map to fixed progress values: 400 gives 100, 2070 gives 200, and
                // 3000 and every other code set 0, with 3000 also offering a retry of the same
                // verification.
                switch (errorCode) {
                    case 400:
                        view.setProgressValue(100);
                        break;
                    case 2070:
                        view.setProgressValue(200);
                        break;
                    case 3000:
                        view.showRetryDialog(() -> LoginPresenterImpl.this.verifyCode(email));
                        view.setProgressValue(0);
                        break;
                    default:
                        view.showError();
                        view.setProgressValue(0);
                }
            }
        };
        if (phoneMode) {
            loginInteractor.verifyLocalSmsCode(userId, null, loginId, email, statusCallback);
        } else {
            loginInteractor.verifyLocalEmailCode(userId, null, loginId, email, statusCallback);
        }
    }

    @Override
    public void resendCode() {
        if (view != null) {
            view.showProgress();
        }

        Callback<Void> callback = new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                    view.dismissDialogs();
                    if (phoneMode) {
                        view.navigateNext();
                    } else {
                        view.showPhoneSetup();
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (view != null) {
                    view.hideProgress();
                    if (errorCode == 3000) {
                        view.showRetryDialog(LoginPresenterImpl.this::resendCode);
                    } else {
                        view.showError();
                    }
                    // After the prompt above, every error path also dismisses dialogs and shows
                    // setup complete.
                    view.dismissDialogs();
                    view.showSetupComplete();
                }
            }
        };
        if (phoneMode) {
            loginInteractor.resendLocalVerificationCodeSms(userId, null, loginId, sessionId, 1, callback);
        } else {
            loginInteractor.resendLocalEmailCode(userId, null, loginId, sessionId, 1, callback);
        }
    }

    @Override
    public void signUpWithToken(
            final String password, final String firstName, final String lastName,
            final String jobTitle, final String clientId) {
        // currentUser is set only by the invitation constructor; its email and phone are read here
        // so the 409 handler can offer them in the account selector.
        final String inviteEmail = currentUser.getEmail();
        final String phone = currentUser.getPhoneNumber();
        Callback<String> loginCallback = new Callback<String>() {
            @Override
            public void onCompleted(String sessionKey) {
                TextUtils.isEmpty(inviteEmail);
                if (view != null) {
                    view.hideProgress();
                }
                AppExecutors.mainHandler().post(() -> {
                    continueLogin(sessionKey);
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                if (view == null) {
                    return;
                }
                view.hideProgress();
                switch (errorCode) {
                    case 409:
                        view.showAccountSelector(inviteEmail, phone);
                        break;
                    case 2070:
                        view.showTermsRequired();
                        break;
                    case 3000:
                        // The retry re-enters this method, so currentUser is read again and a
                        // fresh callback is built.
                        view.showRetryDialog(() -> LoginPresenterImpl.this.signUpWithToken(
                                password,
                                firstName,
                                lastName,
                                jobTitle,
                                clientId
                        ));
                        break;
                    default:
                        view.showError();
                }
            }
        };
        if (view != null) {
            view.showProgress();
        }
        // orgId comes from the invitation constructor; the ninth argument is sent as null.
        loginInteractor
                .registerWithToken(userId, inviteEmail, phone, password, this.orgId, firstName, lastName, jobTitle, null, loginCallback);
    }

    @Override
    public void sendEmailVerificationCode(String email) {
        // Switches to email mode before submitCode reads phoneMode and loginId.
        phoneMode = false;
        loginId = email;
        submitCode();
    }

    @Override
    public boolean isNameEditable() {
        // Reflects the org copy in userSettings, which is only as fresh as the last successful
        // initialize.
        return !userSettings.isClientNameEditDisabled();
    }

    @Override
    public void detachView() {
    }

    @Override
    public void cleanup() {
        // Clearing the view makes every pending callback return early; detachView leaves it set.
        view = null;
    }

    @Override
    public void attachView(LoginView view) {
        // Flows started before this call run without progress or results shown, since each UI step
        // is skipped while view is null.
        this.view = view;
    }

    @Override
    public boolean isVerificationSkipped() {
        return userSettings.isIgnoreEmailVerification();
    }

    @Override
    public boolean isPhoneNumberSupported() {
        return userSettings.isPhoneNumberSignUpEnabled();
    }

    @Override
    public boolean isPhoneNumberPreferred() {
        return userSettings.isPhoneSignUpPrimary();
    }

    @Override
    public void loadData(String domain) {
        loginInteractor.getPasswordRule(domain, new Callback<JsonResponseData>() {
            @Override
            public void onCompleted(JsonResponseData result) {
                if (result == null || view == null) {
                    return;
                }
                view.showUserInfo(PasswordRules.from(result));
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }

    @Override
    public boolean isPhoneNumberMode() {
        return phoneMode;
    }

    @Override
    public void initialize(Void unused) {
        Callback<OrgEntity> loadCallback = new Callback<OrgEntity>() {
            @Override
            public void onCompleted(OrgEntity orgEntity) {
                if (orgEntity != null) {
                    userSettings = orgEntity;
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        };
        if (TextUtils.isEmpty(userId)) {
            BelrazoCore.getInstance().getOrgManager().loadCurrentOrg(loadCallback);
        } else {
            BelrazoCore.getInstance().getOrgManager().fetchOrg(userId, loadCallback);
        }
    }

    @Override
    public void setEmail(String phone) {
        loginId = phone;
        phoneMode = false;
    }

    @Override
    public void signUp(
            final String firstName, final String lastName, final String password,
            final String orgName, final String email) {
        if (view != null) {
            view.showProgress();
        }
        // newOrg is false, so authenticate takes the client registration path, which sends
        // sessionId rather than countryCode.
        authenticate(false, orgName, lastName, password, null, firstName, email);
    }

    @Override
    public String getOrgName() {
        return userSettings.getDisplayBrandName();
    }
}

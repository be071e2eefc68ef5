/*
 * Drives the login screen: it checks and fetches a portal, runs email-domain and phone logins
 * through a task runner, sends verification codes, and builds the portal logo URL, reporting each
 * outcome to the attached view. initialize must run before the two task-based logins, which return
 * without doing anything while taskRunner is null. cleanup releases the runner and clears view.
 * The view field is shared with DomainLoginCallback and PhoneLoginOrgCallback, and each callback
 * touches it only after a null check, so results that arrive after cleanup are dropped.
 * checkDomain hands off to fetchPortal, whose result sets currentPortal for the two feature
 * queries.
 */
package com.belrazo.mepwl.login;

import android.text.TextUtils;

import com.belrazo.binder.common.base.BasePresenter;
import com.belrazo.binder.model.entity.AccountEntity;
import com.belrazo.binder.model.entity.OrgEntity;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.SdkSession;
import com.belrazo.mepsdk.account.AccountManager;
import com.belrazo.mepsdk.usecase.UseCaseHandler;
import com.belrazo.mepwl.config.ClientIdProvider;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

/**
 * This class is an implementation of {@link LoginPresenter}.
 * <p>
 * It performs the login interactions and processes their results.
 */
public class LoginPresenterImpl extends BasePresenter<LoginView, String> implements LoginPresenter, UseCaseHandler.Listener {

    private static final String TAG = "v";
    /** The attached view, as the login tasks' callbacks in this package read it. */
    LoginView view;
    private UseCaseHandler taskRunner;
    /**
     * Portal from the last successful fetchPortal. It is set only when a non-null org arrives
     * while a view is attached, and nothing here clears it.
     */
    private OrgEntity currentPortal;

    @Override
    public void initialize(String id) {
        // Registers this presenter, which is a UseCaseHandler.Listener, with the runner that
        // executes the login tasks.
        taskRunner = new UseCaseHandler(this, 100);
    }

    @Override
    public void attachView(LoginView mvpView) {
        super.attachView(mvpView);
        // Set here and cleared in cleanup. Every callback checks it for null before using it.
        view = mvpView;
    }

    @Override
    public boolean isPhoneSignUpPrimary() {
        // Until a portal has been fetched, the flag comes from the org manager's current org
        // instead.
        if (currentPortal != null) {
            return currentPortal.isPhoneSignUpPrimary();
        } else {
            return BelrazoCore.getInstance().getOrgManager().getCurrentOrg().isPhoneSignUpPrimary();
        }
    }

    @Override
    public boolean isPhoneNumberSignUpEnabled() {
        // Same fallback as isPhoneSignUpPrimary: the fetched portal first, the current org
        // otherwise.
        if (currentPortal != null) {
            return currentPortal.isPhoneNumberSignUpEnabled();
        } else {
            return BelrazoCore.getInstance().getOrgManager().getCurrentOrg().isPhoneNumberSignUpEnabled();
        }
    }

    @Override
    public void checkDomain(final String baseDomain) {
        Log.d(TAG, "checkDomain(), baseDomain={}", baseDomain);
        if (view != null) {
            view.showProgress();
        }

        BelrazoCore.getInstance().getOrgManager().checkDomain("https://" + baseDomain, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                fetchPortal(baseDomain);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // A failed check reports the server's code and message and then the 3000 error. It
                // never calls onDomainChecked.
                if (view != null) {
                    view.hideProgress();
                    view.showDomainError(errorCode, errorMessage);
                    view.showError2(3000, false);
                }
            }
        });
    }

    @Override
    public void fetchPortal(String baseDomain) {
        // When a view is attached, both outcomes hide progress and end in onDomainChecked. A null
        // org or an error turns both phone features off.
        BelrazoCore.getInstance().getOrgManager().fetchOrg("https://" + baseDomain,
                new Callback<OrgEntity>() {
                    @Override
                    public void onCompleted(OrgEntity orgEntity) {
                        if (view != null) {
                            view.hideProgress();
                            if (orgEntity != null) {
                                // currentPortal changes only in this branch, so a detached view or
                                // a null org leaves the previous portal in place.
                                currentPortal = orgEntity;
                                view.updateFeatures(orgEntity.isPhoneNumberSignUpEnabled(), orgEntity.isPhoneSignUpPrimary());
                            } else {
                                view.updateFeatures(false, false);
                            }
                            view.onDomainChecked();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (view != null) {
                            view.hideProgress();
                            view.updateFeatures(false, false);
                            view.onDomainChecked();
                        }
                    }
                });
    }

    @Override
    public void login(String baseDomain, String user, String userId, String token, String pin, boolean resetPassword) {
        // Before initialize or after cleanup there is no runner, and the call does nothing, not
        // even a progress update.
        if (taskRunner == null) {
            return;
        }
        // Progress is shown only when resetPassword is true, yet both outcomes call hideProgress.
        if (view != null && resetPassword) {
            view.showProgress();
        }

        Log.i(TAG, "login: baseDomain={}", baseDomain);
        // An empty domain keeps the session's existing base domain.
        if (!TextUtils.isEmpty(baseDomain)) {
            SdkSession.setBaseDomain(baseDomain, ClientIdProvider.getClientId());
        }

        ApiCallback<Void> domainCallback = new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "onCompleted()");
                if (view != null) {
                    view.hideProgress();
                    view.onSessionReady(true);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                if (view == null) {
                    return;
                }
                // Code 3000 only hides progress here. DomainLoginCallback and onConnectionChanged
                // are the places that display it.
                if (errorCode == 3000) {
                    view.hideProgress();
                } else if (errorCode == 2087) {
                    // Account conflict error
                    view.hideProgress();
                    // user fills the email slot and the phone slot stays null; the phone flow does
                    // the reverse.
                    view.showAccountConflict(baseDomain, user, null, userId, errorMessage);
                } else {
                    // Other login error
                    view.hideProgress();
                    // false marks this as a non-phone error, whereas loginWithPhoneNumber passes
                    // true.
                    view.showError2(errorCode, false);
                }
            }
        };

        // The task stores user as its email. Success reaches domainCallback only after
        // DomainLoginCallback starts the link. An org load failure is handled inside
        // DomainLoginCallback and never reaches domainCallback.
        taskRunner.submit(new DomainLoginTask(this, null, user, userId, token, pin, domainCallback), null);
    }

    @Override
    public void loginWithCredentials(final String baseDomain, final String userId, final String user1, final String user2, final String credential, final String user3, final String pin, boolean isPhoneLogin) {
        // On success, all inputs are echoed to onLoginSucceeded. Failures go to showLoginError
        // rather than showError2.
        Callback<Void> callback = new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (view != null) {
                    view.hideProgress();
                    view.onLoginSucceeded(baseDomain, userId, user1, user2, credential, user3, pin);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (view != null) {
                    view.hideProgress();
                    view.showLoginError(errorCode);
                }
            }
        };
        if (view != null) {
            view.showProgress();
        }

        // isPhoneLogin picks the SMS resend, which takes credential and pin, over the email
        // resend, which takes credential and user3. userId, user1 and user2 are used only in the
        // success echo.
        if (isPhoneLogin) {
            InteractorFactory.getInstance().makeLoginInteractor().resendLocalVerificationCodeSms(baseDomain, credential, pin, null, 
                    3, callback);
        } else {
            InteractorFactory.getInstance().makeLoginInteractor().resendLocalEmailCode(baseDomain, credential, user3, null, 
                    3, callback);
        }
    }

    @Override
    public void loginWithPhoneNumber(String baseDomain, String phoneNumber, String userId, String code, String scope) {
        // Same guard as login. Unlike login, progress is always shown.
        if (taskRunner == null) return;
        if (view != null) view.showProgress();
        Log.d(TAG, "loginWithPhoneNumber: baseDomain={}, phoneNumber={}", baseDomain, phoneNumber);
        if (!TextUtils.isEmpty(baseDomain)) SdkSession.setBaseDomain(baseDomain, ClientIdProvider.getClientId());
        ApiCallback<Void> callback = new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "loginWithPhoneNumber onCompleted");
                if (view != null) {
                    view.hideProgress();
                    view.onSessionReady(true);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // Handles errors like login, except that the conflict carries phoneNumber in the
                // phone slot and other errors are flagged as phone errors.
                Log.e(TAG, "loginWithPhoneNumber onError, errorCode={}, message={}", errorCode, message);
                if (view == null) {
                    return;
                }
                if (errorCode == 3000) {
                    view.hideProgress();
                } else if (errorCode == 2087) {
                    // Account conflict error
                    view.hideProgress();
                    view.showAccountConflict(baseDomain, null, phoneNumber, userId, message);
                } else {
                    // Other login error
                    view.hideProgress();
                    view.showError2(errorCode, true);
                }
            }
        };
        // code and scope become the task's token and pin. PhoneLoginOrgCallback reports org load
        // failures itself, flagged as non-phone.
        taskRunner.submit(new PhoneLoginTask(this, null, phoneNumber, userId, code, scope, callback), null);
    }

    @Override
    public void resolvePortalUrl(final String baseDomain) {
        // Fetches the org separately from fetchPortal and leaves currentPortal and progress
        // untouched. Errors are ignored.
        BelrazoCore.getInstance().getOrgManager().fetchOrg("https://" + baseDomain,
                new Callback<OrgEntity>() {
                    @Override
                    public void onCompleted(OrgEntity orgEntity) {
                        if (orgEntity == null) {
                            return;
                        }
                        String rectLogo = orgEntity.getRectLogo();
                        // Nothing is shown if either the domain or the logo path is empty.
                        if (TextUtils.isEmpty(baseDomain) || TextUtils.isEmpty(rectLogo)) {
                            return;
                        }
                        String portalUrl;
                        if (rectLogo.startsWith("/")) {
                            portalUrl = String.format("https://%s%s", baseDomain, rectLogo);
                        } else {
                            portalUrl = String.format("https://%s/%s", baseDomain, rectLogo);
                        }
                        if (view != null) {
                            view.showPortalUrl(portalUrl);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {

                    }
                });
    }

    @Override
    public void loginWithEmail(String baseDomain, String email, String code, boolean resetPassword) {
        // Does not depend on the task runner. It logs in with code as the access token and, on
        // success, reports the same domain, email and code through onVerificationSent.
        if (view != null && resetPassword) {
            view.showProgress();
        }
        Log.d(TAG, "login: baseDomain={}, user={}", baseDomain, email);
        if (!TextUtils.isEmpty(baseDomain)) {
            SdkSession.setBaseDomain(baseDomain, ClientIdProvider.getClientId());
        }
        SdkSession.loginWithAccessToken(code, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "onCompleted()");
                if (view != null) {
                    view.hideProgress();
                    view.onVerificationSent(baseDomain, email, code);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                if (view == null) {
                    return;
                }
                if (errorCode == 3000) {
                    view.hideProgress();
                } else if (errorCode == 6) {
                    view.hideProgress();
                    view.showRetryRequired();
                } else {
                    // Other login error
                    view.hideProgress();
                    view.showError2(errorCode, false);
                }
            }
        });
    }

    /**
     * Detach the attached view
     */
    @Override
    public void cleanup() {
        // Nulling the runner turns later login and loginWithPhoneNumber calls into no-ops. Nulling
        // view makes pending callbacks drop their results.
        if (taskRunner != null) {
            taskRunner.release();
            taskRunner = null;
        }
        view = null;
    }

    @Override
    public void logout(String accountId, AccountManager.LogoutCallback callback) {
        // An unknown accountId is only logged, and the callback is not invoked in that case.
        AccountEntity account = AccountManager.getInstance().findAccount(accountId);
        if (account != null) {
            AccountManager.getInstance().logout(account, callback);
        } else {
            Log.w(TAG, "logout: account not found!");
        }
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        // Only a lost connection has an effect: progress stops and the 3000 error is shown as
        // non-phone. Reconnection is ignored.
        if (!isConnected && view != null) {
            view.hideProgress();
            view.showError2(3000, false);
        }
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onStopped() {

    }
}

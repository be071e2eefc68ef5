/*
 * Runs the unlocking screen's logins and reports each outcome to the attached view. attachView and
 * detachView keep the package view field in step, and every callback checks it for null, so
 * results that arrive after detach are dropped. The email, phone and token logins switch the SDK
 * base domain before starting the login. initialize must run before the email or phone logins,
 * because it creates the handler they submit to.
 */
package com.belrazo.mepwl.onboarding.unlock;

import android.text.TextUtils;

import com.belrazo.binder.common.base.BasePresenter;
import com.belrazo.binder.common.settings.AppSettings;
import com.belrazo.binder.model.entity.OrgEntity;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.mepsdk.SdkSession;
import com.belrazo.mepsdk.usecase.UseCaseHandler;
import com.belrazo.mepsdk.usecase.UseCase;
import com.belrazo.mepwl.config.ClientIdProvider;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

/**
 * Email and phone logins run as tasks through the UseCaseHandler held in request. The
 * access-token and domain-user logins call the SDK directly.
 */
public class UnlockingPresenterImpl extends BasePresenter<UnlockingView, String> implements UnlockingPresenter, UseCaseHandler.Listener {
    /**
     * Created in initialize with this presenter as its listener; until then it is null, and the
     * email and phone logins skip submitting while it is null.
     */
    private UseCaseHandler request;
    /** The attached view, as the login tasks' callbacks in this package read it. */
    UnlockingView view;

    @Override
    public void initialize(String baseDomain) {
        request = new UseCaseHandler(this, 10);
        if (request != null) {
            // The first task submitted fetches the mock org with null arguments, so it runs
            // through the same handler as the later login tasks.
            UseCase<String, Void> task = new UseCase<String, Void>(null) {
                @Override
                public void execute(String s) {
                    SessionManager.getInstance().fetchMockOrg(null, null);
                }
            };
            request.submit(task, null);
        }
    }

    @Override
    public void attachView(UnlockingView view) {
        super.attachView(view);
        this.view = view;
    }

    @Override
    public void detachView() {
        super.detachView();
        view = null;
    }

    /**
     * Resends a verification code for a domain user: isEmail picks the email resend, which uses
     * authToken, and otherwise the SMS resend, which uses accessToken. On success the view gets
     * all the inputs back through onLoginSucceeded, and on failure it gets only the error code.
     */
    @Override
    public void loginByDomainUser(final String account, final String domain, final String firstname, final String lastname, final String groupId, final String authToken, final String accessToken, boolean isEmail) {
        Callback<Void> callback = new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                    view.onLoginSucceeded(account, domain, firstname, lastname, groupId, authToken, accessToken);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (view != null) {
                    view.hideProgress();
                    view.showLoginError(errCode);
                }
            }
        };

        if (view != null) {
            view.showProgress();
        }

        if (isEmail) {
            InteractorFactory.getInstance().makeLoginInteractor().resendLocalEmailCode(account, groupId, authToken, null, 3, callback);
        } else {
            InteractorFactory.getInstance().makeLoginInteractor().resendLocalVerificationCodeSms(account, groupId, accessToken, null, 3, callback);
        }
    }

    /**
     * needUpdateProgressBar only decides whether progress is shown here; DomainLoginCallback hides
     * it on both outcomes regardless.
     */
    @Override
    public void loginWithDomainAccount(final String baseDomain, final String email, final String firstName, final String lastName, final String code, boolean needUpdateProgressBar) {
        if (view != null) {
            if (needUpdateProgressBar) {
                view.showProgress();
            }
        }

        Log.i("UnlockingPresenterImpl", "login: baseDomain={}", baseDomain);
        // An empty baseDomain keeps the domain already set in SdkSession.
        if (!TextUtils.isEmpty(baseDomain)) {
            SdkSession.setBaseDomain(baseDomain, ClientIdProvider.getClientId());
        }
        if (request != null) {
            // The task holds this presenter, so its callback reads whichever view is attached when
            // the SDK answers, not the view at submit time.
            final DomainLoginTask domainLoginTask = new DomainLoginTask(this, null, email, firstName, lastName, code, baseDomain);
            request.submit(domainLoginTask, null);
        }
    }

    /**
     * Follows the same flow as loginWithDomainAccount, except that progress is always shown and
     * PhoneLoginTask carries the number and country code.
     */
    @Override
    public void loginWithPhoneNumber(final String baseDomain, final String phoneNumber, final String countryCode, final String code, final String authToken) {
        if (view != null) {
            view.showProgress();
        }
        Log.i("UnlockingPresenterImpl", "loginWithPhoneNumber: baseDomain={}, phoneNumber", baseDomain, phoneNumber);
        if (!TextUtils.isEmpty(baseDomain)) {
            SdkSession.setBaseDomain(baseDomain, ClientIdProvider.getClientId());
        }
        if (request != null) {
            final PhoneLoginTask phoneLoginTask = new PhoneLoginTask(this, null, phoneNumber, countryCode, code, baseDomain);
            request.submit(phoneLoginTask, null);
        }
    }

    /**
     * Logs in directly through SdkSession after the optional base-domain switch. Success reports
     * onVerificationSent with the domain, user and token. Error code 6 asks the view for a retry
     * instead of the generic error, unlike the task callbacks, where code 6 shows nothing.
     */
    @Override
    public void loginWithAccessToken(final String baseDomain, final String user, final String accessToken, boolean needUpdateProgressBar) {
        Log.d("UnlockingPresenterImpl", "login: baserDomain={}, user={}", baseDomain, user);
        if (view != null) {
            if (needUpdateProgressBar) {
                view.showProgress();
            }
        }

        if (!TextUtils.isEmpty(baseDomain)) {
            SdkSession.setBaseDomain(baseDomain, ClientIdProvider.getClientId());
        }

        SdkSession.loginWithAccessToken(accessToken, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                    view.onVerificationSent(baseDomain, user, accessToken);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e("UnlockingPresenterImpl", "onError(), errorCode={}, message={}", errCode, errMsg);
                if (view != null) {
                    view.hideProgress();
                    if (errCode == 6) {
                        view.showRetryRequired();
                        return;
                    }
                    view.showError2(errCode, false);
                }
            }
        });
    }

    @Override
    public void fetchMockOrgId() {
        // Settings are cleared before the fetch starts; the result shows the org's group id only
        // when both an org and a view are present, and errors are only logged.
        AppSettings.getInstance().clear();
        SessionManager.getInstance().fetchMockOrg(null, new Callback<OrgEntity>() {
            @Override
            public void onCompleted(OrgEntity org) {
                if (org != null && view != null) {
                    view.showOrgId(org.getGroupId());
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e("UnlockingPresenterImpl", "fetchMockOrgId(), errorCode={}, message={}", errCode, errMsg);
            }
        });
    }

    /**
     * Runs as the handler's listener. A lost connection hides progress and shows error 3000
     * through the same showError2 path as failed logins, while a restored connection does nothing.
     */
    @Override
    public void onConnectionChanged(boolean connected) {
        if (!connected) {
            if (view != null) {
                view.hideProgress();
                view.showError2(3000, false);
            }
        }
    }

    /**
     * Each login and its callback show and hide progress themselves, so the handler's start and
     * finish notifications need no action here.
     */
    @Override
    public void onStarted() {
    }

    @Override
    public void onFinished(boolean success) {
    }

}

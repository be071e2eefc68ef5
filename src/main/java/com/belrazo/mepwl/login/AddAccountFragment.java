/*
 * Runs the login screen for adding another account alongside existing ones. When SdkSession
 * reports stored accounts, credential, SSO and domain submissions go through an activity-scoped
 * AccountViewModel; with no stored accounts they fall back to the LoginFragment flow. Two LiveData
 * observers are attached in onStart and removed in onStop. The add-account result normally leads
 * to switchAccount, and the completed switch stores the account and continues to verification or
 * session-ready. onLoginSuccess then queues at most one pending next intent, app link or meeting
 * link for the main or dashboard activity, opens the loading screen or main window, and finishes
 * the host activity.
 */
package com.belrazo.mepwl.login;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import com.belrazo.binder.model.entity.AccountEntity;
import com.belrazo.binder.model.entity.SsoOption;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.ActivityTask;
import com.belrazo.binder.ui.util.ActivityTaskQueue;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.mepsdk.SdkSession;
import com.belrazo.mepsdk.account.AccountManager;
import com.belrazo.mepsdk.account.AccountResource;
import com.belrazo.mepsdk.account.AccountViewModel;
import com.belrazo.mepsdk.account.LoadingActivity;
import com.belrazo.mepsdk.data.AsyncResource;
import com.belrazo.mepsdk.internal.dashboard.DashboardActivity;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepsdk.MepClientHelper;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.meet.MeetingLinkUtils;
import com.belrazo.mepwl.twofa.TwoFAActivity;
import com.belrazo.util.Log;

import com.belrazo.binder.common.feature.FeatureFlags;
import com.evernote.android.state.StateSaver;

/**
 * The fragment which adds a new account to the account list.
 */
public class AddAccountFragment extends LoginFragment {

    /**
     * Obtained in onCreate from the host activity's ViewModelProvider, so every fragment of the
     * same activity shares this instance and its results.
     */
    private AccountViewModel viewModel;
    /**
     * Set only when a switch completes, and read by onLoginSuccess to choose between
     * LoadingActivity and the main window.
     */
    private AccountEntity account;
    /**
     * Cleared before each logout and in onLoginSuccess, and set true only when the logout callback
     * reports a switch to another account.
     */
    boolean mIsAccountSwitched;

    /**
     * Held as fields so that each onStart registers the same observer instances.
     */
    private final Observer<AccountResource> addAccountObserver = resource -> handleAddAccountState(resource);
    private final Observer<AsyncResource<AccountEntity>> switchAccountObserver =
            resource -> handleSwitchAccountState(resource);

    /**
     * Outside a live meeting, a completed add starts an account switch, and
     * handleSwitchAccountState finishes the flow. During a meeting it skips the switch and goes
     * straight to verification or session-ready. A failure with code 1 offers logout, code 2087
     * shows the account-conflict screen with the returned identity fields, and any other code
     * shows a generic error.
     */
    private void handleAddAccountState(AccountResource result) {
        // LiveData can hold null, and a null value is ignored here.
        if (result == null) {
            return;
        }
        AsyncResource.LoadStatus state = result.getState();
        Log.d("AddAccountFragment", "addAccountObserver: state={}", state);
        if (state == AsyncResource.LoadStatus.REQUESTING) {
            showProgress();
        } else if (state == AsyncResource.LoadStatus.COMPLETED) { // logged in successfully
            hideProgress();
            AccountEntity account_2 = result.getData();
            if (LiveMeetManager.isMeetInProgress()) {
                if (result.isVerificationRequired()) {
                    super.onVerificationSent(null, result.getAccountName(), result.getVerificationCode());
                } else {
                    super.onSessionReady(true);
                }
                // Reset happens here only on the meeting path. On the switch path, reset must wait
                // until handleSwitchAccountState has read the add result again.
                viewModel.reset();
            } else {
                // The second argument is passed as false. The outcome arrives through
                // switchAccountObserver.
                viewModel.switchAccount(account_2, false);
            }
        } else if (state == AsyncResource.LoadStatus.FAILED) {
            hideProgress();
            final int errorCode = result.getCode();
            if (errorCode == 1) {
                showAlreadyLoggedInDialog();
            } else if (errorCode == 2087) {
                super.showAccountConflict(result.getDomain(), result.getEmail(), result.getPhoneNumber(), result.getUserId(), result.getMessage());
            } else {
                // The phone flag uses the same test as submitLogin, so the error is worded for
                // whichever input mode is selected.
                showError2(errorCode, presenter.isPhoneNumberSignUpEnabled() && emailPhoneSwitch.isPhoneNumberSelected());
            }
        }
    }

    /**
     * On success, stores the account for onLoginSuccess and decides between the verification step and
     * session-ready. It decides from the add-account result, not the switch result. On failure it
     * finishes the host activity when one is attached.
     */
    private void handleSwitchAccountState(AsyncResource<AccountEntity> result) {
        if (result == null) {
            return;
        }

        AsyncResource.LoadStatus state = result.getState();
        Log.d("AddAccountFragment", "switchAccountObserver: state={}", state);
        if (state == AsyncResource.LoadStatus.REQUESTING) {
            showProgress();
        } else if (state == AsyncResource.LoadStatus.COMPLETED) {
            hideProgress();
            // onLoginSuccess opens LoadingActivity with this account when it is non-null.
            account = result.getData();
            // The add-account result is still present because reset has not yet run. If it is
            // null, the flow treats the session as ready with no verification step.
            AccountResource ar = viewModel.getAddAccountResult().getValue();
            if (ar != null && ar.isVerificationRequired()) {
                super.onVerificationSent(null, ar.getAccountName(), ar.getVerificationCode());
            } else {
                super.onSessionReady(true);
            }
            // Reset runs only after both the add and the switch results have been consumed.
            viewModel.reset();
        } else if (state == AsyncResource.LoadStatus.FAILED) {
            hideProgress();
            // The fragment may already be detached when a failed switch arrives, so finish runs
            // only when an activity exists.
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * The retry helpers are the network-check callbacks. Each one re-enters the full method, so
     * the network check runs again before anything is sent.
     */
    private void retryLogin(String emailOREid, String password, int type) {
        onLoginRequested(emailOREid, password, type);
    }

    private void retryLogin() {
        submitLogin();
    }

    private void retryContinue2() {
        submitDomain();
    }

    /**
     * Before the normal domain submit, checks whether the typed domain already has a stored
     * account. Portal URL resolution starts first, whichever branch follows.
     */
    @Override
    protected void submitDomain() {
        // retried through the callback once the check allows it
        if (!UiUtils.checkNetwork(getContext(), () -> retryContinue2())) {
            return;
        }

        if (presenter != null) {
            presenter.resolvePortalUrl(getPortalDomain());
        }

        AccountEntity acct = AccountManager.getInstance().getAccount(getPortalDomain());
        Log.d("AddAccountFragment", "performContinue: acct={}", acct);
        if (acct != null) {
            AccountManager.getInstance().queryAccountStatus(getPortalDomain(), new Callback<AccountEntity>() {
                @Override
                public void onCompleted(AccountEntity queriedAcct) {
                    Log.d("AddAccountFragment", "queryAccountStatus(), account={}, state={}", queriedAcct, queriedAcct != null ? queriedAcct.getStatus() : null);
                    // Only a stored account whose status is LOGGED_OUT skips the submit. It then
                    // calls LoginFragment's onDomainChecked directly, which bypasses this class's
                    // already-logged-in check. A null result, any other status, or a query error
                    // falls back to the normal submit.
                    if (queriedAcct == null || queriedAcct.getStatus() != AccountEntity.LoginStatus.LOGGED_OUT) {
                        AddAccountFragment.super.submitDomain();
                    } else {
                        AddAccountFragment.super.onDomainChecked();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    AddAccountFragment.super.submitDomain();
                }
            });
        } else {
            super.submitDomain();
        }
    }

    /**
     * With no stored accounts, LoginFragment's login runs unchanged. Otherwise the network is
     * checked, the domain is validated and the login goes through the view model.
     */
    @Override
    protected void submitLogin() {
        if (!SdkSession.hasAccounts()) {
            Log.d("AddAccountFragment", "performLogin: no accounts, use legacy login flow.");
            super.submitLogin();
            return;
        }

        if (!UiUtils.checkNetwork(getContext(), () -> retryLogin())) {
            return;
        }

        UiUtils.hideKeyboard(getActivity(), getView());

        String domain = getPortalDomain();
        boolean loginWithPhone = presenter.isPhoneNumberSignUpEnabled() && emailPhoneSwitch.isPhoneNumberSelected();
        // An empty domain is accepted. A non-empty one must fully match Patterns.WEB_URL,
        // otherwise error 3000 is shown, the same code showDomainError uses.
        if (!TextUtils.isEmpty(domain) && !Patterns.WEB_URL.matcher(domain).matches()) {
            showError2(3000, loginWithPhone);
            return;
        }

        String password = passwordInput.getText().toString();

        // The phone path sends the E.164 number with the fourth login argument set to true and
        // does no email validation.
        if (loginWithPhone) {
            String phoneNumber = phoneNumberView.getE164Number();
            viewModel.login(domain, phoneNumber, password, true, FragmentLauncher.getDeviceInfo(getContext()), false, null, null);
        } else {
            String email = emailInput.getText().toString();
            if (!TextUtils.isEmpty(email)) {
                email = email.replaceAll(" ", "");
            }
            if (!StringUtils.isValidEmail(email)) {
                showError2(1234, false);
                return;
            }
            viewModel.login(domain, email, password, false, FragmentLauncher.getDeviceInfo(getContext()), false, null, null);
        }
    }

    /**
     * relayState is not passed on to the view model path. That path sends the current portal
     * domain, the SAML request and the domain argument.
     */
    @Override
    protected void startSsoLogin(String samlRequest, String relayState, String domain) {
        if (!SdkSession.hasAccounts()) {
            super.startSsoLogin(samlRequest, relayState, domain);
        } else {
            viewModel.startSso(getPortalDomain(), samlRequest, domain);
        }
    }

    /**
     * Every logout outcome except an error continues with LoginFragment's domain check. This skips
     * this class's onDomainChecked, so the dialog is not shown again. A switch also sets
     * mIsAccountSwitched.
     */
    private void onLogOutConfirmed(DialogInterface dialog, int button) {
        if (presenter != null) {
            mIsAccountSwitched = false;
            presenter.logout(getPortalDomain(), new AccountManager.LogoutCallback() {
                @Override
                public void onLoggedOut(AccountEntity account) {
                    AddAccountFragment.super.onDomainChecked();
                }

                @Override
                public void onSwitched(AccountEntity oldAccount, AccountEntity newAccount) {
                    mIsAccountSwitched = true;
                    AddAccountFragment.super.onDomainChecked();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    showError2(errorCode, presenter.isPhoneNumberSignUpEnabled() && emailPhoneSwitch.isPhoneNumberSelected());
                }

                @Override
                public void onCancelled(AccountEntity oldAccount) {
                    AddAccountFragment.super.onDomainChecked();
                }
            });
        }
    }

    /**
     * Strings are stored only when non-empty and bundles or parcelables only when non-null, so a
     * missing key means the value was not given. Both booleans are always stored. ssoDomainInfo is
     * stored under "org_id".
     */
    public static AddAccountFragment newInstance(String domain, String emailOrEid, String phone, Bundle appLink,
                                                 Bundle meetingLinkBundle, Intent nextIntent, boolean popUpBiometricPrompt, SsoOption ssoOption, String ssoDomainInfo, boolean showInputDomainPage) {
        AddAccountFragment fragment = new AddAccountFragment();
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(domain)) {
            Log.d("AddAccountFragment", "newInstance: domain not empty");
            args.putString("domain", domain);
        }
        if (!TextUtils.isEmpty(emailOrEid)) {
            args.putString("email", emailOrEid);
        }
        if (!TextUtils.isEmpty(phone)) {
            args.putString("phone", phone);
        }
        if (appLink != null) {
            args.putBundle("app_link", appLink);
        }
        if (meetingLinkBundle != null) {
            args.putBundle("meeting_link_bundle", meetingLinkBundle);
        }
        if (nextIntent != null) {
            args.putParcelable("next_task_intent", nextIntent);
        }

        args.putBoolean("pop_up_biometric_prompt", popUpBiometricPrompt);
        if (ssoOption != null) {
            args.putParcelable("sso_option", ssoOption);
        }
        if (!TextUtils.isEmpty(ssoDomainInfo)) {
            args.putString("org_id", ssoDomainInfo);
        }
        args.putBoolean("show_input_domain_page", showInputDomainPage);
        fragment.setArguments(args);
        return fragment;
    }

    private void showAlreadyLoggedInDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
        builder.setTitle(R.string.You_are_already_logged_in)
                .setMessage(R.string.You_need_to_log_out_before_you_can_log_in_with_a_different_account)
                .setPositiveButton(R.string.Log_Out, (dialog, which) -> onLogOutConfirmed(dialog, which))
                .setNegativeButton(R.string.Cancel, null);
        AlertDialog dialog = builder.show();
        // setForceDarkAllowed exists only from API 29. It stops force-dark rendering from
        // recoloring the Cancel button.
        if (Build.VERSION.SDK_INT >= 29) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setForceDarkAllowed(false);
        }
    }

    /**
     * Every domain error is mapped to code 3000 regardless of errCode or errMsg.
     */
    @Override
    public void showDomainError(int errCode, String errMsg) {
        super.showError2(3000, false);
    }

    @Override
    public boolean handleBackPressed() {
        return super.handleBackPressed();
    }

    /**
     * Opens the two-factor screen with the credentials. A meeting link taken from the arguments
     * replaces the field only when the key is present. It is copied with
     * show_meeting_details=true, so the stored bundle stays unchanged.
     */
    @Override
    public void onLoginSucceeded(String domain, String email, String phone, String password, String accessToken, String country, String mDomainInfo) {
        Intent intent;

        Bundle newArgument = null;
        Bundle args = getArguments();

        Intent nextIntent = null;
        if (args != null) {
            if (args.containsKey("meeting_link_bundle")) {
                meetingLinkBundle = args.getBundle("meeting_link_bundle");
            }
            if (meetingLinkBundle != null) {
                newArgument = new Bundle();
                newArgument.putAll(meetingLinkBundle);
                newArgument.putBoolean("show_meeting_details", true);
            }
            nextIntent = args.getParcelable("next_task_intent");
        }

        intent = TwoFAActivity.Companion.createIntent(getContext(), domain, email, phone, password, accessToken, country,
                mDomainInfo, appLinkBundle, newArgument, nextIntent);
        intent.putExtra("login_by_biometric", loginByBiometric);
        intent.putExtra("is_phone_number_primary", presenter.isPhoneSignUpPrimary());
        startActivity(intent);
        // Cleared after use, so a later login does not carry the biometric flag.
        loginByBiometric = false;
    }

    /**
     * During a live meeting it only sets RESULT_OK. Otherwise it reads links from the activity's
     * intent in priority order: next_task_intent, then app_link, then any meeting link. It queues
     * at most one task, and each task runs only on a MainActivity or DashboardActivity. The host
     * activity is finished in both branches.
     */
    @Override
    public void onLoginSuccess() {
        Activity activity = getActivity();
        Log.d("AddAccountFragment", "jumpToMain: mAccount={}, parentActivity={}", account, activity);
        if (LiveMeetManager.isMeetInProgress()) {
            Log.d("AddAccountFragment", "jumpToMain: meet in progress");
            if (activity != null) {
                activity.setResult(Activity.RESULT_OK, null);
            }
        } else {
            mIsAccountSwitched = false;
            Intent intent = activity != null ? activity.getIntent() : null;
            if (intent != null && intent.hasExtra("meeting_link_bundle")) {
                meetingLinkBundle = intent.getBundleExtra("meeting_link_bundle");
            }
            Log.d("AddAccountFragment", "jumpToMain: intent={}", intent);
            if (intent != null && intent.hasExtra("next_task_intent")) {
                Intent nextIntent = intent.getParcelableExtra("next_task_intent");
                Log.d("AddAccountFragment", "jumpToMain: will execute next intent");
                ActivityTaskQueue.getInstance().enqueue(new ActivityTask() {
                    @Override
                    public boolean matches(Activity candidate) {
                        return candidate instanceof MainActivity || candidate instanceof DashboardActivity;
                    }

                    @Override
                    public void run(Activity target) {
                        Log.d("AddAccountFragment", "run: activity={}, nextIntent={}", target, nextIntent);
                        target.startActivity(nextIntent);
                    }
                });
            } else if (intent != null && intent.hasExtra("app_link")) {
                Bundle appLink = intent.getBundleExtra("app_link");
                ActivityTaskQueue.getInstance().enqueue(new ActivityTask() {
                    @Override
                    public boolean matches(Activity candidate) {
                        return candidate instanceof MainActivity || candidate instanceof DashboardActivity;
                    }

                    @Override
                    public void run(Activity target) {
                        FeatureFlags.handleAppLink(appLink);
                    }
                });
            } else if (meetingLinkBundle != null) {
                Bundle meetingArgs = new Bundle();
                meetingArgs.putAll(meetingLinkBundle);
                meetingArgs.putBoolean("show_meeting_details", true);
                // Cleared after copying, so the same meeting link is not queued again on a later
                // success.
                meetingLinkBundle = null;
                ActivityTaskQueue.getInstance().enqueue(new ActivityTask() {
                    @Override
                    public boolean matches(Activity candidate) {
                        return candidate instanceof MainActivity || candidate instanceof DashboardActivity;
                    }

                    @Override
                    public void run(Activity target) {
                        MeetingLinkUtils.handleMeetingLink(target, meetingArgs);
                    }
                });
            }
            // The account's extra data is cleared before launch. When the fragment is detached,
            // the application context is used to start the next screen.
            if (account != null) {
                account.setExtraData(null);
                LoadingActivity.launch(activity != null ? activity : AppContext.getContext(), account);
            } else {
                MepClientHelper.showMepWindow(activity != null ? activity : AppContext.getContext());
            }
        }
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Builds a login from raw values using the same no-account fallback and network retry as
     * submitLogin. Type 300 sets the fourth login argument to true, 100 and any unknown type use
     * false, and 200 starts SSO with emailOREid as the SAML request and password as the domain.
     */
    @Override
    public void onLoginRequested(String emailOREid, String password, int loginType) {
        if (!SdkSession.hasAccounts()) {
            Log.d("AddAccountFragment", "authSuccess: no accounts, use legacy login flow.");
            super.onLoginRequested(emailOREid, password, loginType);
            return;
        }

        if (!UiUtils.checkNetwork(getContext(), () -> retryLogin(emailOREid, password, loginType))) {
            return;
        }

        // onLoginSucceeded passes this flag to the two-factor screen and then clears it.
        loginByBiometric = true;

        switch (loginType) {
            case 100:
                viewModel.login(getPortalDomain(), emailOREid, password, false, FragmentLauncher.getDeviceInfo(getContext()), false, null, null);
                break;
            case 300:
                viewModel.login(getPortalDomain(), emailOREid, password, true, FragmentLauncher.getDeviceInfo(getContext()), false, null, null);
                break;
            case 200:
                startSsoLogin(emailOREid, null, password);
                break;
            default:
                viewModel.login(getPortalDomain(), emailOREid, password, false, FragmentLauncher.getDeviceInfo(getContext()), false, null, null);
                break;
        }
    }

    /**
     * ViewModelProviders.of(getActivity()) needs the fragment to be attached, which holds in
     * onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("AddAccountFragment", "onCreate: ");
        viewModel = android.arch.lifecycle.ViewModelProviders.of(getActivity()).get(AccountViewModel.class);
        StateSaver.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        StateSaver.saveInstanceState(this, outState);
    }

    /**
     * Results are handled only between onStart and onStop. removeObservers(this) drops every
     * observer this fragment registered on both results.
     */
    @Override
    public void onStart() {
        super.onStart();
        viewModel.getAddAccountResult().observe(this, addAccountObserver);
        viewModel.getSwitchAccountResult().observe(this, switchAccountObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
        viewModel.getAddAccountResult().removeObservers(this);
        viewModel.getSwitchAccountResult().removeObservers(this);
    }

    @Override
    public void onViewCreated(View v, Bundle savedState) {
        super.onViewCreated(v, savedState);
        Bundle args = getArguments();
        // Missing arguments count as no prompt. The prompt also needs a helper and biometric
        // availability for initialDomain, and the result is reported back to this fragment.
        boolean popUpBiometricPrompt = args != null ? args.getBoolean("pop_up_biometric_prompt") : false;
        if (biometricHelper != null && popUpBiometricPrompt && biometricHelper.isAvailable(initialDomain)) {
            biometricHelper.authenticate(getActivity(), initialDomain, this);
        }
    }

    /**
     * With no initial domain and no view-model account for the typed domain, the logout dialog is
     * shown instead of continuing. In every other case LoginFragment's handling runs.
     */
    @Override
    public void onDomainChecked() {
        Log.d("AddAccountFragment", "checkDomainSuccess: ");
        if (TextUtils.isEmpty(initialDomain) && !viewModel.hasAccountFor(getPortalDomain())) {
            showAlreadyLoggedInDialog();
        } else {
            super.onDomainChecked();
        }
    }
}

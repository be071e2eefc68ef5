/*
 * Drives the sign-in screen: a view flipper with a page selected when a portal domain must be
 * typed (child 0), a credential form (child 1) and the page that showDomainPage selects (child 2).
 * onCreate reads the arguments that newInstance packed and creates the presenter, two
 * activity-scoped SSO view models and the biometric helper; onCreateView binds views, attaches the
 * presenter and either fetches the portal or shows child 0. Clicks and editor actions lead to
 * submitDomain, submitLogin or SSO URI launches, and the presenter answers through the LoginView
 * callbacks here, which open the two-factor screen, save biometric credentials or finish through
 * onLoginSuccess. The loginByBiometric flag, meetingLinkBundle and initialSsoOption are shared
 * across these paths and decide which branch each callback takes.
 */
package com.belrazo.mepwl.login;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.constraint.Group;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrazo.binder.common.base.BaseActivity;
import com.belrazo.binder.framework.config.ConfigManager;
import com.belrazo.binder.model.entity.OrgEntity;
import com.belrazo.binder.model.entity.SsoOption;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.branding.widget.BrandingMaterialButton;
import com.belrazo.binder.ui.branding.widget.BrandingOutlinedButton;
import com.belrazo.binder.ui.branding.widget.BrandingTextInputEditText;
import com.belrazo.binder.ui.branding.widget.BrandingTextInputLayout;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.util.ActivityTask;
import com.belrazo.binder.ui.util.ActivityTaskQueue;
import com.belrazo.binder.ui.util.PrefsUtils;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.internal.dashboard.DashboardActivity;
import com.belrazo.mepsdk.internal.landing.BillingExpiredDialog;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepsdk.util.M1SSOViewModel;
import com.belrazo.mepsdk.util.SSOViewModel;
import com.belrazo.mepsdk.util.MeetDialogs;
import com.belrazo.mepsdk.util.SsoOptionUtils;
import com.belrazo.mepsdk.widget.EmailPhoneNumberSwitch;
import com.belrazo.mepsdk.widget.MXViewFlipper;
import com.belrazo.mepsdk.widget.country.EditPhoneNumberView;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.biometric.BiometricLoginHelper;
import com.belrazo.mepwl.launch.PostLoginHelper;
import com.belrazo.mepwl.meet.MeetingLinkUtils;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.mepwl.onboarding.OnBoardingUtils;
import com.belrazo.mepwl.password.ForgotPasswordActivity;
import com.belrazo.mepwl.twofa.TwoFAActivity;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.util.Log;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the presenter's view and as the listener for clicks, editor actions,
 * email and password text changes, phone number changes, biometric results and back presses, so
 * all of these paths share the fields below.
 */
public class LoginFragment extends Fragment implements LoginView, View.OnClickListener, TextView.OnEditorActionListener, TextWatcher, BiometricLoginHelper.Listener, EditPhoneNumberView.PhoneNumberWatcher, BaseActivity.BackPressHandler {

    public static final String TAG = LoginFragment.class.getSimpleName();

    /**
     * Bundle keys written by newInstance and read back in onCreate and the login-success paths;
     * ARG_NEXT_TASK_INTENT is also looked up as an extra on a launching intent in
     * handleNotificationIntent.
     */
    private static final String ARG_DOMAIN = "domain";
    private static final String ARG_EMAIL = "email";
    private static final String ARG_PHONE_NUMBER = "phone";
    private static final String ARG_APP_LINK = "app_link";
    private static final String ARG_MEETING_LINK = "meeting_link_bundle";
    private static final String ARG_NEXT_TASK_INTENT = "next_task_intent";
    private static final String ARG_SSO_OPTION = "sso_option";
    private static final String ARG_ORG_ID = "org_id";
    private static final String ARG_SHOW_INPUT_DOMAIN_PAGE = "show_input_domain_page";

    private ImageView poweredByLogo;
    private Button loginButton;
    private BrandingMaterialButton clientSsoButton;
    private BrandingOutlinedButton employeeSsoButton;
    private BrandingMaterialButton continueButton;
    private ImageButton fingerprintButton;
    private Group errorGroup;
    private TextInputLayout emailLayout;
    private TextView urlErrorMsg;
    protected EmailPhoneNumberSwitch emailPhoneSwitch;
    protected EditPhoneNumberView phoneNumberView;
    protected BrandingTextInputEditText emailInput;
    protected BrandingTextInputEditText passwordInput;
    protected BrandingTextInputEditText siteNameInput;
    protected TextView errorMsgText;
    protected TextView forgetPasswordView;
    protected LoginPresenter presenter;
    protected BiometricLoginHelper biometricHelper;
    /**
     * Set to true by onLoginRequested and cleared by launchSsoLogin, onLoginSucceeded,
     * onSessionReady, onVerificationSent and biometric error handling; while true, the session
     * callbacks skip saving credentials and onLoginSucceeded passes it to the two-factor screen.
     */
    protected boolean loginByBiometric;
    /**
     * Refilled from ARG_MEETING_LINK whenever the arguments hold that key, so the argument value
     * wins over anything openNextStep wrote here; onLoginSuccess copies it into a queued task and
     * then nulls it.
     */
    protected Bundle meetingLinkBundle;
    protected Bundle appLinkBundle;
    protected TextView ssoLoginView;
    private String initialEmail;
    private String initialPhone;
    protected String initialDomain;
    /**
     * When non-null this option takes precedence over both view models in every SSO decision and
     * URI built here, and orgId from the arguments is used with it.
     */
    protected SsoOption initialSsoOption;
    /**
     * Both view models are obtained from the activity in onCreate, so they are shared with
     * anything else in the same activity; m1SsoViewModel is used when the site-name field is off,
     * ssoViewModel when it is on or for domain-based SSO URIs.
     */
    private M1SSOViewModel m1SsoViewModel;
    private SSOViewModel ssoViewModel;
    protected String orgId;
    private MXViewFlipper loginFlipper;
    /**
     * Registered against m1SsoViewModel's option data in onCreateView and removed in
     * onDestroyView, so the SSO link is re-evaluated each time that option changes while the view
     * exists.
     */
    private final Observer<SsoOption> ssoOptionObserver = new Observer<SsoOption>() {
        @Override
        public void onChanged(SsoOption option) {
            ssoLoginView.setVisibility(isSsoButtonVisible() ? View.VISIBLE : View.GONE);
        }
    };
    /**
     * When true, isDomainPageNeeded treats the domain as missing even if initialDomain was
     * supplied.
     */
    protected boolean showInputDomainPage;

    /**
     * Attached to the site-name field only when the site-name feature is enabled; every edit
     * re-checks the continue button and hides the stale URL error shown by showError2.
     */
    private final TextWatcher domainWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateContinueButton();
            if (urlErrorMsg != null) urlErrorMsg.setVisibility(View.GONE);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * The type is computed by getSsoOptionType from initialSsoOption or ssoViewModel's current
     * option, and the ssoOption argument is read only in the type-3 branch. Types 2 and 4 show the
     * credential form (child 1), type 3 launches SSO at once with the normal service id, and any
     * other value falls back to showDomainPage.
     */
    private void handleSsoOption(SsoOption ssoOption) {
        int ssoOptionType = getSsoOptionType();
        if (ssoOptionType == 2 || ssoOptionType == 4) {
            showLoginForm();
        } else if (ssoOptionType == 3) {
            launchSsoLogin(buildSsoUriFor(ssoOption.getNormalServiceId()));
        } else {
            showDomainPage();
        }
    }

    /**
     * Does nothing until bindToolbar has set the flipper; the URL error is hidden and focus taken
     * off the site field before switching so the form page opens without a lingering error or
     * keyboard target.
     */
    private void showLoginForm() {
        if (loginFlipper != null) {
            if (urlErrorMsg != null) urlErrorMsg.setVisibility(View.GONE);
            if (siteNameInput != null) siteNameInput.clearFocus();
            loginFlipper.setDisplayedChild(1);
        }
    }

    /**
     * Shown when ensureSsoOptions fails on the SSO link path; the OK button only dismisses.
     */
    private void showConnectionError() {
        AlertDialog.Builder builder = new AlertDialogBuilder(getActivity());
        builder.setTitle(R.string.Unable_to_connect)
                .setMessage(R.string.This_was_likely_caused_by_a_temporary_network_issue);
        builder.setPositiveButton(R.string.OK, null).show();
    }

    /**
     * The button is disabled only when the site-name feature is on and the trimmed field text is
     * empty; with the feature off it is always enabled.
     */
    private void updateContinueButton() {
        if (isSiteNameEnabled() && TextUtils.isEmpty(siteNameInput.getInputText(false).toString().trim())) {
            continueButton.setEnabled(false);
        } else {
            continueButton.setEnabled(true);
        }
    }

    private void updateFingerprintButton() {
        fingerprintButton.setVisibility(biometricHelper != null && biometricHelper.isAvailable() ? View.VISIBLE : View.GONE);
    }

    private void updateLoginButton(boolean isPhoneNumber) {
        boolean zClientUser = false;
        if (isPhoneNumber) {
            zClientUser = phoneNumberView != null
                    && phoneNumberView.isValidNumber()
                    && !TextUtils.isEmpty(passwordInput.getText());
        } else if (null != emailInput.getText()) {
            zClientUser = StringUtils.isValidEmail(emailInput.getText()
                    .toString()
                    .trim()) && !TextUtils.isEmpty(passwordInput.getText());
        }
        loginButton.setEnabled(zClientUser);
    }

    private Uri buildM1SsoLoginUri(String baseUrl, String idpId, Uri deeplink) {
        Log.d(TAG, "buildM1SsoLoginUri() meetingLink={}", deeplink);
        StringBuilder target = new StringBuilder("moxo://");
        target.append("?action=login");
        if (deeplink != null) {
            target.append("&url=").append(Uri.encode(deeplink.toString()));
        }
        Uri utiToGetToken = Uri.parse(AppContext.getInstance().getServerUrl());
        Uri.Builder builder = utiToGetToken.buildUpon();
        builder.appendPath("sp")
                .appendPath("startSSO")
                .appendQueryParameter("type", "android")
                .appendQueryParameter("target", LoginHostActivity.withSsoState(target.toString()))
                .appendQueryParameter("idpid", idpId)
                .appendQueryParameter("orgid", baseUrl);
        return builder.build();
    }

    private Uri buildSsoLoginUri(String baseUrl, String baseDomain, String idpId, Uri deeplink) {
        Log.d(TAG, "buildSSOLoginUri() meetingLink={}", deeplink);
        if (TextUtils.isEmpty(baseUrl)) return null;
        String portalUrl = baseUrl.startsWith("http://") ? baseUrl : "https://" + baseUrl;
        StringBuilder target = new StringBuilder("moxo://");
        target.append(baseUrl);
        target.append("?action=login");
        if (deeplink != null) {
            target.append("&url=").append(Uri.encode(deeplink.toString()));
        }
        Uri utiToGetToken = Uri.parse(portalUrl);
        Uri.Builder builder = utiToGetToken.buildUpon();
        builder.appendPath("sp")
                .appendPath("startSSO")
                .appendQueryParameter("type", "android")
                .appendQueryParameter("target", LoginHostActivity.withSsoState(target.toString()))
                .appendQueryParameter("idpid", idpId)
                .appendQueryParameter("orgid", baseDomain);
        return builder.build();
    }

    /**
     * Used by onCreateView to choose between fetching the portal and showing child 0; any initial
     * email, phone or app link skips the domain page even when no domain was given.
     */
    private boolean isDomainPageNeeded() {
        return isSiteNameEnabled()
                && ((TextUtils.isEmpty(initialDomain) || showInputDomainPage))
                && TextUtils.isEmpty(initialEmail)
                && TextUtils.isEmpty(initialPhone)
                && appLinkBundle == null;
    }

    /**
     * Delegates to the org manager, which reports through the given callback.
     */
    private void fetchOrgInfo(Callback<OrgEntity> callback) {
        BelrazoCore.getInstance().getOrgManager().loadCurrentOrg(callback);
    }

    /**
     * Makes sure both the SSO option and the current org are loaded before calling back, fetching
     * only what is missing: neither missing calls back at once, one missing runs one fetch, both
     * missing fetch the option first and then the org. Progress is shown for any fetch and hidden
     * before the callback on success and error alike, and the callback fires once.
     */
    private void ensureSsoOptions(Callback<Void> callback) {
        boolean hasValidOrgId = BelrazoCore.getInstance().getOrgManager().hasValidOrgId();
        boolean hasRetrievedSsoOption = m1SsoViewModel.hasRetrievedSsoOption();
        Log.d(TAG, "checkSsoOptions() hasValidOrgId={}, hasRetrievedSsoOption={}", hasValidOrgId, hasRetrievedSsoOption);
        if (hasRetrievedSsoOption && hasValidOrgId) {
            callback.onCompleted(null);
        } else if (hasRetrievedSsoOption && !hasValidOrgId) {
            showProgress();
            fetchOrgInfo(new Callback<OrgEntity>() {
                @Override
                public void onCompleted(OrgEntity entity) {
                    hideProgress();
                    callback.onCompleted(null);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    hideProgress();
                    callback.onError(errorCode, errorMsg);
                }
            });
        } else if (!hasRetrievedSsoOption && hasValidOrgId) {
            showProgress();
            m1SsoViewModel.fetchSsoOption(new Callback<SsoOption>() {
                @Override
                public void onCompleted(SsoOption orgSSOEntity) {
                    hideProgress();
                    callback.onCompleted(null);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    hideProgress();
                    callback.onError(errorCode, errorMsg);
                }
            });
        } else {
            showProgress();
            m1SsoViewModel.fetchSsoOption(new Callback<SsoOption>() {
                @Override
                public void onCompleted(SsoOption data) {
                    LoginFragment.this.fetchOrgInfo(new Callback<OrgEntity>() {
                        @Override
                        public void onCompleted(OrgEntity entity) {
                            hideProgress();
                            callback.onCompleted(null);
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            hideProgress();
                            callback.onError(errorCode, errorMsg);
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    hideProgress();
                    callback.onError(errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * Each view is null-checked so this can run whatever has been bound; it hides the login error
     * group and empties email, password and phone.
     */
    private void clearInputs() {
        if (errorGroup != null) {
            errorGroup.setVisibility(View.GONE);
        }
        if (emailInput != null) {
            emailInput.setText("");
        }
        if (passwordInput != null) {
            passwordInput.setText("");
        }
        if (phoneNumberView != null) {
            phoneNumberView.clearNumber();
        }
    }

    /**
     * Resolves the SSO login type in order: initialSsoOption, then an option already fetched by
     * m1SsoViewModel, then the "moxo_idps" string cached in preferences, parsed by SsoOptionUtils.
     * Only the cached branch passes the stored "idps_valid" flag (default false) instead of true
     * as the second argument.
     */
    private int getSsoLoginType() {
        int ssoLoginType;
        if (initialSsoOption != null) {
            ssoLoginType = OnBoardingUtils.getSsoType(initialSsoOption, true);
        } else if (m1SsoViewModel.hasRetrievedSsoOption()) {
            ssoLoginType = OnBoardingUtils.getSsoType(m1SsoViewModel.getSsoOption(), true);
        } else {
            boolean idpsValid = (boolean) PrefsUtils.get(getContext(), "idps_valid", false);
            ssoLoginType = OnBoardingUtils.getSsoType(SsoOptionUtils.parse((String) PrefsUtils.get(getContext(), "moxo_idps", "")), idpsValid);
        }
        return ssoLoginType;
    }

    /**
     * Called only from ensureSsoOptions' success callback, so m1SsoViewModel's option and the
     * current org are loaded by then. Without an initial option it tries the normal service id,
     * then the fallback option's; if both are empty it returns the static moxo_sso_url resource,
     * otherwise it uses the current org's group id as orgid.
     */
    private Uri buildSelectedSsoUri() {
        Uri meetingLink = getMeetingLink();
        Uri uri;
        if (initialSsoOption != null) {
            uri = buildM1SsoLoginUri(orgId, initialSsoOption.getNormalServiceId(), meetingLink);
        } else {
            String idpId = m1SsoViewModel.getSsoOption().getNormalServiceId();
            if (TextUtils.isEmpty(idpId)) {
                idpId = m1SsoViewModel.getFallbackSsoOption().getNormalServiceId();
            }
            uri = TextUtils.isEmpty(idpId) ? Uri.parse(getString(R.string.moxo_sso_url))
                    : buildM1SsoLoginUri(BelrazoCore.getInstance().getOrgManager().getCurrentOrg().getGroupId(), idpId, meetingLink);
        }
        return uri;
    }

    /**
     * Prefers initialSsoOption, otherwise ssoViewModel's current option, always passing true as
     * the second argument.
     */
    private int getSsoOptionType() {
        return OnBoardingUtils.getSsoType(initialSsoOption != null ? initialSsoOption : ssoViewModel.getSsoOption(), true);
    }

    /**
     * Combines the portal domain from the input with orgId from the arguments when an initial
     * option exists, otherwise ssoViewModel's org id, and the meeting link from getMeetingLink.
     */
    private Uri buildSsoUriFor(String idpId) {
        return buildSsoLoginUri(
                getPortalDomain(),
                initialSsoOption != null ? orgId : ssoViewModel.getOrgId(),
                idpId,
                getMeetingLink());
    }

    /**
     * Read from ConfigManager on every call rather than cached, so all checks see the current
     * config value.
     */
    private static boolean isSiteNameEnabled() {
        return ConfigManager.getInstance().getBoolean(R.bool.enable_site_name);
    }

    private static boolean isSsoEnabled() {
        return ConfigManager.getInstance().getBoolean(R.bool.enable_sso);
    }

    /**
     * This and the two retry helpers below are the callbacks handed to UiUtils.checkNetwork; each
     * re-enters the original entry point, which checks the network again before proceeding.
     */
    private void retryLogin(final String email, final String password, final int loginType) {
        this.onLoginRequested(email, password, loginType);
    }

    private void retryContinue() {
        this.submitDomain();
    }

    private void retrySubmit() {
        this.submitLogin();
    }

    /**
     * The host gets the URI only if it implements UriListener; otherwise the call has no effect.
     * Clearing loginByBiometric keeps a later session callback from treating an SSO login as
     * biometric.
     */
    private void launchSsoLogin(Uri uri) {
        Log.d(TAG, "launchSsoLogin() uri={}", uri);
        loginByBiometric = false;
        FragmentActivity host = getActivity();
        if (host instanceof UriListener) {
            ((UriListener) host).onUriReceived(uri);
        }
    }

    /**
     * Empty strings and null values are left out so onCreate reads them back as null;
     * showInputDomainPage is always stored, and onCreate defaults it to false if it is absent.
     */
    public static LoginFragment newInstance(@Nullable String domain, @Nullable String email, @Nullable String phone, @Nullable Bundle appLinkBundle, @Nullable Intent nextTaskIntent, @Nullable Bundle meetingLinkBundle, @Nullable SsoOption ssoOption, @Nullable String orgId, boolean showInputDomainPage) {
        LoginFragment fragment = new LoginFragment();

        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(domain)) {
            bundle.putString(ARG_DOMAIN, domain);
        }
        if (!TextUtils.isEmpty(email)) {
            bundle.putString(ARG_EMAIL, email);
        }
        if (!TextUtils.isEmpty(phone)) {
            bundle.putString(ARG_PHONE_NUMBER, phone);
        }
        if (appLinkBundle != null) {
            bundle.putBundle(ARG_APP_LINK, appLinkBundle);
        }
        if (nextTaskIntent != null) {
            bundle.putParcelable(ARG_NEXT_TASK_INTENT, nextTaskIntent);
        }
        if (meetingLinkBundle != null) {
            bundle.putBundle(ARG_MEETING_LINK, meetingLinkBundle);
        }
        if (ssoOption != null) {
            bundle.putParcelable(ARG_SSO_OPTION, ssoOption);
        }
        if (!TextUtils.isEmpty(orgId)) {
            bundle.putString(ARG_ORG_ID, orgId);
        }
        bundle.putBoolean(ARG_SHOW_INPUT_DOMAIN_PAGE, showInputDomainPage);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Passes the domain resolved by getPortalDomain, which falls back to the base-domain resource
     * when the site field is off or empty.
     */
    private void openForgotPassword() {
        startActivity(ForgotPasswordActivity.newIntent(getActivity(), getPortalDomain()));
    }

    /**
     * Static so it can run on any launching intent: if the intent carries a nested intent under
     * ARG_NEXT_TASK_INTENT, a task is enqueued that starts it from whatever activity the queue
     * later hands over; this task has no matches override.
     */
    public static void handleNotificationIntent(Intent intent) {
        Log.d(TAG, "runNotificationIntent: ");
        final AtomicReference<Intent> intentRef = new AtomicReference<>(null);
        if (intent != null && intent.hasExtra(ARG_NEXT_TASK_INTENT)) {
            intentRef.set((Intent) intent.getParcelableExtra(ARG_NEXT_TASK_INTENT));
            ActivityTaskQueue.getInstance().enqueue(new ActivityTask() {
                @Override
                public void run(Activity activity) {
                    Intent notificationIntent = intentRef.get();
                    Log.d(TAG, "handleNotification: notificationIntent={}", notificationIntent);
                    if (notificationIntent != null) {
                        activity.startActivity(notificationIntent);
                    }
                }
            });
        }
    }

    /**
     * Empty domains are ignored so an earlier saved value is not overwritten.
     */
    private void saveAppBaseDomain(String baseDomain) {
        if (!TextUtils.isEmpty(baseDomain)) {
            PrefsUtils.put(getContext(), "key_pref_app_base_domain", baseDomain);
        }
    }

    /**
     * With the site-name feature on, visibility depends only on the domain-based type being 1;
     * with it off, the enable_sso config must also be true and getSsoLoginType must return 1.
     */
    private boolean isSsoButtonVisible() {
        if (isSiteNameEnabled()) {
            return getSsoOptionType() == 1;
        } else {
            int ssoLoginType = getSsoLoginType();
            return isSsoEnabled() && ssoLoginType == 1;
        }
    }

    /**
     * A dialog appears only when billing checks are enabled and the current org's subscription
     * status is 200 or 300; otherwise nothing is shown. Dismissing it starts OnBoardingActivity
     * with true.
     */
    private void showOnboardingDialog(int dialogType) {
        if (UiUtils.isBillingCheckEnabled(getContext()) && (BelrazoCore.getInstance().getOrgManager().getCurrentOrg().getSubscriptionStatus() == 200 || BelrazoCore.getInstance().getOrgManager().getCurrentOrg().getSubscriptionStatus() == 300)) {
            BillingExpiredDialog dialog = BillingExpiredDialog.newInstance(dialogType);
            dialog.setDismissListener(new BillingExpiredDialog.DismissListener() {
                @Override
                public void onDismiss() {
                    Intent intent = OnBoardingActivity.createIntent(getContext(), true);
                    startActivity(intent);
                }
            });
            dialog.showDialog(getActivity().getSupportFragmentManager());
        }
    }

    /**
     * Returns early when child 2 is already showing, so repeated calls do not clear focus again;
     * after switching it recomputes the SSO link visibility for the new page.
     */
    private void showDomainPage() {
        if (loginFlipper != null) {
            if (loginFlipper.getDisplayedChild() == 2) return;
            if (urlErrorMsg != null) urlErrorMsg.setVisibility(View.GONE);
            if (siteNameInput != null) siteNameInput.clearFocus();
            loginFlipper.setDisplayedChild(2);
            ssoLoginView.setVisibility(isSsoButtonVisible() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only warms Glide's cache with the image at its original size (Integer.MIN_VALUE is Glide's
     * original-size marker); nothing is displayed here.
     */
    @Override
    public void showPortalUrl(String url) {
        Log.d(TAG, "downloadLogoOnly: logoUrl={}", url);
        Glide.with(getContext()).load(url).preload(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    @Override
    public void showError(String errorMessage) {
    }

    @Override
    public void showDomainError(int errorCode, String errorMessage) {
    }

    /**
     * Starts from a generic title, message and OK button and overrides per code. 3000 changes only
     * title and message, and only when no network is available; with a network it keeps the
     * generic text. 413 and 429 also change the button to Dismiss.
     */
    @Override
    public void showLoginError(int errorCode) {
        @StringRes int title = R.string.Something_went_wrong;
        @StringRes int msg = R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue;
        @StringRes int action = R.string.OK;
        switch (errorCode) {
            case 3000:
                if (!UiUtils.isNetworkAvailable(getActivity())) {
                    title = R.string.No_Internet_Connection;
                    msg = R.string.Please_try_again_once_you_have_a_network_connection;
                }
                break;
            case 413:
                title = R.string.Too_Many_Requests;
                msg = R.string.Please_wait_60_seconds_before_requesting_a_new_verification_code;
                action = R.string.Dismiss;
                break;
            case 429:
                title = R.string.Too_many_attempts;
                msg = R.string.Identity_verification_has_been_temporarily_disabled_for_security_reasons;
                action = R.string.Dismiss;
                break;
        }
        AlertDialog.Builder builder = new AlertDialogBuilder(getActivity());
        builder.setTitle(title).setMessage(msg).setPositiveButton(action, null);
        builder.show();
    }

    /**
     * Missing JSON keys give "" through optString. With only a phone number the presenter sends the
     * code by SMS, with only an email by e-mail, and with both it goes straight to the
     * two-factor screen. If neither is present, or the json is empty or malformed, nothing happens
     * beyond a stack trace.
     */
    @Override
    public void showAccountConflict(String portalDomain, String orgId, String idpId, String clientId, String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String userId = jsonObject.optString("user_id");
                String email = jsonObject.optString("email");
                String cellPhone = jsonObject.optString("phone_number");
                if (TextUtils.isEmpty(email) && !TextUtils.isEmpty(cellPhone)) {
                    // The final argument is true for the phone-only case and false for the
                    // email-only case.
                    presenter.loginWithCredentials(portalDomain, orgId, idpId, clientId, userId, email, cellPhone, true);
                } else if (TextUtils.isEmpty(cellPhone) && !TextUtils.isEmpty(email)) {
                    presenter.loginWithCredentials(portalDomain, orgId, idpId, clientId, userId, email, cellPhone, false);
                } else if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(cellPhone)) {
                    // Reuses onLoginSucceeded so the two-factor screen receives the same meeting,
                    // app-link and next-task extras as a normal success.
                    onLoginSucceeded(portalDomain, orgId, idpId, clientId, userId, email, cellPhone);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Launches SSO again with the URL stored in preferences under "key_sso_login_url".
     */
    @Override
    public void showRetryRequired() {
        String url = (String) PrefsUtils.get(getContext(), "key_sso_login_url", "");
        launchSsoLogin(Uri.parse(url));
    }

    /**
     * The appLinkBundle argument is written into meetingLinkBundle, not the appLinkBundle field.
     * The biometric helper is reset and the fingerprint button refreshed before the password is
     * handed to startSsoLogin as the verification id.
     */
    @Override
    public void openNextStep(String email, String domain, String password, Bundle appLinkBundle) {
        Log.d(TAG, "onAchieveAccessToken(), user={}, domain={}, appLinkBundle={}", email, domain, appLinkBundle);
        this.meetingLinkBundle = appLinkBundle;
        if (biometricHelper != null) {
            biometricHelper.reset();
        }
        updateFingerprintButton();
        startSsoLogin(email, domain, password);
    }

    /**
     * An initial SSO option is handled without any network call; with the site-name feature on,
     * the option is fetched for the typed domain and a fetch error falls back to showDomainPage;
     * otherwise showDomainPage runs directly.
     */
    @Override
    public void onDomainChecked() {
        Log.d(TAG, "checkDomainSuccess(), mInitialSsoOption={}", initialSsoOption);
        if (initialSsoOption != null) {
            handleSsoOption(initialSsoOption);
        } else if (isSiteNameEnabled()) {
            ssoViewModel.fetchSsoOption(getPortalDomain(), new Callback<SsoOption>() {
                @Override
                public void onCompleted(SsoOption data) {
                    handleSsoOption(data);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    showDomainPage();
                }
            });
        } else {
            showDomainPage();
        }
    }

    /**
     * When the network check fails, the retry lambda calls back into this method with the same
     * values. The flag is set before dispatch so onSessionReady and onVerificationSent skip saving
     * credentials for this login; an unknown retryType falls back to the two fixed SSO user ids to
     * choose between SSO and password login.
     */
    @Override
    public void onLoginRequested(String email, String secret, int retryType) {
        if (!UiUtils.checkNetwork(getContext(), () -> retryLogin(email, secret, retryType))) {
            return;
        }
        loginByBiometric = true;
        if (presenter == null) return;
        // 100: email, 200: SSO user, 300: phone number
        switch (retryType) {
            case 100:
                presenter.login(getPortalDomain(), email, secret, getString(R.string.moxo_client_id), FragmentLauncher.getDeviceInfo(getContext()), true);
                break;
            case 200:
                startSsoLogin(email, null, secret);
                break;
            case 300:
                presenter.loginWithPhoneNumber(getPortalDomain(), email, secret, getString(R.string.moxo_client_id), FragmentLauncher.getDeviceInfo(getContext()));
                break;
            default:
                if (!"hybrid_sso_login_user_id".equals(email) && !"pure_sso_login_user_id".equals(email)) {
                    presenter.login(getPortalDomain(), email, secret, getString(R.string.moxo_client_id), FragmentLauncher.getDeviceInfo(getContext()), true);
                } else {
                    startSsoLogin(email, null, secret);
                }
                break;
        }
    }

    protected String getPortalDomain() {
        String portalUrl;
        if (isSiteNameEnabled()) {
            portalUrl = siteNameInput.getFullInputText(true, true).toString();
            if (!TextUtils.isEmpty(portalUrl)) {
                portalUrl = portalUrl.trim();
            }
            if (portalUrl.startsWith("https://")) {
                portalUrl = portalUrl.substring(8);
            } else if (portalUrl.startsWith("http://")) {
                portalUrl = portalUrl.substring(7);
            }
            if (TextUtils.isEmpty(portalUrl)) {
                portalUrl = getString(R.string.moxo_base_domain);
            } else if (!UiUtils.isFullDomain(portalUrl)) {
                portalUrl = String.format("%s.portal.example", portalUrl);
            }
        } else {
            portalUrl = getString(R.string.moxo_base_domain);
        }
        return portalUrl;
    }

    /**
     * Refreshes meetingLinkBundle from the arguments as a side effect before converting it, so an
     * argument link takes priority over any value set elsewhere.
     */
    protected Uri getMeetingLink() {
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey(ARG_MEETING_LINK)) {
            meetingLinkBundle = arguments.getBundle(ARG_MEETING_LINK);
        }
        return MeetingLinkUtils.getMeetingUri(meetingLinkBundle);
    }

    /**
     * The meeting bundle is copied before "show_meeting_details" is set to false so the argument
     * bundle itself is not modified. The two-factor screen also receives whether this was a
     * biometric login and whether phone sign-up is primary; the flag is cleared only after the
     * intent is built, and this fragment's activity is not finished here.
     */
    @Override
    public void onLoginSucceeded(String domain, String orgId, String idpId, String clientId, String userId, String email, String cellPhone) {
        Bundle arguments = getArguments();
        Intent nextTaskIntent = null;
        Bundle meetingBundle = null;
        if (arguments != null) {
            if (arguments.containsKey(ARG_MEETING_LINK)) {
                meetingLinkBundle = arguments.getBundle(ARG_MEETING_LINK);
            }
            if (meetingLinkBundle != null) {
                meetingBundle = new Bundle();
                meetingBundle.putAll(meetingLinkBundle);
                meetingBundle.putBoolean("show_meeting_details", false);
            }
            nextTaskIntent = arguments.getParcelable(ARG_NEXT_TASK_INTENT);
        }
        Intent intent = TwoFAActivity.Companion.createIntent(getContext(), domain, orgId, idpId, clientId, userId, email, cellPhone, appLinkBundle, meetingBundle, nextTaskIntent);
        intent.putExtra("login_by_biometric", loginByBiometric);
        intent.putExtra("is_phone_number_primary", presenter.isPhoneSignUpPrimary());
        startActivity(intent);
        loginByBiometric = false;
    }

    /**
     * Returns without doing anything when detached. At most one follow-up is queued, in priority
     * order: app link, then next-task intent, then meeting link. Example: with both an app link
     * and a meeting link only the app link runs. Each task waits until a MainActivity or
     * DashboardActivity is on top, and the hosting activity is finished right after queueing.
     */
    @Override
    public void onLoginSuccess() {
        Activity activity = this.getActivity();
        if (activity == null) return;
        showProgress();
        if (activity instanceof OnBoardingActivity) {
            LoginFragment.handleNotificationIntent(activity.getIntent());
            // Only when hosted by OnBoardingActivity: its launching intent is checked for a nested
            // next-task intent and post-login handling starts with its launch options.
            PostLoginHelper.start(activity, ((OnBoardingActivity) getActivity()).getLaunchOptions());
        }
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey(ARG_MEETING_LINK)) {
            meetingLinkBundle = arguments.getBundle(ARG_MEETING_LINK);
        }
        if (appLinkBundle != null) {
            ActivityTaskQueue.getInstance().enqueue(new ActivityTask() {
                @Override
                public boolean matches(Activity topActivity) {
                    // Filter
                    return topActivity instanceof MainActivity || topActivity instanceof DashboardActivity;
                }

                @Override
                public void run(Activity activity) {
                    com.belrazo.binder.common.feature.FeatureFlags.handleAppLink(appLinkBundle);
                }
            });
        } else if (arguments != null && arguments.getParcelable(ARG_NEXT_TASK_INTENT) != null) {
            Log.d(TAG, "Have next task intent, will handle after login");
            final Intent nextTaskIntent = arguments.getParcelable(ARG_NEXT_TASK_INTENT);
            ActivityTaskQueue.getInstance().enqueue(new ActivityTask() {
                @Override
                public boolean matches(Activity topActivity) {
                    // Filter
                    return topActivity instanceof MainActivity || topActivity instanceof DashboardActivity;
                }

                @Override
                public void run(Activity activity) {
                    activity.startActivity(nextTaskIntent);
                }
            });
        } else if (meetingLinkBundle != null) {
            // open url with deep link after login
            final Bundle args = new Bundle();
            args.putAll(meetingLinkBundle);
            args.putBoolean("show_meeting_details", false);
            this.meetingLinkBundle = null;
            ActivityTaskQueue.getInstance().enqueue(new ActivityTask() {
                @Override
                public boolean matches(Activity topActivity) {
                    // Filter
                    return topActivity instanceof MainActivity || topActivity instanceof DashboardActivity;
                }

                @Override
                public void run(Activity activity) {
                    // Launch the meeting link on the main screen.
                    MeetingLinkUtils.handleMeetingLink(activity, args);

                }
            });
        }
        activity.finish();
    }

    /**
     * A non-first login only marks "tag_sso_login". On a first, non-biometric login with a
     * non-empty trimmed phone (code 300) or email (code 100), credentials are handed to the
     * biometric helper and the method returns, skipping onLoginSuccess here; these are the same
     * codes onLoginRequested switches on. Every other case clears the flag and finishes via
     * onLoginSuccess.
     */
    @Override
    public void onSessionReady(boolean firstLogin) {
        if (!firstLogin) {
            PrefsUtils.put(getContext(), "tag_sso_login", true);
        }
        if (presenter.isPhoneNumberSignUpEnabled() && emailPhoneSwitch.isPhoneNumberSelected()) {
            if (!loginByBiometric && firstLogin) {
                String phone = phoneNumberView.getE164Number();
                if (!TextUtils.isEmpty(phone)) phone = phone.trim();
                if (!TextUtils.isEmpty(phone)) {
                    biometricHelper.saveCredentials(getPortalDomain(), phone, passwordInput.getText().toString().trim(), 300, this);
                    return;
                }
            }
        } else {
            if (emailInput != null && !loginByBiometric && firstLogin) {
                String email = emailInput.getText().toString();
                if (!TextUtils.isEmpty(email)) email = email.trim();
                if (!TextUtils.isEmpty(email)) {
                    biometricHelper.saveCredentials(getPortalDomain(), email, passwordInput.getText().toString().trim(), 100, this);
                    return;
                }
            }
        }
        loginByBiometric = false;
        onLoginSuccess();
    }

    /**
     * Returns true only when the flipper stepped back a page; inputs are cleared unless the page
     * now showing is child 2. Returning false leaves the back press to the activity.
     */
    @Override
    public boolean handleBackPressed() {
        if (loginFlipper != null && loginFlipper.goBack()) {
            if (loginFlipper.getDisplayedChild() != 2) {
                clearInputs();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Progress goes through the static ProgressHelper, which onDestroy releases for this activity.
     */
    @Override
    public void showProgress() {
        ProgressHelper.show(getActivity());
    }

    @Override
    public void hideProgress() {
        ProgressHelper.hide();
    }

    /**
     * When phone numbers are supported the switch is shown and its selection chosen in order:
     * initial email selects email, initial phone selects phone, otherwise phone is selected only
     * on a first login. Without phone support email is forced and the switch hidden.
     */
    @Override
    public void updateFeatures(boolean hasPhoneNumber, boolean firstLogin) {
        if (hasPhoneNumber) {
            emailPhoneSwitch.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(initialEmail)) {
                emailPhoneSwitch.setPhoneNumberSelected(false);
            } else if (!TextUtils.isEmpty(initialPhone)) {
                emailPhoneSwitch.setPhoneNumberSelected(true);
            } else {
                emailPhoneSwitch.setPhoneNumberSelected(firstLogin);
            }
        } else {
            emailPhoneSwitch.setPhoneNumberSelected(false);
            emailPhoneSwitch.setVisibility(View.GONE);
        }
    }

    /**
     * 80000 and 80010 open the onboarding dialog (types 1 and 2) and stop, and 3000 shows "Portal
     * URL not found" under the site field and stops; these return before the biometric reset.
     * Other codes reset a biometric attempt and show the error group with a message chosen by
     * code. Example: 2000 with isPhoneNumber true shows the phone-number "no longer active" text;
     * 1234 from submitLogin falls to the default incorrect-credentials text.
     */
    @Override
    public void showError2(int errorCode, boolean isPhoneNumber) {
        Log.d(TAG, "showLoginError(), errorCode={}", errorCode);
        if (errorCode == 80000) {
            showOnboardingDialog(1);
            return;
        }
        if (errorCode == 80010) {
            showOnboardingDialog(2);
            return;
        }
        if (errorCode == 3000) {
            if (urlErrorMsg != null) {
                urlErrorMsg.setVisibility(View.VISIBLE);
                urlErrorMsg.setText(R.string.Portal_URL_not_found);
            }
            return;
        }
        if (loginByBiometric) {
            if (biometricHelper != null) {
                biometricHelper.reset();
                loginByBiometric = false;
            }
        }
        if (errorGroup.getVisibility() != View.VISIBLE) {
            errorGroup.setVisibility(View.VISIBLE);
        }
        if (errorCode == 2010) {
            errorMsgText.setVisibility(View.VISIBLE);
            errorMsgText.setText(getResources().getString(R.string.Msg_org_expired));
        } else if (errorCode == 2080) {
            errorMsgText.setVisibility(View.VISIBLE);
            errorMsgText.setText(getString(R.string.The_account_has_been_locked_please_try_again_later));
        } else if (errorCode == 2083) {
            errorMsgText.setVisibility(View.VISIBLE);
            errorMsgText.setText(getResources().getString(R.string.invalid_account_type_for_this_app_please_contact_your_administrator));
        } else if (errorCode == 2000) {
            errorMsgText.setVisibility(View.VISIBLE);
            errorMsgText.setText(isPhoneNumber
                    ? getResources().getString(R.string.The_account_associated_with_this_phone_number_is_no_longer_active)
                    : getResources().getString(R.string.The_account_associated_with_this_email_address_is_no_longer_active));
        } else if (errorCode == 403) {
            errorMsgText.setVisibility(View.VISIBLE);
            errorMsgText.setText(getString(R.string.Access_denied));
        } else {
            errorMsgText.setVisibility(View.VISIBLE);
            errorMsgText.setText(isPhoneNumber ? getResources().getString(R.string.Incorrect_phone_number_or_password)
                    : getResources().getString(R.string.Incorrect_Email_Or_Password));
        }
    }

    // ---- View Listeners Begins ----

    @Override
    public void onClick(View view) {
        // The SSO link uses the initial option, else the domain-based option when the site-name
        // feature is on, else loads options through ensureSsoOptions first. The client SSO button
        // uses the local service id; the employee button uses the normal service id for type 4,
        // shows the domain page for type 2 and does nothing for other types.
        int id = view.getId();
        if (id == R.id.login_button) {
            submitLogin();
        } else if (id == R.id.text_forget_password) {
            openForgotPassword();
        } else if (id == R.id.login_fingerprint) {
            if (biometricHelper != null) {
                biometricHelper.authenticate(getActivity(), getPortalDomain(), this);
            }
        } else if (id == R.id.sso_login) {
            if (initialSsoOption != null) {
                launchSsoLogin(buildSsoUriFor(initialSsoOption.getNormalServiceId()));
            } else if (isSiteNameEnabled()) {
                launchSsoLogin(buildSsoUriFor(ssoViewModel.getSsoOption().getNormalServiceId()));
            } else {
                ensureSsoOptions(new Callback<Void>() {
                    @Override
                    public void onCompleted(Void data) {
                        launchSsoLogin(buildSelectedSsoUri());
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        showConnectionError();
                    }
                });
            }
        } else if (id == R.id.powered_by_belrazo) {
            MeetDialogs.showPoweredBy(getContext(), false);
        } else if (id == R.id.switch_email_or_phone) {
            // Selects phone when the email layout is currently shown, so each click flips the
            // mode.
            emailPhoneSwitch.setPhoneNumberSelected(emailLayout.isShown());
        } else if (id == R.id.login_continue) {
            submitDomain();
        } else if (id == R.id.btn_client_sso_login) {
            if (initialSsoOption != null) {
                launchSsoLogin(buildSsoUriFor(initialSsoOption.getLocalServiceId()));
            } else {
                launchSsoLogin(buildSsoUriFor(ssoViewModel.getSsoOption().getLocalServiceId()));
            }
        } else if (id == R.id.btn_employee_sso_login) {
            int ssoOption = getSsoOptionType();
            if (ssoOption == 4) {
                if (initialSsoOption != null) {
                    launchSsoLogin(buildSsoUriFor(initialSsoOption.getNormalServiceId()));
                } else {
                    launchSsoLogin(buildSsoUriFor(ssoViewModel.getSsoOption().getNormalServiceId()));
                }
            } else if (ssoOption == 2) {
                showDomainPage();
            }
        } else if (id == R.id.tv_portal_url_help) {
            startActivity(PortalUrlHelpActivity.createIntent(getActivity()));
        }
    }

    // ---- View Listeners Ends ----

    // ---- Lifecycle Begins ----

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before the view models and presenter are set up; getActivity() must
        // be non-null here because both view models and the biometric helper are built from it.
        // The presenter is created without a view and attached in onCreateView.
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            appLinkBundle = arguments.getBundle(ARG_APP_LINK);
            initialEmail = arguments.getString(ARG_EMAIL);
            initialPhone = arguments.getString(ARG_PHONE_NUMBER);
            initialDomain = arguments.getString(ARG_DOMAIN);
            initialSsoOption = arguments.getParcelable(ARG_SSO_OPTION);
            orgId = arguments.getString(ARG_ORG_ID);
            showInputDomainPage = arguments.getBoolean(ARG_SHOW_INPUT_DOMAIN_PAGE, false);
        }
        m1SsoViewModel = ViewModelProviders.of(getActivity()).get(M1SSOViewModel.class);
        ssoViewModel = ViewModelProviders.of(getActivity()).get(SSOViewModel.class);
        presenter = new LoginPresenterImpl();
        presenter.initialize(getString(R.string.moxo_base_domain));
        biometricHelper = new BiometricLoginHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Views are bound before the presenter is attached and fetchPortal is called, so any
        // callback that reaches view fields finds them set; saved input is restored last so it
        // overrides the initial values set during binding.
        View view = inflater.inflate(R.layout.fragment_login, parent, false);

        // Bind UI
        bindToolbar(view);
        bindDomainViews(view);
        bindLoginViews(view);
        bindSsoButtons(view);

        presenter.attachView(this);

        m1SsoViewModel.getSsoOptionData().observe(this, ssoOptionObserver);

        // The observer is tied to the fragment, not the view, and onDestroyView removes it
        // explicitly.
        if (!isDomainPageNeeded()) {
            presenter.fetchPortal(getPortalDomain());
        } else {
            loginFlipper.setDisplayedChild(0);
        }

        // Restore the saved input fields
        if (savedInstanceState != null) {
            if (isSiteNameEnabled()) {
                String domain = savedInstanceState.getString("site");
                if (domain != null && siteNameInput != null) {
                    siteNameInput.setText(domain);
                }
            }
            String email = savedInstanceState.getString("email");
            if (email != null && emailInput != null) {
                emailInput.setText(email);
            }
            String password = savedInstanceState.getString("pwd");
            if (password != null && passwordInput != null) {
                passwordInput.setText(password);
            }
        }


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the helper used by showProgress and hideProgress for this activity.
        ProgressHelper.release(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.cleanup();
        }
        m1SsoViewModel.getSsoOptionData().removeObserver(ssoOptionObserver);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitLogin();
        }
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateFingerprintButton();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (isSiteNameEnabled() && siteNameInput != null && siteNameInput.getInputText(true) != null) {
            String siteName = siteNameInput.getInputText(true).toString();
            if (!TextUtils.isEmpty(siteName)) {
                outState.putString("site", siteName);
            }
        }
        if (emailInput != null && emailInput.getText() != null) {
            String email = emailInput.getText().toString();
            if (!TextUtils.isEmpty(email)) {
                outState.putString("email", email);
            }
        }
        if (passwordInput != null && passwordInput.getText() != null) {
            String pwd = passwordInput.getText().toString();
            if (!TextUtils.isEmpty(pwd)) {
                outState.putString("pwd", pwd);
            }
        }
    }

    // ---- Lifecycle Ends ----

    // ----  TextWatcher Begins ----

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateLoginButton(emailPhoneSwitch.isPhoneNumberSelected());
        if (errorGroup != null && errorGroup.isShown()) {
            errorGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    // ----  TextWatcher Ends ----

    private void bindToolbar(View view) {
        loginFlipper = view.findViewById(R.id.login_flipper);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.login_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

    }

    /**
     * The text watcher is added before any prefill, so setText triggers updateContinueButton for
     * the initial value. The site field is prefilled with the initial domain, or, when only an
     * email or phone was given, with the base domain from ChatClientDelegateImpl. The shared login
     * error views are also bound here.
     */
    private void bindDomainViews(View view) {
        continueButton = view.findViewById(R.id.login_continue);
        continueButton.setOnClickListener(this);
        urlErrorMsg = view.findViewById(R.id.tv_url_error_msg);
        errorMsgText = view.findViewById(R.id.text_error_msg);
        errorGroup = view.findViewById(R.id.group_error_msg);

        TextView tvLoginSubTitle = view.findViewById(R.id.tv_login_subtitle);
        tvLoginSubTitle.setText(R.string.Enter_your_portal_URL);
        siteNameInput = (BrandingTextInputEditText) view.findViewById(R.id.login_site_name);
        if (isSiteNameEnabled()) {
            siteNameInput.addTextChangedListener(domainWatcher);
            if (!TextUtils.isEmpty(initialDomain)) {
                siteNameInput.setText(initialDomain);
            } else if (!TextUtils.isEmpty(initialEmail) || !TextUtils.isEmpty(initialPhone)) {
                siteNameInput.setText(ChatClientDelegateImpl.getInstance().getBaseDomain());
            }
        }

        View helpView = view.findViewById(R.id.tv_portal_url_help);
        helpView.setOnClickListener(this);
        helpView.setVisibility(ConfigManager.getInstance().getBoolean(R.bool.enable_forget_portal_url) ? View.VISIBLE : View.GONE);
    }

    private void bindSsoButtons(View view) {
        clientSsoButton = view.findViewById(R.id.btn_client_sso_login);
        employeeSsoButton = view.findViewById(R.id.btn_employee_sso_login);
        clientSsoButton.setOnClickListener(this);
        employeeSsoButton.setOnClickListener(this);
    }

    /**
     * When an initial email is supplied the field is only filled, without the NEXT action, the
     * editor listener or the text watcher.
     */
    private void bindLoginViews(View view) {
        emailLayout = (TextInputLayout) view.findViewById(R.id.layout_email_login);
        // Email Input
        emailInput = (BrandingTextInputEditText) view.findViewById(R.id.login_email);
        if (TextUtils.isEmpty(initialEmail)) {
            emailInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            emailInput.setOnEditorActionListener(this);
            emailInput.addTextChangedListener(this);
        } else {
            emailInput.setText(initialEmail);
        }

        // Password Input
        passwordInput = (BrandingTextInputEditText) view.findViewById(R.id.login_password);
        passwordInput.addTextChangedListener(this);
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordInput.setOnEditorActionListener(this);

        // Forgot Password
        forgetPasswordView = view.findViewById(R.id.text_forget_password);
        forgetPasswordView.setOnClickListener(this);

        // SSO Login
        ssoLoginView = view.findViewById(R.id.sso_login);
        ssoLoginView.setOnClickListener(this);
        ssoLoginView.setVisibility(isSsoButtonVisible() ? View.VISIBLE : View.GONE);

        // Powered-by logo
        poweredByLogo = view.findViewById(R.id.powered_by_belrazo);
        poweredByLogo.setOnClickListener(this);
        poweredByLogo.setVisibility((ConfigManager.getInstance().getBoolean(R.bool.hide_belrazo_logo)) ? View.GONE : View.VISIBLE);
        if (getContext() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && UiUtils.isDarkMode(getContext())) {
            poweredByLogo.setImageResource(R.drawable.powered_by_belrazo_white);
        }

        // Login button
        loginButton = view.findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);

        // Email/Phone Switch
        emailPhoneSwitch = view.findViewById(R.id.switch_email_or_phone);
        emailPhoneSwitch.setOnClickListener(this);
        // Swaps the email layout and phone view, drops password focus and re-validates the login
        // button for the new mode.
        emailPhoneSwitch.setOnSelectedListener(new EmailPhoneNumberSwitch.OnSelectedListener() {
            @Override
            public void onSelected(boolean isPhoneNumber) {
                if (isPhoneNumber) {
                    emailLayout.setVisibility(View.GONE);
                    phoneNumberView.setVisibility(View.VISIBLE);
                } else {
                    phoneNumberView.setVisibility(View.GONE);
                    emailLayout.setVisibility(View.VISIBLE);
                }

                if (passwordInput != null && passwordInput.hasFocus()) {
                    passwordInput.clearFocus();
                }
                updateLoginButton(isPhoneNumber);
            }
        });
        // The phone view gets the fragment manager and this fragment as its watcher, so number
        // edits call onPhoneNumberChanged; an initial phone is set in E.164 form.
        phoneNumberView = (EditPhoneNumberView) view.findViewById(R.id.phone_number_view_login);
        phoneNumberView.setFragmentManager(getFragmentManager());
        phoneNumberView.setPhoneNumberWatcher(this);
        if (!TextUtils.isEmpty(initialPhone)) {
            phoneNumberView.setE164PhoneNumber(initialPhone);
        }

        // The site-name wrapper is hidden when the feature is off, but getPortalDomain then
        // ignores the field anyway.
        view.findViewById(R.id.input_site_name).setVisibility(
                isSiteNameEnabled() ? View.VISIBLE : View.GONE);
        BrandingTextInputLayout wrapper = (BrandingTextInputLayout) view.findViewById(R.id.input_site_name);
        wrapper.setHint(getString(R.string.Your_Portal_URL));


        fingerprintButton = view.findViewById(R.id.login_fingerprint);
        fingerprintButton.setOnClickListener(this);
        updateFingerprintButton();

        // App Version
        TextView textView = view.findViewById(R.id.tv_version);
        // The literal arguments are the defaults UiUtils uses for name and code; the label reads
        // as "name (code)".
        String version = UiUtils.getVersionName(getContext(), "7.11.1");
        int revision = UiUtils.getVersionCode(getContext(), 21093007);
        textView.setText(String.format("%s (%s)", version, revision));
    }


    /**
     * A failed network check registers retryContinue, which calls this method again; otherwise the
     * presenter checks the resolved domain, leading to onDomainChecked or an error callback.
     */
    protected void submitDomain() {
        if (!UiUtils.checkNetwork(getContext(), () -> retryContinue())) {
            return;
        }
        if (presenter != null) {
            presenter.checkDomain(getPortalDomain());
        }
    }

    protected void submitLogin() {
        if (!UiUtils.checkNetwork(getContext(), () -> retrySubmit())) {
            return;
        }
        UiUtils.hideKeyboard(getActivity(), getView());
        String domain = getPortalDomain();
        saveAppBaseDomain(domain);
        boolean phoneNumberLogin = presenter.isPhoneNumberSignUpEnabled() && emailPhoneSwitch.isPhoneNumberSelected();
        if (!TextUtils.isEmpty(domain) && !Patterns.WEB_URL.matcher(domain).matches()) {
            showError2(3000, phoneNumberLogin);
            return;
        }
        if (phoneNumberLogin) {    // For Phone Number Login
            String phoneNumber = phoneNumberView.getE164Number();
            String password = passwordInput.getText().toString();
            if (presenter != null) {
                presenter.loginWithPhoneNumber(domain, phoneNumber, password, getString(R.string.moxo_client_id), FragmentLauncher.getDeviceInfo(getContext()));
            }
        } else {    // For Email Login
            String email = emailInput.getText().toString();
            if (!TextUtils.isEmpty(email)) {
                email = email.replaceAll(" ", "");
            }
            if (!StringUtils.isValidEmail(email)) {
                showError2(1234, false);
                return;
            }
            if (presenter != null) {
                presenter.login(domain, email, passwordInput.getText().toString(), getString(R.string.moxo_client_id), FragmentLauncher.getDeviceInfo(getContext()), true);
            }
        }
    }

    @Override
    public void onVerificationSent(String domain, String userId2, String verificationId) {
        PrefsUtils.put(getContext(), "tag_sso_login", true);
        saveAppBaseDomain(domain);
        if (loginByBiometric || TextUtils.isEmpty(userId2)) {
            loginByBiometric = false;
            onLoginSuccess();
        } else {
            biometricHelper.saveCredentials(getPortalDomain(), userId2, verificationId, 200, this);
        }
    }

    @Override
    public void onPhoneNumberChanged(com.google.i18n.phonenumbers.Phonenumber.PhoneNumber phoneNumber) {
        updateLoginButton(true);
    }

    /**
     * A null or empty domain falls back to getPortalDomain, which is how onLoginRequested's SSO
     * branches call it; nothing happens if the presenter is null.
     */
    protected void startSsoLogin(String email, String domain, String verificationId) {
        if (presenter != null) {
            if (TextUtils.isEmpty(domain)) {
                domain = getPortalDomain();
            }
            presenter.loginWithEmail(domain, email, verificationId, true);
        }
    }
}

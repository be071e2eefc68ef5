/*
 * A multi-page sign-up screen built on a ViewFlipper, with pages for email or phone entry, a
 * verification code, an invitation notice, a profile and password form, an existing-account notice
 * and a conflict notice. onCreate reads the bundle built by the static create*Bundle helpers,
 * checks it and builds the presenter. onViewCreated binds every page, picks the first page,
 * attaches itself to the presenter and asks it to load data. The presenter answers through the
 * LoginView methods, which switch pages with showPage, run the resend countdown on the shared
 * handler and show dialogs. When an account already exists, launchMoxoScheme hands off to the
 * scheme activity, either with account switching (signUpViaScheme) or with a
 * logout-then-onboarding path (signUpLegacy).
 */
package com.belrazo.mepwl.login2;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.common.base.BaseActivity;
import com.belrazo.binder.common.base.BaseFragment2;
import com.belrazo.binder.model.entity.AccountEntity;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.GroupMember;
import com.belrazo.binder.model.entity.OrgEntity;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.branding.widget.BrandingTextInputLayout;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.common.ConfirmDialog;
import com.belrazo.binder.ui.util.ContactNameUtil;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.PrefsUtils;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.core.BelrazoCore;
import com.belrazo.isdk.data.PasswordRules;
import com.belrazo.mepsdk.MepClientHelper;
import com.belrazo.mepsdk.SdkSession;
import com.belrazo.mepsdk.account.AccountManager;
import com.belrazo.mepsdk.widget.EmailPhoneNumberSwitch;
import com.belrazo.mepsdk.widget.MXCompoundedLogoView;
import com.belrazo.mepsdk.widget.MXPasswordView;
import com.belrazo.mepsdk.widget.MXVerifyCodeView;
import com.belrazo.mepsdk.widget.country.EditPhoneNumberView;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.contactus.ContactUsActivity;
import com.belrazo.mepwl.integration.MoxoSchemeActivity;
import com.belrazo.mepwl.login.VerifyDialog;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

import com.belrazo.binder.common.feature.FeatureFlags;

import java.net.URL;
import java.util.Objects;

/**
 * Also acts as the back-press handler: handleBackPressed steps back through the pages before the
 * activity gets the press.
 */
public class SignUpFragment extends BaseFragment2 implements LoginView, BaseActivity.BackPressHandler {
    public static final String TAG = SignUpFragment.class.getSimpleName();
    /**
     * Bound to the looper of the thread that creates the fragment; it carries the resend
     * countdown, the two-second code-sent reset and the 1.5 second delayed page switches after
     * verification.
     */
    private final Handler handler = new Handler();
    private Toolbar toolbar;
    private ViewFlipper pageFlipper;
    private TextView emailError;
    private View emailGroup;
    private EditText emailInput;
    private EditPhoneNumberView phoneNumberView;
    private EmailPhoneNumberSwitch emailPhoneSwitch;
    private View continueButton;
    private MXVerifyCodeView verifyCodeView;
    private TextView verifySubtitle;
    private TextView verifyCountText;
    private TextView verifyError;
    private TextView sendCodeButton;

    private View codeSentView;
    private View confirmedView;
    private TextView submitTitle;
    private BrandingTextInputLayout invitedIdGroup;
    private BrandingTextInputLayout jobTitleGroup;
    private EditText invitedIdInput;
    private EditText firstNameInput;
    private EditText lastNameInput;
    private EditText jobTitleInput;
    private MXPasswordView passwordView;
    private View submitButton;
    private BrandingTextInputLayout firstNameGroup;
    private BrandingTextInputLayout lastNameGroup;

    private TextView existedSubtitle;
    private View existedLoginView;

    private LoginPresenter presenter;
    // set when the arguments do not describe a valid sign up, the page is closed then
    private boolean invalidArguments;

    // 100: account sign up, 200: sign up token
    private int type = 100;
    /**
     * Passed to the presenter and to the scheme activity; launchMoxoScheme drops it when the
     * arguments mark a normal user.
     */
    private String qrToken;
    private String domain;
    /**
     * Starts as the code argument, is set when all digits are typed in onCodeEntered, and is
     * cleared on a partial code or a verification error; signUp and signUpAsNormalUser receive it.
     */
    private String code = null;
    /**
     * Set from the member ids in the arguments or by showProfile, and cleared on page 0; page 3
     * pre-fills names from it, and back from page 3 goes to page 2 only when it is set.
     */
    private GroupMember signUpUser;
    /**
     * A known email taken from the member or the account argument; when empty, getEmailAddress
     * falls back to the typed text.
     */
    private String emailAddress;
    private String phoneNumber;
    /**
     * Chooses whether the job title field shows and which presenter sign-up call runs; onCreate
     * overwrites the argument value with the member's isInternalUser, and page 0 restores the
     * argument value.
     */
    private boolean isNormalUser = false;
    /**
     * Holds the active countdown or reset runnable so that showSetupComplete and onDestroyView can
     * remove it; CountdownRunnable stops rescheduling once this is null.
     */
    private Runnable pendingRunnable = null;

    public SignUpFragment() {

    }

    /**
     * Arguments for signing up a known member with a verification code.
     */
    public static Bundle createVerifyBundle(String domain, GroupMember user, boolean isPhoneNumber, String code) {
        // The domain is stored only when non-empty; object_id and item_id let onCreate rebuild the
        // member, and a member makes a type-100 bundle with a code valid without any account
        // string.
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(domain)) {
            bundle.putString("domain", domain);
        }
        bundle.putInt("type", 100);
        // user must be non-null, since its ids are read directly.
        bundle.putString("object_id", user.getObjectId());
        bundle.putString("item_id", user.getId());
        bundle.putBoolean("is_phone_number", isPhoneNumber);
        bundle.putString("code", code);
        return bundle;
    }

    /**
     * Arguments for signing up with an optional QR token.
     */
    public static Bundle createQrTokenBundle(String domain, String qrToken, boolean isNormal) {
        // Carries no code, so onCreate accepts it and the view opens on the email or phone page.
        Bundle bundle = new Bundle();
        bundle.putInt("type", 100);
        if (!TextUtils.isEmpty(domain)) {
            bundle.putString("domain", domain);
        }

        if (!TextUtils.isEmpty(qrToken)) {
            bundle.putString("qr_token", qrToken);
        }
        bundle.putBoolean("is_normal_user", isNormal);
        return bundle;
    }

    public static Bundle createAccountBundle(String domain, String account, boolean isPhoneNumber,
                                             boolean isNormalUser, String code, String qrToken) {
        // With a non-empty code, onCreate accepts this only if account is non-empty, storing it as
        // phoneNumber or emailAddress per isPhoneNumber; without a code any account value is
        // ignored, and both qr_token and code are stored even when null.
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(domain)) {
            bundle.putString("domain", domain);
        }
        bundle.putInt("type", 100);
        bundle.putString("account", account);
        bundle.putBoolean("is_phone_number", isPhoneNumber);
        bundle.putBoolean("is_normal_user", isNormalUser);
        bundle.putString("qr_token", qrToken);
        bundle.putString("code", code);
        return bundle;
    }

    public static SignUpFragment newInstance(Bundle bundle) {
        // The arguments must be set before the fragment is attached, because onCreate reads them.
        SignUpFragment fragment = new SignUpFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static Bundle createSignUpTokenBundle(String domain, String signUpToken,
                                                 GroupMember user, String qrToken) {
        // Type 200: onCreate needs both a non-empty token and the member ids, otherwise the page
        // exits; a valid bundle opens straight on the profile page.
        Bundle bundle = new Bundle();
        bundle.putInt("type", 200);
        if (!TextUtils.isEmpty(domain)) {
            bundle.putString("domain", domain);
        }
        bundle.putString("sign_up_token", signUpToken);
        bundle.putString("object_id", user.getObjectId());
        bundle.putString("item_id", user.getId());
        if (!TextUtils.isEmpty(qrToken)) {
            bundle.putString("qr_token", qrToken);
        }
        return bundle;
    }

    /**
     * 应用背景
     */
    private void applyBackground(View view) {
        if (FeatureFlags.isM0App()) {
            view.setBackgroundResource(R.drawable.on_boarding_bg);
        } else {
            view.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * 获取邮箱地址
     */
    private String getEmailAddress() {
        // A known address wins over the field, so a sign-up started from an account or member uses
        // that address whatever the field holds.
        return TextUtils.isEmpty(emailAddress) ? getTrimmedText(emailInput) : emailAddress;
    }

    /**
     * Set the logo for background view.
     */
    private void setupLogo(MXCompoundedLogoView logoView) {
        if (FeatureFlags.isM0App()) {
            // Without a domain argument, the base domain from MepClientHelper picks the logo.
            logoView.setupLogo(Gravity.START | Gravity.CENTER_VERTICAL, false, true, TextUtils.isEmpty(domain) ? MepClientHelper.getBaseDomain2() : domain);
        } else {
            logoView.setVisibility(View.GONE);
        }
    }

    /**
     * get the phone of editText.
     */
    private String getPhoneNumber() {
        // Returns the known number first, otherwise the E.164 form of the typed number, which is
        // the form onContinueClick sent to the presenter.
        return TextUtils.isEmpty(phoneNumber) ? phoneNumberView.getE164Number() : phoneNumber;
    }

    /**
     * display the page with the given index.
     */
    private void showPage(int page) {
        // flipper点亮指定的View
        pageFlipper.setDisplayedChild(page);
        // Page 0 discards the member and the known identity, so a fresh email or phone is taken
        // from the fields; isNormalUser goes back to the argument value.
        if (page == 0) { // DisplayedChild(0): email / phone number input
            setNavigationVisible(true);

            signUpUser = null;
            emailAddress = null;
            phoneNumber = null;
            isNormalUser = getArguments().getBoolean("is_normal_user", false);
        } else if (page == 1) { // DisplayedChild(1): verification code
            setNavigationVisible(true);
            final String value;
            if (presenter.isPhoneNumberMode()) {
                // A known number is formatted for display; otherwise the typed number is shown in
                // its international form.
                value = TextUtils.isEmpty(phoneNumber) ? phoneNumberView.getInternationalNumber() : ContactNameUtil.formatPhoneNumber(phoneNumber);
            } else {
                value = getEmailAddress();
            }
            final String msg = getResources().getString(R.string.We_just_sent_a_verification_code_to_your_email, value);
            verifySubtitle.setText(msg);
            // Clears any earlier code, error and confirmed mark, so returning to this page always
            // starts with an empty code.
            dismissDialogs();
        } else if (page == 3) {  // DisplayedChild(3): profile and password
            setNavigationVisible(false);
            // Clears an invited-id error from an earlier submit; setInvitedIdError returns early
            // when no error is showing.
            setInvitedIdError(false, null);
            if (isSignUpTokenType()) {
                submitTitle.setText(R.string.Create_your_account);
                // Token sign-ups show the invited identity, preferring email over phone; with
                // neither known, the field stays empty and keeps its previous hint.
                invitedIdGroup.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(emailAddress)) {
                    invitedIdGroup.setHint(getResources().getString(R.string.Email_Address));
                    invitedIdInput.setText(emailAddress);
                } else if (!TextUtils.isEmpty(phoneNumber)) {
                    invitedIdGroup.setHint(getResources().getString(R.string.Phone_Number));
                    invitedIdInput.setText(ContactNameUtil.formatPhoneNumber(phoneNumber));
                }
            } else {
                submitTitle.setText(R.string.Setup_your_profile);
                invitedIdGroup.setVisibility(View.GONE);
            }
            // 使用后台数据进行填充
            if (signUpUser != null) {
                firstNameInput.setText(signUpUser.getFirstName());
                lastNameInput.setText(signUpUser.getLastName());
                jobTitleInput.setText(signUpUser.getTitle());
                // For a managed profile the presenter decides whether names can be edited;
                // otherwise both name fields are always enabled.
                if (signUpUser.isProfileManaged()) {
                    final boolean editable = presenter.isNameEditable();
                    firstNameGroup.setEnabled(editable);
                    lastNameGroup.setEnabled(editable);
                } else {
                    firstNameGroup.setEnabled(true);
                    lastNameGroup.setEnabled(true);
                }
            } else {
                // No member: all fields are emptied, so text typed for an earlier identity does
                // not carry over.
                firstNameInput.setText("");
                lastNameInput.setText("");
                jobTitleInput.setText("");
                firstNameGroup.setEnabled(true);
                lastNameGroup.setEnabled(true);
            }

            // The job title is only asked from normal users, matching signUpAsNormalUser, which is
            // the only sign-up call that takes it.
            jobTitleGroup.setVisibility(isNormalUser ? View.VISIBLE : View.GONE);
            passwordView.showKeyboard();// 弹出输入法
        } else {// DisplayedChild(2): invited, (4): account exists, (5): conflict
            setNavigationVisible(true);
        }
    }

    /**
     * Trimmed text of the edit text, empty if it has none.
     */
    private static String getTrimmedText(EditText editText) {
        Editable editable = editText.getText();
        // A null Editable counts as empty, so callers always get a non-null string.
        return editable == null ? "" : editable.toString().trim();
    }

    /**
     * Shows the "required field" error on the input layout.
     */
    private void showRequiredError(TextInputLayout inputLayout) {
        // The four-character placeholder "icon" is covered by the ImageSpan over indices 0 to 4,
        // so the error shows the icon, two spaces and the message; the span end must match the
        // placeholder length.
        String message = "icon" + "  " + AppContext.getString(R.string.Required_field);
        SpannableString spannable = new SpannableString(message);
        ImageSpan span = new ImageSpan(getContext(), R.drawable.verify_password_error_icon, ImageSpan.ALIGN_BASELINE);
        spannable.setSpan(span, 0, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        inputLayout.setErrorEnabled(true);
        inputLayout.setErrorTextAppearance(R.style.TextInputErrorTextAppearance2);
        inputLayout.setError(spannable);
    }

    /**
     * 使用Token进行注册
     */
    private void signUpViaScheme(String email, String phone, String qrToken) {
        // Without an attached activity nothing is opened or finished.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // With no stored account for the domain, the group link or onboarding opens, depending on
        // isAccountLinked.
        final AccountEntity accountEntity = AccountManager.getInstance().getAccount(domain);
        if (accountEntity == null) {
            if (FeatureFlags.isAccountLinked()) {
                MoxoSchemeActivity.openGroupLink(domain, email, phone, qrToken, false);
            } else {
                MoxoSchemeActivity.openOnBoarding(domain, email, phone, qrToken);
            }
        } else {
            // Objects.equals treats two nulls as equal, so a stored account with email "a@x" and
            // no phone matches a call with "a@x" and a null phone.
            if (Objects.equals(accountEntity.getEmail(), email) && Objects.equals(accountEntity.getPhone(), phone)) {
                // The same account on the current domain is already in use, so the page just
                // closes.
                if (FeatureFlags.isCurrentDomain(domain)) {
                    activity.finish();
                    return;
                }
                FeatureFlags.showAccountDialog(activity, accountEntity, new FeatureFlags.SwitchListener() {
                    @Override
                    public void onSwitchRequested() {
                        FeatureFlags.showSwitchAccountPrompt(accountEntity, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // Only the neutral button of the switch prompt opens the group
                                // link, without adding an account.
                                if (which == DialogInterface.BUTTON_NEUTRAL) {
                                    MoxoSchemeActivity.openGroupLink(domain, email, phone, qrToken, false);
                                }
                            }
                        });
                    }

                    @Override
                    public void onAddAccountRequested() {
                        FeatureFlags.showAddAccountPrompt(accountEntity, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // The positive button of the add prompt opens the group link with
                                // its last argument true, unlike every other call here.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    MoxoSchemeActivity.openGroupLink(domain, email, phone, qrToken, true);
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancelled() {
                        activity.finish();
                    }

                    @Override
                    public void onDismissed() {
                        // Clears the launch source that setLoggedIn may have set to "signup".
                        FeatureFlags.setLaunchSource(null);
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        showError();
                    }
                });
            } else {
                // A different stored account: the already-logged-in dialog decides, and
                // onSwitchAccountConfirm switches accounts on its positive button.
                MoxoSchemeActivity.showAlreadyLoggedInDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onSwitchAccountConfirm(accountEntity, email, phone, qrToken, dialogInterface, i);
                    }
                });
            }
        }
    }

    /**
     * 是否出错
     */
    private void setInvitedIdError(boolean error, String message) {
        // Returns when the state already matches, so a second error call keeps the first message
        // instead of replacing it.
        if (invitedIdGroup.isErrorEnabled() == error) {
            return;
        }
        if (error) {
            invitedIdGroup.setErrorEnabled(true);
            invitedIdGroup.setError(message);
            // mutate() gives this drawable its own state, so the color filter does not tint other
            // users of the same resource.
            Drawable d = getResources().getDrawable(R.drawable.ic_meet_warning).mutate();
            // setCompoundDrawables draws nothing without bounds, so the intrinsic size is set
            // first.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            // Multiplying by 0xFF000000 zeroes every RGB channel (alpha is not used by the
            // multiply), then warning_red is added, so the icon turns solid warning red with its
            // own alpha kept.
            d.setColorFilter(new LightingColorFilter(0xFF000000,
                    getResources().getColor(R.color.warning_red)));
            invitedIdInput.setCompoundDrawables(null, null, d, null);
        } else {
            invitedIdGroup.setErrorEnabled(false);
            invitedIdInput.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * 工具栏是否可见
     */
    private void setNavigationVisible(boolean visible) {
        // Page 3 hides the back icon; every other page shows it.
        if (visible) {
            toolbar.setNavigationIcon(R.drawable.mep_btn_back);
        } else {
            toolbar.setNavigationIcon(null);
        }
    }

    /**
     * Whether an account sign up was started with a verification code.
     */
    private boolean hasVerificationCode() {
        // Reads the code argument rather than the code field, which changes as digits are typed,
        // so the answer stays fixed for the fragment's life.
        return isAccountType() && !TextUtils.isEmpty(getArguments().getString("code"));
    }

    /**
     * 显示对话框
     */
    private void showTermsDialog() {
        // No dialog is shown without an activity.
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        UiUtils.hideKeyboard(activity, activity.getCurrentFocus());
        // The fragment listens to both buttons; the "terms_of_service" tag routes them to
        // onClickPositive, which submits, and onClickNegative, which opens the terms link.
        super.showDialog(new ConfirmDialog.ConfirmDialogBuilder(activity).setTitle(R.string.Terms_of_Service).setMessage(R.string.By_creating_an_account_you_agree).setNegativeButton(R.string.View_terms_policies, this).setPositiveButton(getString(R.string.I_agree).toUpperCase(), this).create(), "terms_of_service");
    }

    /**
     * Account sign up (type 100).
     */
    private boolean isAccountType() {
        return type == 100;
    }

    /**
     * Submits the profile and password for the current sign up type.
     */
    private void submitRegistration() {
        // A token sign-up wins over the normal-user flag; only signUpAsNormalUser receives the job
        // title, and the token call uses the token from the presenter rather than code.
        final String password = passwordView.getPassword();
        final String firstName = getTrimmedText(firstNameInput);
        final String lastName = getTrimmedText(lastNameInput);
        final String clientId = getString(R.string.moxo_client_id);
        final String jobTitle = getTrimmedText(jobTitleInput);
        if (isSignUpTokenType()) {
            presenter.signUpWithToken(password, firstName, lastName, jobTitle, clientId);
        } else if (isNormalUser) {
            presenter.signUpAsNormalUser(code, firstName, lastName, jobTitle, password, clientId);
        } else {
            presenter.signUp(code, firstName, lastName, password, clientId);
        }
    }

    /**
     * Token 认证
     */
    private boolean isSignUpTokenType() {
        return type == 200;
    }

    private void onSwitchAccountConfirm(AccountEntity accountEntity, String email, String phone, String qrToken,
                                        DialogInterface dialog, int which) {
        // Any button other than positive does nothing; after switching, a logged-out result goes
        // to onboarding and the other two results go to the group link.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            AccountManager.getInstance().switchAccount(accountEntity, new AccountManager.AccountSwitchListener() {
                @Override
                public void onSwitched(AccountEntity prev, AccountEntity next) {
                    MoxoSchemeActivity.openGroupLink(domain, email, phone, qrToken, false);
                }

                @Override
                public void onLoggedOut(AccountEntity prev) {
                    MoxoSchemeActivity.openOnBoarding(domain, email, phone, qrToken);
                }

                @Override
                public void onLoginRequired(AccountEntity curr) {
                    MoxoSchemeActivity.openGroupLink(domain, email, phone, qrToken, false);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    showError();
                }
            });
        }
    }

    /**
     * Logs out the current session, then launches MoxoScheme.
     */
    private void onExistingSignUpConfirm(String email, String phone, String qrToken,
                                         DialogInterface dialog, int which) {
        // Onboarding opens only after logout succeeds; a logout error shows the finishing error
        // dialog instead.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            SdkSession.logout(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    MoxoSchemeActivity.openOnBoarding(domain, email, phone, qrToken);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    showError();
                }
            });
        }
    }

    @Override
    public void onClickNegative(ConfirmDialog dialog) {
        // Other tags only get the base handling; with no terms URL configured, the negative button
        // opens nothing.
        super.onClickNegative(dialog);
        final String tag = dialog.getTag();
        if ("terms_of_service".equals(tag)) {
            URL url = AppContext.getInstance().getTermsOfServiceUrl();
            if (url != null) {
                FragmentLauncher.openUrl(getActivity(), url.toString());
            }
        }
    }

    @Override
    public void onClickPositive(ConfirmDialog dialog) {
        super.onClickPositive(dialog);
        final String tag = dialog.getTag();
        // Submits without rechecking the inputs, since onSubmitClick validated them before showing
        // the dialog.
        if ("terms_of_service".equals(tag)) {
            submitRegistration();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts invalid and only accepted argument sets clear it; onViewCreated then closes the
        // page.
        invalidArguments = true;

        Bundle arg = getArguments();
        // Missing arguments read as an empty bundle: type is 0, neither check passes, and the page
        // exits, though a presenter is still built.
        if (arg == null) {
            arg = new Bundle();
        }
        type = arg.getInt("type");
        qrToken = arg.getString("qr_token");
        final String signUpToken = arg.getString("sign_up_token");
        domain = arg.getString("domain");
        code = arg.getString("code");
        isNormalUser = arg.getBoolean("is_normal_user", false);
        final String account = arg.getString("account");
        final boolean isPhoneNumber = arg.getBoolean("is_phone_number", false);
        final String objectId = arg.getString("object_id");
        final String itemId = arg.getString("item_id");
        // Both ids are needed to rebuild the member; the member then supplies the identity and
        // normal-user flag.
        if (!TextUtils.isEmpty(objectId) && !TextUtils.isEmpty(itemId)) {
            signUpUser = new GroupMember(objectId, itemId);
            emailAddress = signUpUser.getEmail();
            phoneNumber = signUpUser.getPhoneNumber();
            isNormalUser = signUpUser.isInternalUser();
        }
        // check
        if (type == 100) {
            // Type 100 with a code needs either a member or an account string; without a code it
            // is always accepted and starts on page 0.
            if (!TextUtils.isEmpty(code)) {
                if (signUpUser != null) {
                    invalidArguments = false;
                } else if (!TextUtils.isEmpty(account)) {
                    if (isPhoneNumber) {
                        phoneNumber = account;
                    } else {
                        emailAddress = account;
                    }
                    invalidArguments = false;
                }
            } else {
                invalidArguments = false;
            }
        } else if (type == 200) {
            if (signUpUser != null) {
                isNormalUser = signUpUser.isInternalUser();
            }
            // Type 200 needs both a non-empty token and the member.
            if (!TextUtils.isEmpty(signUpToken) && signUpUser != null) {
                invalidArguments = false;
            }
        }
        if (isAccountType()) {
            // Account sign-ups pass the QR token to the third argument for normal users and to the
            // second otherwise; the identity passed follows isPhoneNumber, so a phone flag with
            // only a member email passes the member's phone.
            presenter = new LoginPresenterImpl(domain, isNormalUser ? null : qrToken, isNormalUser ? qrToken : null, isPhoneNumber ? phoneNumber : emailAddress, isPhoneNumber);
        } else {
            presenter = new LoginPresenterImpl(domain, signUpToken, signUpUser, qrToken);
        }
        // Initialized before any view exists; attachView and loadData wait until onViewCreated has
        // bound the pages.
        presenter.initialize(null);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_signup, container, false);
        // The root background matches the toolbar's color in onViewCreated.
        mRootView.setBackgroundColor(getResources().getColor(FeatureFlags.isM0App() ? R.color.clr_m0_onboarding_background : R.color.white));
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown or reset so neither touches views after they are destroyed.
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final FragmentActivity activity = getActivity();
        // Exits before any view is bound or the presenter attached, so no LoginView callback can
        // reach unbound fields.
        if (invalidArguments) {
            Log.w(TAG, "Illegal arguments, exit this page!");
            if (activity != null) activity.onBackPressed();
            return;
        }

        // 处理工具栏的导航
        toolbar = view.findViewById(R.id.signup_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity captured at view creation receives the press.
                if (activity != null) activity.onBackPressed();
            }
        });
        toolbar.setBackgroundColor(getResources().getColor(FeatureFlags.isM0App() ? R.color.clr_m0_onboarding_background : R.color.white));
        ImageView logo = (ImageView) view.findViewById(R.id.iv_belrazo_logo);
        //关闭黑暗模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            logo.setForceDarkAllowed(false);
        }
        // In dark mode the white variant is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && UiUtils.isDarkMode(getActivity())) {
            logo.setImageResource(R.drawable.ic_m0_belrazo_logo_white);
        }
        logo.setVisibility(FeatureFlags.isM0App() ? View.VISIBLE : View.GONE);
        pageFlipper = (ViewFlipper) view.findViewById(R.id.signup_viewflipper);
        // 0. email / phone number page
        applyBackground(view.findViewById(R.id.email_content_view));
        setupLogo((MXCompoundedLogoView) view.findViewById(R.id.signup_email_page_logo));
        emailError = (TextView) view.findViewById(R.id.signup_email_page_error);
        emailGroup = view.findViewById(R.id.signup_email_page_email_group);
        emailInput = (EditText) view.findViewById(R.id.signup_email_page_email);
        // Typing clears the page error and enables Continue only for a valid trimmed email.
        emailInput.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                emailError.setVisibility(View.GONE);
                String email = s.toString().trim();
                continueButton.setEnabled(StringUtils.isValidEmail(email));
            }
        });
        phoneNumberView = (EditPhoneNumberView) view.findViewById(R.id.signup_email_page_edit_phone_number);
        phoneNumberView.setFragmentManager(getFragmentManager());
        phoneNumberView.setPhoneNumberWatcher(this::onPhoneNumberChanged);
        emailPhoneSwitch = (EmailPhoneNumberSwitch) view.findViewById(R.id.signup_email_page_switch);
        continueButton = view.findViewById(R.id.signup_email_page_continue);
        // Stays disabled until the visible input holds a valid email or number.
        continueButton.setEnabled(false);
        continueButton.setOnClickListener(this::onContinueClick);
        emailPhoneSwitch.setOnSelectedListener(this::onSwitchToggled);
        // Presenter & View binding.
        emailGroup.setVisibility(presenter.isPhoneNumberPreferred() ? View.GONE : View.VISIBLE);
        phoneNumberView.setVisibility(presenter.isPhoneNumberPreferred() ? View.VISIBLE : View.GONE);
        emailPhoneSwitch.setVisibility(presenter.isPhoneNumberSupported() ? View.VISIBLE : View.GONE);
        emailPhoneSwitch.setPhoneNumberSelected(presenter.isPhoneNumberPreferred());

        // 1. verification code page
        applyBackground(view.findViewById(R.id.verification_content_view));
        setupLogo((MXCompoundedLogoView) view.findViewById(R.id.signup_verify_page_logo));
        verifyCountText = (TextView) view.findViewById(R.id.signup_verify_page_count);
        verifySubtitle = (TextView) view.findViewById(R.id.signup_verify_page_subtitle);
        verifyCodeView = (MXVerifyCodeView) view.findViewById(R.id.signup_verify_page_code);
        verifyCodeView.setFocusable(true);
        // Refocusing the code after an error clears it through onCodeFocusChanged.
        verifyCodeView.setOnChildFocusChangeListener(this::onCodeFocusChanged);
        verifyCodeView.setOnCodeChangeListener(this::onCodeEntered);

        confirmedView = view.findViewById(R.id.signup_verify_page_confirmed);
        verifyError = (TextView) view.findViewById(R.id.signup_verify_page_error);
        sendCodeButton = (TextView) view.findViewById(R.id.signup_verify_page_send);
        sendCodeButton.setOnClickListener(this::onResendClick);
        codeSentView = view.findViewById(R.id.signup_verify_page_code_sent);

        // 2. invited page
        applyBackground(view.findViewById(R.id.invited_content_view));
        setupLogo((MXCompoundedLogoView) view.findViewById(R.id.signup_invited_page_logo));

        // The invited page only continues to the profile page.
        view.findViewById(R.id.signup_invited_page_continue).setOnClickListener(this::onInvitedContinueClick);

        // 3. profile and password page
        applyBackground(view.findViewById(R.id.submit_content_view));
        setupLogo((MXCompoundedLogoView) view.findViewById(R.id.signup_submit_page_logo));
        // One listener chains the submit fields; see onEditorAction for the order.
        final TextView.OnEditorActionListener nextListener = this::onEditorAction;
        submitTitle = (TextView) view.findViewById(R.id.signup_submit_page_title);
        invitedIdGroup = (BrandingTextInputLayout) view.findViewById(R.id.signup_submit_page_invited_id_group);
        invitedIdGroup.setHintDisabledColorEnabled(false);
        invitedIdGroup.setCustomErrorColor(getResources().getColor(R.color.warning_red));
        invitedIdInput = (EditText) view.findViewById(R.id.signup_submit_page_invited_id);
        passwordView = (MXPasswordView) view.findViewById(R.id.password_view);
        passwordView.setHintText(AppContext.getString(R.string.Password));
        passwordView.setOnEditorActionListener(nextListener);
        firstNameGroup = (BrandingTextInputLayout) view.findViewById(R.id.signup_submit_page_first_name_group);
        firstNameInput = (EditText) view.findViewById(R.id.signup_submit_page_first_name);
        firstNameInput.setOnEditorActionListener(nextListener);
        // Typing in the first name clears the required-field error that validateInputs may have
        // set.
        firstNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                firstNameGroup.setErrorEnabled(false);
                firstNameGroup.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Gaining focus also clears that error.
        firstNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    firstNameGroup.setErrorEnabled(false);
                    firstNameGroup.setError(null);
                }
            }
        });
        lastNameGroup = (BrandingTextInputLayout) view.findViewById(R.id.signup_submit_page_last_name_group);
        lastNameInput = (EditText) view.findViewById(R.id.signup_submit_page_last_name);
        jobTitleGroup = (BrandingTextInputLayout) view.findViewById(R.id.signup_submit_page_job_title_group);
        jobTitleInput = (EditText) view.findViewById(R.id.signup_submit_page_job_title);
        submitButton = view.findViewById(R.id.signup_submit_page_submit);
        submitButton.setOnClickListener(this::onSubmitClick);

        // 4.EXISTED
        applyBackground(view.findViewById(R.id.existed_content_view));
        setupLogo((MXCompoundedLogoView) view.findViewById(R.id.signup_existed_page_logo));
        existedSubtitle = (TextView) view.findViewById(R.id.signup_existed_page_subtitle);

        existedLoginView = view.findViewById(R.id.signup_existed_page_login);
        // Without an org name, the generic welcome text is shown.
        final String orgName = presenter.getOrgName();
        if (TextUtils.isEmpty(orgName)) {
            existedSubtitle.setText(R.string.Welcome_back_Please_log_in_to_continue);
        } else {
            existedSubtitle.setText(getString(R.string.Welcome_back_to_x_Please_log_in_to_continue, orgName));
        }

        // 5.CONFLICT
        applyBackground(view.findViewById(R.id.conflict_content_view));
        setupLogo((MXCompoundedLogoView) view.findViewById(R.id.signup_conflict_page_logo));
        view.findViewById(R.id.signup_conflict_page_contact_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Contact us opens without any preset argument.
                openContactUs(activity, v);
            }
        });

        // Token sign-ups and code-started account sign-ups already have a verified identity, so
        // they skip to the profile page; all others start on page 0.
        if (isSignUpTokenType()) {
            showPage(3);
        } else if (hasVerificationCode()) {
            showPage(3);
        } else {
            showPage(0);
        }

        // Attached only after every page is bound, because its callbacks touch these views.
        presenter.attachView(this);
        presenter.loadData(domain);
    }

    private void openContactUs(FragmentActivity activity, View v) {
        startActivity(ContactUsActivity.newIntent(activity, null));
    }

    private void onSubmitClick(View v) {
        // Invalid inputs stop here with their errors shown; otherwise the org for the domain
        // decides whether the terms dialog comes before submitting.
        if (validateInputs()) {
            setInvitedIdError(false, null);
            BelrazoCore.getInstance().getOrgManager().fetchOrg(TextUtils.isEmpty(domain) ? MepClientHelper.getBaseDomain2() : domain, new Callback<OrgEntity>() {
                @Override
                public void onCompleted(OrgEntity org) {
                    if (org.isHideTermsPolicy()) {
                        submitRegistration();
                    } else {
                        showTermsDialog();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // If fetching that org fails, the current org's terms setting is used instead.
                    final OrgEntity my = BelrazoCore.getInstance().getOrgManager().getCurrentOrg();
                    if (my.isHideTermsPolicy()) {
                        submitRegistration();
                    } else {
                        showTermsDialog();
                    }
                }
            });
        }
    }

    private void onContinueClick(View v) {
        // The phone path sends the E.164 number; the email path either skips verification, storing
        // the email and opening the profile page, or asks for an email code.
        if (emailPhoneSwitch.isPhoneNumberSelected()) {
            presenter.sendPhoneVerificationCode(phoneNumberView.getE164Number());
        } else {
            if (presenter.isVerificationSkipped()) {
                presenter.setEmail(getTrimmedText(emailInput));
                showPage(3);
            } else {
                presenter.sendEmailVerificationCode(getTrimmedText(emailInput));
            }
        }
    }

    /**
     * Continue is recomputed from the newly visible input, so a valid email does not enable
     * Continue in phone mode.
     */
    private void onSwitchToggled(boolean phone) {
        if (phone) {//电话号码
            emailGroup.setVisibility(View.GONE);
            phoneNumberView.setVisibility(View.VISIBLE);
            continueButton.setEnabled(phoneNumberView.isValidNumber());
        } else {//Email
            emailGroup.setVisibility(View.VISIBLE);
            phoneNumberView.setVisibility(View.GONE);
            continueButton.setEnabled(StringUtils.isValidEmail(getTrimmedText(emailInput)));
        }
    }

    /**
     * Runs both checks before returning, so a bad password and an empty first name show their
     * errors together; the last name is never required.
     */
    private boolean validateInputs() {
        // 首先隐藏键盘
        UiUtils.hideKeyboard(getActivity(), getActivity().getCurrentFocus());

        // Check password rules first
        passwordView.resetError();
        // The rules come from showUserInfo; errors from the last attempt are reset first.
        boolean success = passwordView.isValid(passwordView.getPassword());
        if (!success) {
            passwordView.setErrorVisible(true);
        }
        // Empty check
        firstNameInput.clearFocus();
        if (TextUtils.isEmpty(getTrimmedText(firstNameInput))) {
            showRequiredError(firstNameGroup);
            success = false;
        }
        lastNameInput.clearFocus();
        return success;
    }

    private void onCodeFocusChanged(boolean hasFocus) {
        // Only refocusing after an error clears the code; normal focus changes keep the typed
        // digits.
        if (hasFocus && verifyCodeView.isErrorEnabled()) {
            dismissDialogs();
        }
    }

    /**
     * Any edit hides the message; with getmEtNumber 6, a fifth digit clears code, and a sixth
     * locks the view and resend and sends the code to the presenter.
     */
    private void onCodeEntered(String before, String after) {
        verifyError.setVisibility(View.GONE);
        if (after.length() != verifyCodeView.getmEtNumber()) {
            code = null;
            verifyCodeView.setErrorEnabled(false);
        } else {
            code = after;
            verifyCodeView.setEnabled(false);
            sendCodeButton.setEnabled(false);
            presenter.verifyCode(after);
        }
    }

    private void onInvitedContinueClick(View v) {

        showPage(3);
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Next moves password to first name to last name, and invited id to password; the last
        // name and other fields get default handling.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            switch (v.getId()) {
                case R.id.et_password:
                    firstNameInput.requestFocus();
                    return true;
                case R.id.signup_submit_page_first_name:
                    lastNameInput.requestFocus();
                    return true;
                case R.id.signup_submit_page_invited_id:
                    passwordView.requestFocus();
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    @Override
    public void showUserInfo(PasswordRules passwordRules) {
        // Guarded because passwordView is only set in onViewCreated.
        if (passwordView != null) passwordView.setPasswordRuleVos(passwordRules);
    }

    @Override
    public void dismissDialogs() {
        // Re-enables the code entry and hides the error and confirmed marks; page 1 calls this on
        // every show.
        verifyCodeView.clearCode();
        verifyCodeView.setEnabled(true);
        verifyCodeView.setErrorEnabled(false);
        verifyError.setVisibility(View.GONE);
        confirmedView.setVisibility(View.GONE);
    }

    @Override
    public void showPhoneSetup() {
        // Shows the code-sent mark for two seconds, then ResetRunnable calls showSetupComplete to
        // bring back the resend button.
        pendingRunnable = new ResetRunnable();
        handler.postDelayed(pendingRunnable, 2000);
        verifyCountText.setVisibility(View.GONE);
        codeSentView.setVisibility(View.VISIBLE);
        sendCodeButton.setVisibility(View.GONE);
    }

    @Override
    public void showProfile(final GroupMember user) {
        // The member is kept only when its internal flag matches isNormalUser; a mismatch leads to
        // the conflict page.
        if (user != null && user.isInternalUser() == isNormalUser) {
            signUpUser = user;
        }
        {
            // Shows the confirmed mark and locks the inputs for 1.5 seconds, then onAccountChecked
            // chooses page 3, 2 or 5.
            confirmedView.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onAccountChecked(user);
                }
            }, 1500);
            verifyCodeView.setEnabled(false);
            sendCodeButton.setEnabled(false);
        }
    }

    @Override
    public void showAccountSelector(final String email, final String phone) {
        // For a token sign-up with a known identity, the error goes on the invited-id field and
        // the page stays; with none known, page 4 opens.
        if (isSignUpTokenType()) { // Token Email 验证
            if (!TextUtils.isEmpty(emailAddress)) {
                setInvitedIdError(true, getString(R.string.Email_already_in_use));
            } else if (!TextUtils.isEmpty(phoneNumber)) {
                setInvitedIdError(true, getString(R.string.Phone_number_already_in_use));
            } else {
                existedLoginView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onInvitedAccountClick(email, phone, v);
                    }
                });
                showPage(4);
            }
        } else {
            // Code-started and skipped-verification sign-ups go straight to page 4; otherwise the
            // confirmed mark shows for 1.5 seconds before showExistedPage. Every login button
            // reaches launchMoxoScheme.
            if (hasVerificationCode()) {
                existedLoginView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onExistedAccountClick(email, phone, v);
                    }
                });
                showPage(4);
            } else if (presenter.isVerificationSkipped()) {
                existedLoginView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onConflictAccountClick(email, phone, v);
                    }
                });
                showPage(4);
            } else {
                confirmedView.setVisibility(View.VISIBLE);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showExistedPage(email, phone);
                    }
                }, 1500);
                verifyCodeView.setEnabled(false);
                sendCodeButton.setEnabled(false);
            }
        }
    }

    @Override
    public void setProgressValue(final int retryInSeconds) {
        // The typed code is discarded; 100 and 200 pick a message, and any other value only
        // re-enables the code view in its error state.
        code = null;
        if (retryInSeconds == 100) {
            verifyError.setText(R.string.Incorrect_verification_code_Please_try_again);
            verifyError.setVisibility(View.VISIBLE);
        } else if (retryInSeconds == 200) {
            verifyError.setText(R.string.Code_is_no_longer_valid_Please_request_a_new_code_to_continue);
            verifyError.setVisibility(View.VISIBLE);
        }
        verifyCodeView.setErrorEnabled(true);
        verifyCodeView.setEnabled(true);
        sendCodeButton.setEnabled(true);
    }

    @Override
    public void showError() {
        final FragmentActivity activity = getActivity();
        if (activity == null) return;
        // Without an attached activity no dialog is shown.
        UiUtils.showFinishDialog(activity, null);
    }

    @Override
    public void showTooLargeError() {
        final FragmentActivity activity = getActivity();
        if (activity == null) return;

        // Informs only; the dismiss button has no action and the page stays.
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle(R.string.Too_Many_Requests);
        builder.setMessage(R.string.Please_wait_60_seconds_before_requesting_a_new_verification_code);
        builder.setNegativeButton(R.string.Dismiss, null);
        builder.show();

    }

    @Override
    public void showEmailTaken() {
        // Page 5 offers only contact us.
        showPage(5);
    }

    @Override
    public void showRetryDialog(final Runnable retry) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        MXAlertDialog.showConfirmDialog(activity, getResources().getString(R.string.No_Internet_Connection), getResources().getString(R.string.Please_try_again_once_you_have_a_network_connection), R.string.Retry, R.string.Dismiss, new MXAlertDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Posts the retry to a new handler on the current thread's looper, so it runs
                // after the dialog callback returns; dismissing does nothing.
                new Handler().post(retry);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public void showTermsRequired() {
        final FragmentActivity activity = getActivity();
        if (activity == null) return;
        // A session-expired dialog whose single button sends a new code through
        // onSessionExpiredConfirm and returns to page 1.
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle(R.string.Session_Expired);
        builder.setMessage(R.string.Your_session_expired_due_to_inactivity_You_ll_have_to_verify_your_account_again);
        builder.setPositiveButton(R.string.Send_New_Verification_Code, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onSessionExpiredConfirm(dialog, which);
            }
        });
        builder.show();
    }

    @Override
    public void setLoggedIn(boolean threePage) {
        final FragmentActivity activity = getActivity();
        if (activity == null) return;
        // Logs in with the password just entered; success only marks the launch source as
        // "signup", and failure has no handling here.
        final VerifyDialog dialog = new VerifyDialog(activity);
        final String password = passwordView.getPassword();
        final VerifyDialog.Listener listener = new VerifyDialog.Listener() {
            @Override
            public void onVerified() {
                FeatureFlags.setLaunchSource("signup");
            }

            @Override
            public void onVerifyFailed(String u, String twoFactor, int type) {

            }
        };

        // Phone is used for account sign-ups in phone mode, or whenever a phone number is known,
        // as for a token sign-up whose member has only a phone.
        final boolean usePhoneNumber = (isAccountType() && emailPhoneSwitch.isPhoneNumberSelected()) || !TextUtils.isEmpty(phoneNumber);
        // The domain is stored under this key and read back for both verify calls.
        PrefsUtils.put(getContext(), "key_pref_app_base_domain", domain);
        if (usePhoneNumber) {
            dialog.verify((String) PrefsUtils.get(getContext(), "key_pref_app_base_domain", ""), getPhoneNumber(), password, 300, listener);
        } else {
            dialog.verify((String) PrefsUtils.get(getContext(), "key_pref_app_base_domain", ""), getEmailAddress(), password, 100, listener);
        }
    }

    // Stops the countdown and shows the resend button again.
    @Override
    public void showSetupComplete() {
        // Both runnables, handleBackPressed and every delayed page switch call this, so the
        // verification page is reset for a later return.
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }
        verifyCountText.setVisibility(View.GONE);
        codeSentView.setVisibility(View.GONE);
        sendCodeButton.setVisibility(View.VISIBLE);
        sendCodeButton.setEnabled(true);
    }

    @Override
    public void dismissLogoutPrompt() {
        // Closes the whole activity, not just this page.
        final Activity activity = getActivity();
        if (activity == null) return;
        activity.finish();
    }

    @Override
    public void navigateNext() {
        // Posted without delay so the first count shows at once; the code-sent mark and resend
        // button stay hidden until it ends.
        pendingRunnable = new CountdownRunnable();
        handler.post(pendingRunnable);
        verifyCountText.setVisibility(View.VISIBLE);
        codeSentView.setVisibility(View.GONE);
        sendCodeButton.setVisibility(View.GONE);
    }

    @Override
    public void clearErrors() {
        // Moves to the verification page, whose setup clears the code view and rewrites the
        // subtitle.
        showPage(1);
    }

    @Override
    public boolean handleBackPressed() {
        // Returning false lets the activity handle the press; token and code-started sign-ups
        // never step between pages.
        if (!isAccountType() || hasVerificationCode()) {
            return false;
        }
        int page = pageFlipper.getDisplayedChild();
        if (page == 0) {
            return false;
        }
        // Page 1 stops the countdown and returns to page 0; page 3 with a member returns to page
        // 2; page 3 without one, and pages 2, 4 and 5, return to page 0.
        if (page == 1) {
            showSetupComplete();
        } else if (page == 3 && signUpUser != null) {
            showPage(2);
            return true;
        }

        showPage(0);
        return true;
    }

    @Override
    public void setControlsEnabled(final boolean usePhoneNumber) {
        // Shows the confirmed mark and locks the inputs for 1.5 seconds before
        // showAccountInactive.
        confirmedView.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showAccountInactive(usePhoneNumber);
            }
        }, 1500);
        verifyCodeView.setEnabled(false);
        sendCodeButton.setEnabled(false);
    }

    private void showAccountInactive(boolean usePhoneNumber) {
        // Token sign-ups only get the resend button back; account sign-ups return to page 0 with
        // an error, where Continue stays disabled until the input changes.
        showSetupComplete();
        if (isAccountType()) {
            continueButton.setEnabled(false);

            emailError.setText(usePhoneNumber ? R.string.The_account_associated_with_this_phone_number_is_no_longer_active : R.string.The_account_associated_with_this_email_address_is_no_longer_active);
            emailError.setVisibility(View.VISIBLE);

            showPage(0);
        }
    }

    private void onPhoneNumberChanged(com.google.i18n.phonenumbers.Phonenumber.PhoneNumber phoneNumber) {
        // Any edit hides the page error and enables Continue only for a valid number.
        emailError.setVisibility(View.GONE);
        continueButton.setEnabled(phoneNumberView.isValidNumber());
    }

    private void onInvitedAccountClick(String email, String phone, View view) {
        // This handler and the ones below differ only in which page set them; each opens the
        // existing account.
        launchMoxoScheme(email, phone);
    }

    /**
     * 启动MoxoScheme
     */
    private void onExistedAccountClick(String email, String phone, View view) {
        launchMoxoScheme(email, phone);
    }

    private void onConflictAccountClick(String email, String phone, View view) {
        launchMoxoScheme(email, phone);
    }

    private void onExistedLoginClick(String email, String phone, View v) {
        launchMoxoScheme(email, phone);
    }

    private void showExistedPage(final String email, final String phone) {
        // Resets the resend state, wires the login button and shows page 4 after the delay in
        // showAccountSelector.
        showSetupComplete();
        existedLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onExistedLoginClick(email, phone, v);
            }
        });
        showPage(4);
    }

    /**
     * Opens the login for an existing account.
     */
    private void launchMoxoScheme(String email, String phone) {
        // The arguments' flag decides, falling back to the field when absent: a token bundle has
        // no such key, so its member's flag applies.
        String token = qrToken;
        if (!TextUtils.isEmpty(token) && getArguments().getBoolean("is_normal_user", isNormalUser)) {
            token = null;
        }
        // isM0App chooses between the account-switching path and the logout path.
        if (FeatureFlags.isM0App()) {
            signUpViaScheme(email, phone, token);
        } else {
            signUpLegacy(email, phone, token);
        }
    }

    // 用户已经存在的情况下
    public void signUpLegacy(String email, String phone, String qrToken) {
        // Not logged in: onboarding opens; same email and phone: the page closes; otherwise the
        // user is asked, and onExistingSignUpConfirm logs out first.
        final Activity activity = getActivity();
        if (activity == null) return;
        if (!SdkSession.isLoggedIn()) {
            MoxoSchemeActivity.openOnBoarding(domain, email, phone, qrToken);
        } else {
            // 已经登录的情况
            final Assignee my = SessionManager.getInstance().getCurrentUser();
            if (Objects.equals(my.getEmail(), email) && Objects.equals(my.getPhoneNumber(), phone)) {
                activity.finish();
            } else {
                MoxoSchemeActivity.showAlreadyLoggedInDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onExistingSignUpConfirm(email, phone, qrToken, dialog, which);
                    }
                });
            }
        }
    }

    private void onSessionExpiredConfirm(DialogInterface dialog, int which) {
        // Resends to the known identity, or the typed one, then returns to page 1.
        if (presenter.isPhoneNumberMode()) {
            presenter.sendPhoneVerificationCode(getPhoneNumber());
        } else {
            presenter.sendEmailVerificationCode(getEmailAddress());
        }
        clearErrors();
    }

    private void onResendClick(View v) {
        // Disabled until the presenter answers, which blocks repeated requests.
        sendCodeButton.setEnabled(false);
        presenter.resendCode(); // 再次发送验证码
    }

    private void onAccountChecked(GroupMember user) {
        // No member opens the profile page; a member with a matching internal flag opens the
        // invited page, and a mismatch opens the conflict page.
        showSetupComplete();
        if (user == null) {
            showPage(3);
        } else {
            if (user.isInternalUser() == isNormalUser) {
                showPage(2);
            } else {
                showEmailTaken();
            }
        }
    }

    /**
     * Leaves only onTextChanged to subclasses.
     */
    private abstract static class EmptyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Delayed two seconds by showPhoneSetup.
     */
    private final class ResetRunnable implements Runnable {
        @Override
        public void run() {
            showSetupComplete();
        }
    }

    private final class CountdownRunnable implements Runnable {
        /**
         * Counts 60 down to 1, one per second, then calls showSetupComplete about 60 seconds after
         * start.
         */
        private int secondsLeft = 60;

        @Override
        public void run() {
            if (secondsLeft <= 0) {
                showSetupComplete();
            } else if (pendingRunnable != null && getContext() != null) {
                verifyCountText.setText(getResources().getString(R.string.Resend_in_xs, secondsLeft));
                secondsLeft--;
                handler.postDelayed(this, 1000);
            }
        }
    }
}

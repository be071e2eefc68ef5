/*
 * Collects a guest's name, email and meeting password before joining a meet, and offers SSO login
 * as another route. Its arguments carry the meet as a wrapped UserBinderVO under "meet" and the
 * server domain under "domain". The meet sets the title and decides whether the password field
 * shows. Joining and meet lookups go to InfoInputPresenter, which reports back through the
 * InfoInputView callbacks; setMeetBinder replaces the meet read from the arguments. The login
 * button fetches the domain's SSO option, then either opens an SSO page directly or hands off to
 * onboarding or the SDK launcher.
 */
package com.belrazo.mepwl.anonymous;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.Group;
import android.support.design.button.MaterialButton;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.common.base.BaseFragment2;
import com.belrazo.binder.framework.config.ConfigManager;
import com.belrazo.binder.model.entity.SsoOption;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.util.ActivityStack;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.MeetJoinInterceptor;
import com.belrazo.binder.ui.util.PrefsUtils;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.SdkSession;
import com.belrazo.mepsdk.util.MeetDialogs;
import com.belrazo.mepsdk.util.MeetLauncher;
import com.belrazo.mepsdk.util.SSOViewModel;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.login.LoginHostActivity;
import com.belrazo.mepwl.login.SSOWebActivity;
import com.belrazo.mepwl.meet.MeetingLinkUtils;
import com.belrazo.mepwl.config.ClientIdProvider;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.mepwl.onboarding.OnBoardingUtils;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import com.belrazo.binder.common.feature.FeatureFlags;

public class InfoInputFragment extends BaseFragment2 implements InfoInputView, View.OnClickListener {
    private static final String TAG = "InfoInputBeforeJoinMeetingFragment";

    private MeetJoinPresenter presenter;
    private EditText passwordEdit;
    private EditText nameEdit;
    private EditText emailEdit;
    private TextInputLayout passwordLayout;
    private TextInputLayout nameLayout;
    private TextInputLayout emailLayout;
    private MaterialButton joinButton;
    private Button loginButton;
    /**
     * Set first from the "meet" argument, then replaced by setMeetBinder when loadMeetInfo
     * returns. While it is null, submitJoin does nothing.
     */
    private UserBinder meetBinder;
    private TextView titleText;
    private ImageView poweredByLogo;
    /**
     * The fragment's arguments, kept so submitJoin and the login flow can read "domain" and the
     * meeting link after onViewCreated.
     */
    private Bundle meetArguments;
    private Group loginGroup;
    /**
     * Obtained with the activity as scope, so it is shared with other fragments of the same
     * activity. It supplies the SSO option and the org id.
     */
    private SSOViewModel ssoViewModel;

    public static InfoInputFragment newInstance() {
        return new InfoInputFragment();
    }

    private Uri buildSsoLoginUri(String domain, String orgId, String idpId, Uri meetUri) {
        Log.d(TAG, "buildSSOLoginUri() meetingLink={}", meetUri);
        // An empty domain yields null, which openSsoUri then ignores, so the tap does nothing.
        if (TextUtils.isEmpty(domain)) {
            return null;
        }
        String url = domain;
        if (!domain.startsWith("http://") && !domain.startsWith("https://")) {
            url = "https://" + domain;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("moxo://");
        sb.append(domain);
        sb.append("?action=login");
        if (meetUri != null) {
            // Encoded so the whole meeting link stays one query value inside the target.
            sb.append("&url=").append(Uri.encode(meetUri.toString()));
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendPath("sp")
               .appendPath("startSSO")
               .appendQueryParameter("type", "android")
               .appendQueryParameter("target", LoginHostActivity.withSsoState(sb.toString()))
               .appendQueryParameter("idpid", idpId)
               .appendQueryParameter("orgid", orgId);
        return builder.build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info_input_before_join_meeting, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new InfoInputPresenter();
        // The ViewModel is scoped to the host activity, so the activity must be attached here.
        ssoViewModel = ViewModelProviders.of(getActivity()).get(SSOViewModel.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.attachView(this);
        // Guests start with no leftover user state, so the user manager is reset unless an SDK
        // session is logged in.
        if (!SdkSession.isLoggedIn()) {
            BelrazoCore.getInstance().getUserManager().reset();
        }
        meetArguments = getArguments();
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        passwordEdit = view.findViewById(R.id.edit_password);
        passwordLayout = view.findViewById(R.id.input_layout_password);
        nameEdit = view.findViewById(R.id.edit_name);
        nameLayout = view.findViewById(R.id.input_layout_name);
        emailEdit = view.findViewById(R.id.edit_email);
        emailLayout = view.findViewById(R.id.input_layout_email);
        joinButton = view.findViewById(R.id.btn_join);
        joinButton.setOnClickListener(this);
        loginButton = view.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        loginGroup = view.findViewById(R.id.group_login);
        titleText = view.findViewById(R.id.tv_title);
        poweredByLogo = view.findViewById(R.id.iv_powered_by_belrazo);
        poweredByLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetDialogs.showPoweredBy(getActivity(), false);
            }
        });

        // Clears a "required" or incorrect-password error as soon as the user edits that field.
        // submitJoin refuses to join while either error is enabled, so the user must edit the
        // field before the next tap can proceed.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (nameLayout.isErrorEnabled()) {
                    nameLayout.setError(null);
                    nameLayout.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (passwordLayout.isErrorEnabled()) {
                    passwordLayout.setError(null);
                    passwordLayout.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The white logo is used only on Android 10 and later with dark mode on.
        if (getContext() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && UiUtils.isDarkMode(getContext())) {
            poweredByLogo.setImageResource(R.drawable.powered_by_belrazo_white);
        }

        // Unwraps the parceled UserBinderVO that PreJoinMeetingActivity.launchIntent put under
        // "meet".
        if (meetArguments != null && meetArguments.containsKey("meet")) {
            meetBinder = ((UserBinderVO) Parcels.unwrap(meetArguments.getParcelable("meet"))).toUserBinder();
        }
        if (meetBinder != null) {
            String name = meetBinder.getName();
            if (!TextUtils.isEmpty(name)) {
                titleText.setText(name);
            }
            boolean needPassword = meetBinder.isPasswordProtected();
            passwordLayout.setVisibility(needPassword ? View.VISIBLE : View.GONE);
        }
        // A logged-in user already has a name and email, so only the password can be asked for,
        // and it is labelled required.
        if (SdkSession.isLoggedIn()) {
            nameLayout.setVisibility(View.GONE);
            emailLayout.setVisibility(View.GONE);
            loginGroup.setVisibility(View.GONE);
            passwordLayout.setHint(getResources().getString(R.string.Meeting_Password_Required));
        } else {
            passwordLayout.setHint(getResources().getString(R.string.Meeting_Password));
        }
        // Hints depend on which fields show. With the password visible, the name is labelled plain
        // and the email optional. Otherwise the name is labelled required.
        if (passwordLayout.getVisibility() == View.VISIBLE) {
            nameLayout.setHint(getResources().getString(R.string.Full_name));
            emailLayout.setHint(getResources().getString(R.string.Email_Address_Optional));
        } else {
            nameLayout.setHint(getResources().getString(R.string.Full_Name_Required));
            emailLayout.setHint(getResources().getString(R.string.Email_Address));
        }
        if (presenter != null) {
            presenter.initialize(null);
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.cleanup();
        presenter.detachView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-queries the meet on every start, so its details are refreshed after returning to the
        // screen. The result arrives through setMeetBinder.
        if (meetBinder != null) {
            String sessionKey = meetBinder.getMeetSessionKey();
            presenter.loadMeetInfo(sessionKey);
        }
    }

    private void startSsoSdk(Context context, String domain, Bundle bundle, SsoOption ssoOption, String orgId) {
        MeetLauncher.launch(context, domain, bundle, ssoOption, orgId);
    }

    /**
     * Only a logged-in session with multi-domain enabled goes straight to the SDK launcher.
     * Everything else goes through onboarding with the same domain, bundle, option and org id.
     */
    private void launchSso(Context context, String domain, Bundle bundle, SsoOption ssoOption, String orgId) {
        if (FeatureFlags.isMultiDomain() && SdkSession.isLoggedIn()) {
            startSsoSdk(context, domain, bundle, ssoOption, orgId);
        } else {
            launchOnBoarding(context, domain, bundle, ssoOption, orgId);
        }
    }

    private void launchOnBoarding(Context context, String domain, Bundle bundle, SsoOption ssoOption, String orgId) {
        // Finishes any OnBoardingActivity through ActivityStack before starting a new one with
        // this meet's bundle.
        ActivityStack.getInstance().finishActivity(OnBoardingActivity.class);
        Intent intent = OnBoardingActivity.createIntent(context, domain, null, null, false, true, ssoOption, orgId, false);
        if (bundle != null) {
            intent.putExtra("meeting_link_bundle", bundle);
        }
        context.startActivity(intent);
    }

    private void openSsoUri(Context context, Uri ssoUri) {
        if (ssoUri == null) {
            return;
        }
        // The SSO URL is saved under "key_sso_login_url" before it is opened, whichever way it
        // opens.
        PrefsUtils.put(context, "key_sso_login_url", ssoUri.toString());
        if (ConfigManager.getInstance().getBoolean(R.bool.sso_using_embed)) {
            SSOWebActivity.Companion.start(context, ssoUri);
        } else {
            Intent intent = new Intent("android.intent.action.VIEW", ssoUri);
            // The system viewer is used only if some app can handle the VIEW intent. Otherwise
            // nothing opens.
            if (FragmentLauncher.canHandleIntent(context, intent)) {
                startActivity(intent);
            }
        }
    }

    /**
     * Validates the form and starts the join. It needs the arguments, the meet and the presenter,
     * and silently returns if any is missing.
     */
    private void submitJoin() {
        if (meetArguments != null && meetBinder != null && presenter != null) {
            String domain = meetArguments.getString("domain");
            String sessionCode = meetBinder.getMeetSessionKey();
            String nickName = nameEdit.getText().toString().trim();
            String email = null;
            // An email that fails validation is dropped to null rather than reported, so the join
            // goes ahead without it.
            if (StringUtils.isValidEmail(emailEdit.getText().toString().trim())) {
                email = emailEdit.getText().toString().trim();
            }
            String costumerPassword = null;
            if (meetBinder.isPasswordProtected()) {
                costumerPassword = passwordEdit.getText().toString().trim();
            }
            Log.d(TAG, "joinAnonymousMeet, domain={}, sessionCode={}, email={}", domain, sessionCode, email);
            // Both checks run before deciding, so a tap can flag the password and the name at
            // once.
            if (meetBinder.isPasswordProtected() && TextUtils.isEmpty(costumerPassword)) {
                passwordLayout.setErrorEnabled(true);
                passwordLayout.setError(getResources().getString(R.string.Required_field));
            }
            if (!SdkSession.isLoggedIn() && TextUtils.isEmpty(nickName)) {
                nameLayout.setErrorEnabled(true);
                nameLayout.setError(getResources().getString(R.string.Required_field));
            }
            // Joins only when neither field shows an error, including errors left from an earlier
            // tap or from showPasswordError.
            if (!(passwordLayout.isErrorEnabled() || nameLayout.isErrorEnabled())) {
                // A guest on a multi-domain build needs an SDK session for the meet's domain
                // before joining.
                if (!SdkSession.isLoggedIn() && FeatureFlags.isMultiDomain() && !TextUtils.isEmpty(domain)) {
                    SdkSession.initialize(domain, ClientIdProvider.getClientId());
                }
                // If the interceptor returns true it has taken over the join, and the presenter is
                // not called.
                if (!MeetJoinInterceptor.intercept(meetBinder, getContext(), email, nickName, costumerPassword, sessionCode)) {
                    presenter.requestJoin(email, nickName, costumerPassword, sessionCode);
                }
            }
        }
    }

    @Override
    public void finishJoin() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void showJoinError(int error, String message) {
        String hintInfo;
        // 106: the meet has already ended
        if (error == 106) {
            hintInfo = AppContext.getString(R.string.Meet_ended);
        } else {
            hintInfo = AppContext.getString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again);
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        // Pressing OK finishes the activity, so a failed join ends the whole pre-join screen.
        builder.setMessage(hintInfo)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });
        builder.show();
    }

    @Override
    public void showPasswordError() {
        // The error stays until the password field is edited, and it blocks the next submitJoin
        // until then.
        passwordLayout.setErrorEnabled(true);
        passwordLayout.setError(getResources().getString(R.string.Incorrect_meeting_password));
    }

    @Override
    public void showParticipantLimitError() {
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        // Unlike showJoinError, this dialog only closes and leaves the user on the form.
        builder.setMessage(R.string.you_cannot_join_this_because_it_has_reached_the_maximum_participant_limit_please_contact_the_host_fo)
               .setPositiveButton(R.string.OK, null);
        builder.show();
    }

    @Override
    public void setMeetBinder(UserBinder userBinder) {
        // Replaces the meet read from the arguments. Later joins read the password requirement and
        // session key from this binder, but field visibility set in onViewCreated is not
        // recomputed.
        meetBinder = userBinder;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_join) {
            submitJoin();
        } else if (v.getId() == R.id.btn_login) {
            // Progress shows while the SSO option loads, and each callback below hides it.
            String domain = meetArguments.getString("domain");
            showProgress();
            ssoViewModel.fetchSsoOption(domain, new Callback<SsoOption>() {
                @Override
                public void onCompleted(SsoOption ssoOption) {
                    int loginMode = OnBoardingUtils.getSsoType(ssoOption, true);
                    // 3: go straight to the identity provider's SSO page
                    if (loginMode == 3) {
                        Uri meetingUri = MeetingLinkUtils.getMeetingUri(meetArguments);
                        Uri ssoLoginUri = buildSsoLoginUri(domain, ssoViewModel.getOrgId(), ssoOption.getNormalServiceId(), meetingUri);
                        openSsoUri(getContext(), ssoLoginUri);
                    } else {
                        // Other modes pass the domain and a copy of the meet on, so the meet can
                        // be restored after login.
                        Bundle bundle = new Bundle();
                        bundle.putString("domain", domain);
                        if (meetBinder != null) {
                            UserBinderVO vo = new UserBinderVO();
                            vo.copyFrom(meetBinder);
                            bundle.putParcelable("meet", Parcels.wrap(vo));
                        }
                        launchSso(getContext(), domain, bundle, ssoOption, ssoViewModel.getOrgId());
                    }
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // When the SSO option cannot be fetched, login still proceeds through
                    // launchSso, with a null option and a null org id.
                    Bundle bundle = new Bundle();
                    bundle.putString("domain", domain);
                    if (meetBinder != null) {
                        UserBinderVO vo = new UserBinderVO();
                        vo.copyFrom(meetBinder);
                        bundle.putParcelable("meet", Parcels.wrap(vo));
                    }
                    launchSso(getContext(), domain, bundle, null, null);
                    hideProgress();
                }
            });
        }
    }
}

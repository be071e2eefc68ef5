package com.belrazo.mepwl.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.belrazo.binder.model.entity.GroupMember;
import com.belrazo.binder.model.entity.SsoOption;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.login.LoginFragment;
import com.belrazo.mepwl.login.LoginHostActivity;

/**
 * The logged-out start: the host of the login page. Its factory methods carry what the login
 * should be prefilled with (portal domain, email, org, invited member, link) as extras.
 */
public class OnBoardingActivity extends LoginHostActivity {
    public static final String EXTRA_FROM_LOGOUT = "from_logout";
    public static final String EXTRA_DOMAIN = "domain";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ORG_ID = "org_id";
    public static final String EXTRA_GROUP_ID = "group_id";
    public static final String EXTRA_MEMBER_ID = "member_id";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_FIRST_NAME = "first_name";
    public static final String EXTRA_LAST_NAME = "last_name";
    public static final String EXTRA_FROM_LINK = "from_link";
    public static final String EXTRA_PHONE = "phone";
    public static final String EXTRA_SSO_OPTION = "sso_option";
    public static final String EXTRA_SHOW_INPUT_DOMAIN_PAGE = "show_input_domain_page";

    private static Intent newIntent(Context context) {
        Intent intent = new Intent(context, OnBoardingActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** After a logout the task is cleared, so Back does not return to the logged-in screens. */
    public static Intent createIntent(Context context, boolean isFromLogout) {
        Intent intent = newIntent(context);
        if (isFromLogout) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.putExtra(EXTRA_FROM_LOGOUT, isFromLogout);
        return intent;
    }

    /** A moxo://…?action=login link. */
    public static Intent createIntent(Context context, Uri uri) {
        Intent intent = newIntent(context);
        intent.setData(uri);
        intent.putExtra(EXTRA_DOMAIN, uri.getHost());
        return intent;
    }

    public static Intent createIntent(Context context, String domain, String email, String orgId, boolean fromLink) {
        return createIntentWithParams(context, domain, email, orgId, fromLink);
    }

    public static Intent createIntentWithParams(Context context, String domain, String email, String orgId, boolean fromLink) {
        Intent intent = newIntent(context);
        intent.putExtra(EXTRA_DOMAIN, domain);
        intent.putExtra(EXTRA_EMAIL, email);
        intent.putExtra(EXTRA_ORG_ID, orgId);
        intent.putExtra(EXTRA_FROM_LINK, fromLink);
        return intent;
    }

    /** Sign-up on a portal, with the token of the card or QR code that invited the user. */
    public static Intent createDomainIntent(Context context, String domain, String token, boolean fromLink) {
        Intent intent = createIntentWithParams(context, domain, null, null, fromLink);
        intent.putExtra(EXTRA_TOKEN, token);
        return intent;
    }

    /** A portal's invitation link for a new user, with the names it carries. */
    public static Intent createNewUserIntent(Context context, String domain, String firstName, String lastName, boolean fromLink) {
        Intent intent = createIntentWithParams(context, domain, null, null, fromLink);
        intent.putExtra(EXTRA_FIRST_NAME, firstName);
        intent.putExtra(EXTRA_LAST_NAME, lastName);
        return intent;
    }

    /** A business-card or group-join link opened while logged out. */
    public static Intent createOnBoardingIntent(Context context, String domain, String token, GroupMember member, boolean fromLink) {
        Intent intent = createIntentWithParams(context, domain, null, null, fromLink);
        intent.putExtra(EXTRA_TOKEN, token);
        if (member != null) {
            intent.putExtra(EXTRA_GROUP_ID, member.getObjectId());
            intent.putExtra(EXTRA_MEMBER_ID, member.getId());
        }
        return intent;
    }

    public static Intent createIntentWithUser(Context context, String domain, String groupId, GroupMember member, String token) {
        Intent intent = createOnBoardingIntent(context, domain, token, member, true);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        return intent;
    }

    /** Carries a shared file or text (ACTION_SEND) on to the login, to be sent after it. */
    public static Intent createIntentFromIntent(Context context, Intent source) {
        Intent intent = newIntent(context);
        intent.putExtra("next_task_intent", source);
        return intent;
    }

    /**
     * The login page for a portal, prefilled with an email or phone number, the portal's SSO
     * option and org; clearTop starts it afresh over the screens below it, showInputDomainPage
     * opens it on the portal URL.
     */
    public static Intent createIntent(Context context, String domain, String email, String phone, boolean clearTop,
                                      boolean fromLink, SsoOption ssoOption, String orgId, boolean showInputDomainPage) {
        Intent intent = createIntentWithParams(context, domain, email, orgId, fromLink);
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        intent.putExtra(EXTRA_PHONE, phone);
        intent.putExtra(EXTRA_SSO_OPTION, ssoOption);
        intent.putExtra(EXTRA_SHOW_INPUT_DOMAIN_PAGE, showInputDomainPage);
        return intent;
    }

    /** What this page was opened with, handed on to the screens after the login. */
    public Bundle getLaunchOptions() {
        Bundle extras = getIntent().getExtras();
        return extras == null ? new Bundle() : extras;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wl_activity_onboarding);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            LoginFragment login = LoginFragment.newInstance(intent.getStringExtra(EXTRA_DOMAIN),
                    intent.getStringExtra(EXTRA_EMAIL), intent.getStringExtra(EXTRA_PHONE),
                    intent.getBundleExtra("app_link"), intent.getParcelableExtra("next_task_intent"),
                    intent.getBundleExtra("meeting_link_bundle"), intent.getParcelableExtra(EXTRA_SSO_OPTION),
                    intent.getStringExtra(EXTRA_ORG_ID), intent.getBooleanExtra(EXTRA_SHOW_INPUT_DOMAIN_PAGE, false));
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, login, LoginFragment.TAG).commit();
        }
    }
}

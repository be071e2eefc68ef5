package com.belrazo.mepwl.login;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.belrazo.binder.common.base.BaseActivity;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.util.PrefsUtils;
import com.belrazo.mepwl.R;

import java.util.UUID;

/**
 * An activity that shows the login page in its fragment_container: the page takes Back first (a
 * step back inside it), and the single sign-on it starts opens the identity provider's page, whose
 * return link brings the sign-in back to it.
 */
public abstract class LoginHostActivity extends AppCompatActivity implements UriListener {

    private static final String KEY_SSO_STATE = "key_sso_state";

    /** A single sign-on's return link with a new random state, remembered with its portal: only a return link that brings it back signs in. */
    public static String withSsoState(String target) {
        String state = UUID.randomUUID().toString();
        PrefsUtils.put(AppContext.getContext(), KEY_SSO_STATE, Uri.parse(target).getHost() + "/" + state);
        return target + "&state=" + state;
    }

    @Override
    public void onBackPressed() {
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (!(page instanceof BaseActivity.BackPressHandler) || !((BaseActivity.BackPressHandler) page).handleBackPressed()) {
            super.onBackPressed();
        }
    }

    /** The identity provider's return link (moxo://<portal>?action=login) of a sign-on this app started carries the user and a token: the login goes on with them, and opens the link it started from. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Uri link = getIntent().getData();
        if (savedInstanceState == null && link != null && link.getQueryParameter("access_token") != null
                && (link.getHost() + "/" + link.getQueryParameter("state")).equals(PrefsUtils.get(this, KEY_SSO_STATE, ""))) {
            // the link the sign-in started from (a meet's), to be opened after it
            Bundle meetingLink = null;
            if (link.getQueryParameter("url") != null) {
                meetingLink = new Bundle();
                meetingLink.putParcelable("arg_uri", Uri.parse(link.getQueryParameter("url")));
            }
            ((LoginFragment) getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG)).openNextStep(
                    link.getQueryParameter("email"), link.getHost(), link.getQueryParameter("access_token"), meetingLink);
        }
    }

    @Override
    public void onUriReceived(Uri uri) {
        SSOWebActivity.Companion.start(this, uri);
    }
}

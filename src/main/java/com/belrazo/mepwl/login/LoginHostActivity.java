package com.belrazo.mepwl.login;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.belrazo.binder.common.base.BaseActivity;
import com.belrazo.mepwl.R;

/**
 * An activity that shows the login page in its fragment_container: the page takes Back first (a
 * step back inside it), and the single sign-on it starts opens the identity provider's page.
 */
public abstract class LoginHostActivity extends AppCompatActivity implements UriListener {

    @Override
    public void onBackPressed() {
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (!(page instanceof BaseActivity.BackPressHandler) || !((BaseActivity.BackPressHandler) page).handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onUriReceived(Uri uri) {
        SSOWebActivity.Companion.start(this, uri);
    }
}

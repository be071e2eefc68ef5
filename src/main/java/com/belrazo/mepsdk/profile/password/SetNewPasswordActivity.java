/*
 * Sets a new password from a change-password link. start packs the portal domain and the link's
 * token as extras. onCreate loads that portal's password rule into the password widget. Save, once
 * the widget's local check passes, calls resetPasswordWithToken with the domain, the token and the
 * new password. Success shows a toast and closes; 422 shows the rule error under the field; any
 * other error shows a generic toast.
 */
package com.belrazo.mepsdk.profile.password;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.MXPasswordView;
import com.belrazo.sdk.common.impl.InteractorFactory;

/**
 * Sets a new password for the account that a change-password link's token names, on the link's
 * portal; it must meet the portal's password rule, told under the field.
 */
public class SetNewPasswordActivity extends AppCompatActivity {
    private static final String EXTRA_DOMAIN = "domain";
    private static final String EXTRA_TOKEN = "token";

    /**
     * Both values travel as intent extras; a missing one reads back as null in onCreate.
     */
    public static void start(Context context, String domain, String token) {
        context.startActivity(new Intent(context, SetNewPasswordActivity.class)
                .putExtra(EXTRA_DOMAIN, domain).putExtra(EXTRA_TOKEN, token));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mep_activity_set_new_password);
        setTitle(R.string.mep_Change_Password);
        final MXPasswordView password = findViewById(R.id.set_new_password);
        password.setHintText(getString(R.string.mep_New_Password));
        // Read once and captured by the save lambda, so the rule and the reset use the same
        // domain.
        String domain = getIntent().getStringExtra(EXTRA_DOMAIN);
        password.loadPasswordRule(domain); // the portal's rule, told under the field
        findViewById(R.id.set_new_password_save).setOnClickListener(v -> {
            // A failed local check stops here and nothing is sent.
            if (!password.checkPassword()) {
                return;
            }
            InteractorFactory.getInstance().makeLoginInteractor().resetPasswordWithToken(domain,
                    getIntent().getStringExtra(EXTRA_TOKEN), password.getPassword(), new Callback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            FragmentLauncher.showToast(SetNewPasswordActivity.this, R.string.mep_Password_Changed);
                            finish();
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            if (errorCode == 422) password.setErrorVisible(true); // the new one breaks the rule
                            else FragmentLauncher.showToast(SetNewPasswordActivity.this, R.string.Something_went_wrong);
                        }
                    });
        });
    }
}

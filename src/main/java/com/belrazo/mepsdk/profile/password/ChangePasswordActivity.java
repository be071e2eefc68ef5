/*
 * Changes the signed-in user's password. The new-password widget loads the password rule and
 * checks the entry locally first. Only after that check passes is a CHANGE_PASSWORD request built,
 * carrying the old and new passwords and a fresh random request id. The response's result picks
 * the outcome: success shows a toast and closes, 401 reports a wrong current password, 422 shows
 * the rule error under the field, and anything else shows a generic toast. Each user interaction
 * is also reported through BaseActivity.userActive.
 */
package com.belrazo.mepsdk.profile.password;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.MXPasswordView;

import java.util.UUID;

/**
 * Changes the signed-in user's password: the current one, then the new one, which must meet the
 * portal's password rule (told under the field, as on sign-up).
 */
public class ChangePasswordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mep_activity_change_password);
        ((Toolbar) findViewById(R.id.change_password_toolbar)).setNavigationOnClickListener(v -> finish());
        final EditText current = findViewById(R.id.change_password_current);
        final MXPasswordView next = findViewById(R.id.change_password_new);
        next.setHintText(getString(R.string.mep_New_Password));
        // No domain is passed here, unlike SetNewPasswordActivity, which passes the domain from
        // its link.
        next.loadPasswordRule(null); // the portal's rule, told under the field
        findViewById(R.id.change_password_save).setOnClickListener(v -> {
            // A failed local check stops here and nothing is sent.
            if (!next.checkPassword()) {
                return;
            }
            JsonRequest req = new JsonRequest("CHANGE_PASSWORD");
            // A new UUID on every tap, so two taps send two requests with different ids.
            req.setRequestId(UUID.randomUUID().toString());
            // The current password is sent exactly as typed, without trimming, so leading or
            // trailing spaces count.
            req.addDataItem("old_password", current.getText().toString());
            req.addDataItem("new_password", next.getPassword());
            // The response is returned by the call itself and checked at once, without a callback.
            JsonResponse response = SdkFactory.getClient().sendRequest(req, null);
            if (response.isSuccess()) {
                FragmentLauncher.showToast(this, R.string.mep_Password_Changed);
                finish();
            } else if (response.getErrorCode() == 401) { // the current password is wrong
                FragmentLauncher.showToast(this, R.string.mep_Incorrect_Current_Password);
            } else if (response.getErrorCode() == 422) { // the new one breaks the rule
                // No toast: the field's own error line shows the rule.
                next.setErrorVisible(true);
            } else {
                FragmentLauncher.showToast(this, R.string.Something_went_wrong);
            }
        });
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch or key press on this screen is reported as user activity.
        com.belrazo.binder.common.base.BaseActivity.userActive(this);
    }
}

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

import java.util.UUID;

/**
 * Changes the signed-in user's password: the current one, then the new one.
 */
public class ChangePasswordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mep_activity_change_password);
        ((Toolbar) findViewById(R.id.change_password_toolbar)).setNavigationOnClickListener(v -> finish());
        final EditText current = findViewById(R.id.change_password_current);
        final EditText next = findViewById(R.id.change_password_new);
        findViewById(R.id.change_password_save).setOnClickListener(v -> {
            JsonRequest req = new JsonRequest("CHANGE_PASSWORD");
            req.setRequestId(UUID.randomUUID().toString());
            req.addDataItem("old_password", current.getText().toString());
            req.addDataItem("new_password", next.getText().toString());
            JsonResponse response = SdkFactory.getClient().sendRequest(req, null);
            if (response.isSuccess()) {
                FragmentLauncher.showToast(this, R.string.mep_Password_Changed);
                finish();
            } else {
                FragmentLauncher.showToast(this, response.getErrorMessage());
            }
        });
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        com.belrazo.binder.common.base.BaseActivity.userActive(this);
    }
}

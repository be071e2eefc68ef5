/*
 * Builds the form from its layout, checks that the email address and the message are filled in,
 * and sends the four values through the login interactor's contactUs call. The domain travels in
 * the "domain" intent extra that newIntent sets and is read back only when sending. Success closes
 * the page; on failure the server's message is shown in the error label.
 */
package com.belrazo.mepwl.contactus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.common.base.BaseActivity;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.mepwl.R;
import com.belrazo.sdk.common.impl.InteractorFactory;

/**
 * Sends a message to the support of a portal (its domain, or the current one when none is
 * given) for a user who cannot sign in: the user's email address, name and message. It closes
 * once the message is sent and shows the server's error otherwise.
 */
public class ContactUsActivity extends BaseActivity {
    private EditText emailEdit;
    private EditText nameEdit;
    private EditText messageEdit;
    private TextView errorText;

    /**
     * The domain may be null; it is stored as given and passed on unchanged to contactUs.
     */
    public static Intent newIntent(Context context, String domain) {
        Intent intent = new Intent(context, ContactUsActivity.class);
        intent.putExtra("domain", domain);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wl_activity_contact_us);
        Toolbar toolbar = findViewById(R.id.toolbar_contact_us);
        toolbar.setNavigationIcon(R.drawable.mep_btn_back);
        // The back arrow just closes the page and discards whatever was typed.
        toolbar.setNavigationOnClickListener(v -> finish());
        emailEdit = findViewById(R.id.et_contact_us_email);
        nameEdit = findViewById(R.id.et_contact_us_name);
        messageEdit = findViewById(R.id.et_contact_us_message);
        errorText = findViewById(R.id.tv_contact_us_error);
        findViewById(R.id.btn_contact_us_send).setOnClickListener(v -> send());
    }

    private void send() {
        String email = emailEdit.getText().toString().trim();
        String message = messageEdit.getText().toString().trim();
        // The name is optional and only email and message are required; trimming makes
        // whitespace-only input count as empty, and no check of the address format is made here.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(message)) {
            // The same label shows this local check and server errors, so whichever came last is
            // visible.
            errorText.setText(R.string.Required_field);
            return;
        }
        InteractorFactory.getInstance().makeLoginInteractor().contactUs(getIntent().getStringExtra("domain"), email,
                nameEdit.getText().toString().trim(), message, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        // The page closes only on success, so a failed send keeps the typed text
                        // for another try.
                        finish();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        errorText.setText(errorMsg);
                    }
                });
    }
}

/*
 * Collects one contact address for an invite. The two intent factories choose e-mail or phone mode
 * through a boolean extra, and the input type follows that mode. The Add button returns the
 * trimmed text as the result only when it passes that mode's check; invalid text leaves the screen
 * open and reports nothing.
 */
package com.belrazo.mepsdk.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Patterns;
import android.widget.EditText;

import com.belrazo.mepsdk.R;

/**
 * Asks for the email address (or phone number) of someone to invite and returns it under
 * "email" (or "phone"); the Add button stays without effect until the text is a valid one.
 */
public class InviteViaEmailActivity extends AppCompatActivity {
    private static final String EXTRA_PHONE = "invite_by_phone";

    public static Intent newEmailIntent(Context context) {
        return new Intent(context, InviteViaEmailActivity.class);
    }

    public static Intent newPhoneIntent(Context context) {
        return new Intent(context, InviteViaEmailActivity.class).putExtra(EXTRA_PHONE, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mep_activity_invite_via_email);
        final boolean phone = getIntent().getBooleanExtra(EXTRA_PHONE, false);
        final EditText address = (EditText) findViewById(R.id.et_invite_address);
        address.setInputType(phone ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        findViewById(R.id.btn_invite_done).setOnClickListener(v -> {
            String text = address.getText().toString().trim();
            // A phone number is an optional leading plus followed by 7 to 15 digits: for example,
            // +1234567890 passes, while 555-0123 fails on the dash. E-mail addresses use Android's
            // EMAIL_ADDRESS pattern.
            boolean valid = phone ? text.matches("\\+?[0-9]{7,15}") : Patterns.EMAIL_ADDRESS.matcher(text).matches();
            if (valid) {
                setResult(RESULT_OK, new Intent().putExtra(phone ? "phone" : "email", text));
                finish();
            }
        });
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Each touch or key press is reported through BaseActivity.userActive, since this screen
        // extends AppCompatActivity rather than BaseActivity.
        com.belrazo.binder.common.base.BaseActivity.userActive(this);
    }
}

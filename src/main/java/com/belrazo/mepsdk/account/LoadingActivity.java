/*
 * Builds an intent that carries the account's domain and starts this screen, which switches the
 * SDK session to that domain with the current client id, opens the main window and finishes within
 * the same onCreate. The spinner is the only content, and it shows only while those steps run.
 */
package com.belrazo.mepsdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;

import com.belrazo.binder.model.entity.AccountEntity;
import com.belrazo.mepsdk.MepClientHelper;
import com.belrazo.mepsdk.SdkSession;

/**
 * Shown after an account is added or logged in again: moves the session to the account's portal,
 * then opens the main screen.
 */
public class LoadingActivity extends AppCompatActivity {
    private static final String EXTRA_DOMAIN = "domain";

    public static void start(Context context, AccountEntity account) {
        Intent intent = new Intent(context, LoadingActivity.class).putExtra(EXTRA_DOMAIN, account.getDomain());
        // Starting an activity from a context that is not an Activity, such as an application or
        // service context, needs FLAG_ACTIVITY_NEW_TASK, or Android refuses the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launch(Context context, AccountEntity account) {
        start(context, account);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        // The session moves to the account's domain first, so the main window opens after the
        // session already points at that portal.
        SdkSession.switchDomain(getIntent().getStringExtra(EXTRA_DOMAIN), SdkSession.getClientId());
        MepClientHelper.showMepWindow(this);
        // Finishing at once removes this screen from the back stack, so Back from the main window
        // does not return to the spinner.
        finish();
    }
}

package com.belrazo.mepwl.splash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belrazo.mepsdk.MepClientHelper;
import com.belrazo.mepsdk.SdkSession;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;

/**
 * The launcher: asks for the privacy-policy consent when it is due, then opens the main screen
 * when an account is logged in, or onboarding (the login) when none is.
 */
public class SplashActivity extends AppCompatActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PrivacyPolicyUtils.INSTANCE.shouldShowPolicies(this)) {
            PrivacyPolicyUtils.INSTANCE.showPrivacyDialog(this);
        } else {
            openNext();
        }
    }

    /** Called once the policy is agreed to (PrivacyPolicyUtils). */
    void openNext() {
        if (SdkSession.isLoggedIn()) {
            MepClientHelper.showMepWindow(this);
        } else {
            startActivity(OnBoardingActivity.createIntent(this, false));
        }
        finish();
    }
}

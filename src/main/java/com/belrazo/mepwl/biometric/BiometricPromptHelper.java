package com.belrazo.mepwl.biometric;

import android.app.Activity;
import android.hardware.biometrics.BiometricPrompt;

/**
 * Biometric enrolment at the end of the two-factor login: the credentials are kept behind the
 * device's biometrics for the login screen's fingerprint button. Without usable biometrics there is
 * nothing to enrol and it succeeds at once; a cancelled or failed check is reported as an error.
 */
public class BiometricPromptHelper {
    public interface Callback {
        void onAuthError(String error, String reason, int authCode);

        void onAuthSuccess();
    }

    private final Activity activity;

    public BiometricPromptHelper(Activity activity) {
        this.activity = activity;
    }

    public void authenticate(String domain, String loginId, String password, int loginType, Callback callback) {
        if (!BiometricLoginHelper.isAvailable(activity)) {
            callback.onAuthSuccess();
            return;
        }
        BiometricLoginHelper.prompt(activity, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                BiometricLoginHelper.keep(activity, domain, loginId, password, loginType);
                callback.onAuthSuccess();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                callback.onAuthError(errString == null ? null : errString.toString(), null, errorCode);
            }
        });
    }
}

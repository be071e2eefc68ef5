package com.belrazo.mepwl.biometric;

import android.app.Activity;
import android.hardware.biometrics.BiometricPrompt;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * Biometric enrolment at the end of the two-factor login: the credentials are kept behind the
 * device's biometrics (encrypted, as BiometricLoginHelper keeps them) for the login screen's
 * fingerprint button. Without usable biometrics there is nothing to enrol and it succeeds at once;
 * a cancelled or failed check, or a key or cipher that fails, is reported as an error.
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
        Cipher cipher;
        try {
            cipher = BiometricLoginHelper.cipher(null);
        } catch (GeneralSecurityException | IOException e) {
            callback.onAuthError(e.getMessage(), null, BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE);
            return;
        }
        BiometricLoginHelper.prompt(activity, cipher, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                try {
                    BiometricLoginHelper.keep(activity, domain, loginId, password, loginType, result.getCryptoObject().getCipher());
                } catch (GeneralSecurityException e) {
                    callback.onAuthError(e.getMessage(), null, BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE);
                    return;
                }
                callback.onAuthSuccess();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                callback.onAuthError(errString == null ? null : errString.toString(), null, errorCode);
            }
        });
    }
}

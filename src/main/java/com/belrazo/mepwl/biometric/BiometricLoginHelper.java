package com.belrazo.mepwl.biometric;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;

/**
 * Biometric sign-in on the login screen. After a password login the credentials of the portal can
 * be kept behind the device's biometrics; the fingerprint button then reads them back and asks
 * the listener to log in with them. On a device without usable biometrics nothing is kept and the
 * login goes on at once.
 */
public class BiometricLoginHelper {
    static final String PREFS = "biometric_login";

    public interface Listener {
        /** Biometrics passed: log in with the kept credentials (type 100 email, 200 token, 300 phone). */
        void onLoginRequested(String user, String secret, int type);

        /** The login is complete, with or without kept credentials. */
        void onLoginSuccess();

        void showError(String errorMessage);
    }

    private final Activity activity;

    public BiometricLoginHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean isAvailable() {
        return isAvailable(activity);
    }

    static boolean isAvailable(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return false;
        }
        BiometricManager manager = context.getSystemService(BiometricManager.class);
        return manager != null && manager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /** Forgets the kept credentials of every portal. */
    public void reset() {
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /** Offers to keep the credentials behind biometrics, then completes the login either way. */
    public void saveCredentials(String domain, String user, String secret, int type, Listener listener) {
        if (!isAvailable()) {
            listener.onLoginSuccess();
            return;
        }
        prompt(activity, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                keep(activity, domain, user, secret, type);
                listener.onLoginSuccess();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                listener.onLoginSuccess();
            }
        });
    }

    /** Reads the portal's kept credentials after a biometric check. */
    public void authenticate(Activity host, String domain, Listener listener) {
        SharedPreferences prefs = host.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String user = prefs.getString(domain + ".user", null);
        if (!isAvailable(host) || user == null) {
            listener.showError(null);
            return;
        }
        prompt(host, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                listener.onLoginRequested(user, prefs.getString(domain + ".secret", null), prefs.getInt(domain + ".type", 100));
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                listener.showError(errString == null ? null : errString.toString());
            }
        });
    }

    static void keep(Context context, String domain, String user, String secret, int type) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(domain + ".user", user)
                .putString(domain + ".secret", secret)
                .putInt(domain + ".type", type)
                .apply();
    }

    static void prompt(Activity host, BiometricPrompt.AuthenticationCallback callback) {
        new BiometricPrompt.Builder(host)
                .setTitle(host.getApplicationInfo().loadLabel(host.getPackageManager()))
                .setNegativeButton(host.getString(android.R.string.cancel), host.getMainExecutor(),
                        (dialog, which) -> callback.onAuthenticationError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, null))
                .build()
                .authenticate(new CancellationSignal(), host.getMainExecutor(), callback);
    }

    /** Whether a biometric login to the portal can be offered: usable biometrics and kept credentials. */
    public boolean isAvailable(String domain) {
        return isAvailable() && activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).contains(domain + ".user");
    }
}

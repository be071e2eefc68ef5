package com.belrazo.mepwl.biometric;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Biometric sign-in on the login screen. After a password login the credentials of the portal can
 * be kept behind the device's biometrics: the secret is kept encrypted under an Android Keystore
 * key that only a biometric check unlocks. The fingerprint button then decrypts it and asks the
 * listener to log in with it. On a device without usable biometrics nothing is kept and the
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
        Cipher cipher;
        try {
            cipher = cipher(null);
        } catch (GeneralSecurityException | IOException e) {
            listener.onLoginSuccess();
            return;
        }
        prompt(activity, cipher, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                try {
                    keep(activity, domain, user, secret, type, result.getCryptoObject().getCipher());
                } catch (GeneralSecurityException e) {
                    // Nothing kept; the login completes as after an authentication error.
                }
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
        String iv = prefs.getString(domain + ".iv", null);
        if (!isAvailable(host) || user == null || iv == null) {
            listener.showError(null);
            return;
        }
        Cipher cipher;
        try {
            cipher = cipher(Base64.decode(iv, Base64.NO_WRAP));
        } catch (GeneralSecurityException | IOException e) {
            listener.showError(e.getMessage());
            return;
        }
        prompt(host, cipher, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                String secret;
                try {
                    secret = new String(result.getCryptoObject().getCipher().doFinal(
                            Base64.decode(prefs.getString(domain + ".secret", ""), Base64.NO_WRAP)), StandardCharsets.UTF_8);
                } catch (GeneralSecurityException e) {
                    listener.showError(e.getMessage());
                    return;
                }
                listener.onLoginRequested(user, secret, prefs.getInt(domain + ".type", 100));
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                listener.showError(errString == null ? null : errString.toString());
            }
        });
    }

    /** Keeps the secret encrypted by the cipher that the biometric check unlocked, with its IV. */
    static void keep(Context context, String domain, String user, String secret, int type, Cipher cipher) throws GeneralSecurityException {
        byte[] encrypted = cipher.doFinal(secret.getBytes(StandardCharsets.UTF_8));
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(domain + ".user", user)
                .putString(domain + ".secret", Base64.encodeToString(encrypted, Base64.NO_WRAP))
                .putString(domain + ".iv", Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP))
                .putInt(domain + ".type", type)
                .apply();
    }

    /**
     * An AES/GCM cipher under the Keystore key, usable only after a biometric check: to encrypt when
     * iv is null (the key is made when there is none, or when a change of the enrolled biometrics
     * invalidated it), else to decrypt with iv.
     */
    static Cipher cipher(byte[] iv) throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        Key key = keyStore.getKey(PREFS, null);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        if (iv != null) {
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, iv));
            return cipher;
        }
        if (key != null) {
            try {
                cipher.init(Cipher.ENCRYPT_MODE, key);
                return cipher;
            } catch (KeyPermanentlyInvalidatedException e) {
                // biometrics enrolled since: a new key below
            }
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder(PREFS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setUserAuthenticationRequired(true)
                .build());
        cipher.init(Cipher.ENCRYPT_MODE, generator.generateKey());
        return cipher;
    }

    static void prompt(Activity host, Cipher cipher, BiometricPrompt.AuthenticationCallback callback) {
        new BiometricPrompt.Builder(host)
                .setTitle(host.getApplicationInfo().loadLabel(host.getPackageManager()))
                .setNegativeButton(host.getString(android.R.string.cancel), host.getMainExecutor(),
                        (dialog, which) -> callback.onAuthenticationError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, null))
                .build()
                .authenticate(new BiometricPrompt.CryptoObject(cipher), new CancellationSignal(), host.getMainExecutor(), callback);
    }

    /** Whether a biometric login to the portal can be offered: usable biometrics and kept credentials. */
    public boolean isAvailable(String domain) {
        return isAvailable() && activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).contains(domain + ".user");
    }
}

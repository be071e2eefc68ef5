package com.belrazo.binder.common.account;

/**
 * The app's push provider for the accounts on this device: the push token and its registration.
 */
public interface AccountListener extends AccountStateListener {
    void onNewToken(String token);

    void setRegistrationId(String registrationId);

    void onPolicyAgreed();
}

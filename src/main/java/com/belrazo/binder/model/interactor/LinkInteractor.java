/*
 * Declares linking an account from company, credential, account and device values, reported
 * through a callback, plus cleanup.
 */
package com.belrazo.binder.model.interactor;

public interface LinkInteractor 
{
    void linkAccount(String companyId, String username, String password, String accountId, String accessToken, String deviceId, Callback<Void> listener);
    void cleanup();
}

package com.belrazo.mepwl.login;

import com.belrazo.binder.common.base.Presenter;
import com.belrazo.mepsdk.account.AccountManager;

/**
 * This interface defines methods provided by a presenter that manages the login screen.
 */
public interface LoginPresenter extends Presenter<LoginView, String> {

    /**
     * If a domain has been checked, whether phone sign in is preferred
     * @return boolean
     */
    boolean isPhoneSignUpPrimary();

    /**
     * Get if a domain support Phone Number sign in.
     */
    boolean isPhoneNumberSignUpEnabled();

    /**
     * Checks the given domain and then fetches its portal.
     * {@link LoginView#onDomainChecked()} is invoked once the portal has been fetched.
     * @param baseDomain - base domain of user's portal
     */
    void checkDomain(String baseDomain);

    /**
     * Invoke login with baseDomain and email
     * @param baseDomain
     * @param user
     * @param token
     * @param pin
     * @param resetPassword
     */
    void login(String baseDomain, String user, String userId, String token, String pin, boolean resetPassword);

    /**
     * Invoke login with baseDomain and email
     * @param baseDomain
     * @param email
     * @param code
     * @param resetPassword
     */
    void loginWithEmail(String baseDomain, String email, String code, boolean resetPassword);

    /**
     * Invoke login with baseDomain and email
     * @param baseDomain
     * @param phoneNumber
     * @param userId
     * @param token
     * @param scope
     */
    void loginWithPhoneNumber(String baseDomain, String phoneNumber, String userId, String token, String scope);

    /**
     * Invoke login with baseDomain and credential
     *
     * @param user1
     * @param credential
     * @param pin
     */
    void loginWithCredentials(final String baseDomain, final String user1, final String user2, final String user3, final String credential, final String user4, final String pin, boolean isPhoneLogin);

    /**
     * Logout given account.
     *
     * @param accountId Account entity ID
     */
    void logout(String accountId, AccountManager.LogoutCallback callback);

    /**
     * to get customized page url for the portal
     * @param baseDomain domain
     *
     */
    void resolvePortalUrl(final String baseDomain);

    /**
     * to get portal information
     * @param baseDomain domain
     */
    void fetchPortal(String baseDomain);
}

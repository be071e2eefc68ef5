package com.belrazo.mepsdk.account;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.AccountEntity;
import com.belrazo.binder.model.interactor.AccountInteractor;
import com.belrazo.binder.model.interactor.AccountListInteractor;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.util.PrefsUtils;

/**
 * The accounts that this device keeps, one per base domain (multi-account mode): finding and
 * removing one, and each domain's last-active time, against which its session times out.
 */
public class AccountHelper {
    private static final AccountHelper INSTANCE = new AccountHelper();

    private final AccountInteractor interactor = new AccountListInteractor();

    public static AccountHelper getInstance() {
        return INSTANCE;
    }

    /** Hands the account of the base domain to the callback, or null when there is none. */
    public void findAccount(String domain, Callback<AccountEntity> callback) {
        callback.onCompleted(accountOf(domain));
    }

    /** Removes the account from the device; callback may be null. */
    public void removeAccount(AccountEntity account, Callback<Void> callback) {
        interactor.deleteAccount(account, callback);
    }

    public static void setLastActiveTime(String domain, long timestamp) {
        PrefsUtils.put(AppContext.getContext(), lastActiveKey(domain), timestamp);
    }

    public static long getLastActiveTime(String domain) {
        return (Long) PrefsUtils.get(AppContext.getContext(), lastActiveKey(domain), 0L);
    }

    /**
     * Whether the session of the domain's account has timed out: its org's timeout (in seconds)
     * has passed since the last-active time. No recorded time (0), no account or no timeout never
     * times out.
     */
    public static boolean isSessionTimeout(String domain) {
        long lastActive = getLastActiveTime(domain);
        if (lastActive == 0L) {
            return false;
        }
        AccountEntity account = INSTANCE.accountOf(domain);
        long timeoutSeconds = account == null ? 0 : account.getSessionTimeout();
        return timeoutSeconds > 0 && System.currentTimeMillis() - lastActive >= timeoutSeconds * 1000L;
    }

    private AccountEntity accountOf(String domain) {
        for (AccountEntity account : interactor.listAccounts()) {
            if (TextUtils.equals(domain, account.getDomain())) {
                return account;
            }
        }
        return null;
    }

    private static String lastActiveKey(String domain) {
        return "last_active_timestamp_" + domain;
    }

    /** Whether the domain is one that an account on the device is on. */
    public static boolean isValidDomain(String domain) {
        return !TextUtils.isEmpty(domain) && INSTANCE.accountOf(domain) != null;
    }
}

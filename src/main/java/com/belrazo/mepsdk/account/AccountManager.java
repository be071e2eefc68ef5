package com.belrazo.mepsdk.account;

import com.belrazo.mepsdk.R;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import android.content.DialogInterface;
import android.app.Activity;
import android.text.TextUtils;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.binder.model.entity.AccountEntity;
import com.belrazo.binder.model.interactor.AccountInteractor;
import com.belrazo.binder.model.interactor.AccountListInteractor;
import com.belrazo.binder.model.interactor.Callback;

import java.util.UUID;
import java.util.ArrayList;
import java.util.List;

/**
 * The accounts kept on this device (one per portal domain): finding them, signing one out or
 * removing it, and each domain's last-active time against which its session times out.
 */
public class AccountManager {
    /** Clears the notifications that a domain's account left. */
    public interface NotificationClearer {
        void clear(String domain);
    }

    /** Outcome of signing an account out: the next signed-in account, if any, takes over. */
    public interface LogoutCallback {
        void onLoggedOut(AccountEntity account);

        void onSwitched(AccountEntity oldAccount, AccountEntity newAccount);

        void onError(int errorCode, String errorMsg);

        /** The logout was called off. */
        default void onCancelled(AccountEntity account) {
        }
    }

    public interface LogoutListener {
        void onError(int errorCode, String message);

        void onAccountSwitched(AccountEntity oldAccount, AccountEntity newAccount);

        default void onLoggedOut(AccountEntity oldAccount) {
        }

        default void onAccountRemoved(AccountEntity oldAccount) {
        }
    }

    private static final AccountManager INSTANCE = new AccountManager();

    /** The session expiry interval that the app sets; 0 when unset. */
    public static long expiredInterval = 0L;

    private final AccountInteractor interactor = new AccountListInteractor();
    private final List<AccountEntity> accounts = new ArrayList<>();
    private NotificationClearer notificationClearer;
    private AccountEntity lastAccount;
    private boolean unsolicitedLogout;
    private boolean autoSwitch = true;

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /** Reads the device's accounts again from the SDK. */
    public void refresh() {
        List<AccountEntity> list = interactor.listAccounts();
        synchronized (accounts) {
            accounts.clear();
            accounts.addAll(list);
        }
    }

    public List<AccountEntity> getAccounts() {
        refresh();
        synchronized (accounts) {
            return new ArrayList<>(accounts);
        }
    }

    public AccountEntity getAccountByDomain(String domain) {
        for (AccountEntity account : getAccounts()) {
            if (TextUtils.equals(domain, account.getDomain())) {
                return account;
            }
        }
        return null;
    }

    public AccountEntity findAccountByDomain(String domain) {
        return getAccountByDomain(domain);
    }

    public AccountEntity getAccount(String domain) {
        return getAccountByDomain(domain);
    }

    /** The account of the id, user id or domain. */
    public AccountEntity findAccount(String id) {
        for (AccountEntity account : getAccounts()) {
            if (TextUtils.equals(id, account.getObjectId()) || TextUtils.equals(id, account.getUserId())
                    || TextUtils.equals(id, account.getDomain())) {
                return account;
            }
        }
        return null;
    }

    /** Reads the status of the domain's account from the SDK; the callback gets null without one. */
    public void queryAccountStatus(String domain, Callback<AccountEntity> callback) {
        AccountEntity account = getAccountByDomain(domain);
        if (account == null) {
            callback.onCompleted(null);
            return;
        }
        account.queryStatus(new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                callback.onCompleted(account);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    /** The first signed-in account on the device, or null. */
    public void loadFirstAccount(Callback<AccountEntity> callback) {
        for (AccountEntity account : getAccounts()) {
            if (account.getStatus() == AccountEntity.LoginStatus.LOGGED_IN) {
                callback.onCompleted(account);
                return;
            }
        }
        callback.onCompleted(null);
    }

    public void removeAccount(AccountEntity account, Callback<Void> callback) {
        clearNotifications(account);
        AccountHelper.getInstance().removeAccount(account, callback);
    }

    /** Signs the account out, keeping it on the device; the device token stays registered. */
    public void clearAccountSession(AccountEntity account, Callback<Void> callback) {
        logoutAccount(account, true, callback);
    }

    /** Signs the account out and stops its notifications. */
    public void unlinkAccount(AccountEntity account, Callback<Void> callback) {
        logoutAccount(account, false, callback);
    }

    public void logoutAccount(Activity activity, AccountEntity account) {
        logoutAccount(account, false, null);
    }

    private void logoutAccount(AccountEntity account, boolean keepDeviceToken, Callback<Void> callback) {
        boolean current = isCurrent(account);
        interactor.logoutAccount(account, keepDeviceToken, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (current) {
                    // The app asked for this sign-out itself; the server did not end the session.
                    lastAccount = account;
                    unsolicitedLogout = true;
                }
                setLastActiveTime(account.getDomain(), 0);
                clearNotifications(account);
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /** Signs the account out; when it was the current one, the next signed-in account takes over. */
    public void logout(AccountEntity account, LogoutCallback callback) {
        boolean current = isCurrent(account);
        logoutAccount(account, false, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                AccountEntity next = current && autoSwitch ? nextSignedIn(account) : null;
                if (next != null && callback != null) {
                    handOver(account, next, callback);
                } else if (callback != null) {
                    callback.onLoggedOut(account);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /** As the other form: the next signed-in account takes over, and the listener hears of it. */
    public void logout(AccountEntity account, LogoutListener listener) {
        logout(account, new LogoutCallback() {
            @Override
            public void onLoggedOut(AccountEntity oldAccount) {
                listener.onLoggedOut(oldAccount);
            }

            @Override
            public void onSwitched(AccountEntity oldAccount, AccountEntity newAccount) {
                listener.onAccountSwitched(oldAccount, newAccount);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                listener.onError(errorCode, errorMsg);
            }
        });
    }

    /** The session moves to the next signed-in account (as switching to it does), then the callback hears of it. */
    private void handOver(AccountEntity from, AccountEntity next, LogoutCallback callback) {
        switchToAccount(next, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                callback.onSwitched(from, next);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    private AccountEntity nextSignedIn(AccountEntity except) {
        for (AccountEntity account : getAccounts()) {
            if (!account.equals(except) && account.getStatus() == AccountEntity.LoginStatus.LOGGED_IN) {
                return account;
            }
        }
        return null;
    }

    private boolean isCurrent(AccountEntity account) {
        String userId = SdkFactory.getClient().getUserObjectId();
        return !TextUtils.isEmpty(userId) && TextUtils.equals(userId, account.getUserId());
    }

    private void clearNotifications(AccountEntity account) {
        if (notificationClearer != null && account != null) {
            notificationClearer.clear(account.getDomain());
        }
    }

    public void setNotificationClearer(NotificationClearer clearer) {
        this.notificationClearer = clearer;
    }

    /** The account that was current when the session last ended (the account left), or null. */
    public AccountEntity getLastAccount() {
        return lastAccount;
    }

    /**
     * Whether the last sign-out was one the app asked for itself (the user's Log Out, an unlink),
     * not one the server asked for because the account can no longer be used.
     */
    public boolean isUnsolicitedLogout() {
        return unsolicitedLogout;
    }

    public void setAutoSwitch(boolean autoSwitch) {
        this.autoSwitch = autoSwitch;
    }

    /** Whether the domain's account is the signed-in one. */
    public static boolean isActiveDomain(String domain) {
        AccountEntity account = INSTANCE.getAccountByDomain(domain);
        return account != null && INSTANCE.isCurrent(account);
    }

    /** A session started on the domain counts as active from now. */
    public static void initBaseDomain(String domain) {
        if (!TextUtils.isEmpty(domain)) {
            setLastActiveTime(domain, System.currentTimeMillis());
        }
    }

    public static void setLastActiveTime(String domain, long timestamp) {
        AccountHelper.setLastActiveTime(domain, timestamp);
    }

    public static void resetLastActiveTime(String domain) {
        setLastActiveTime(domain, 0L);
    }

    public static long getLastActiveTime(AccountEntity account) {
        return AccountHelper.getLastActiveTime(account.getDomain());
    }

    public static boolean isSessionTimedOut(AccountEntity account) {
        return AccountHelper.isSessionTimeout(account.getDomain());
    }

    /**
     * Offers what can be done with an account that can no longer be used: write to its support,
     * dismiss it, or log in again. The dismiss listener hears when the dialog closes.
     */
    public void showAccountActionDialog(Activity activity, AccountEntity account,
                                        DialogInterface.OnClickListener contactUsAction,
                                        DialogInterface.OnClickListener dismissAction,
                                        DialogInterface.OnClickListener loginAction,
                                        DialogInterface.OnDismissListener onDismiss) {
        new AlertDialogBuilder(activity)
                .setTitle(AppContext.getString(R.string.Brand_name_Session_expired, account.getBrandName()))
                .setMessage(R.string.To_continue_please_log_in_again)
                .setPositiveButton(R.string.Log_In, loginAction)
                .setNegativeButton(R.string.Dismiss, dismissAction)
                .setNeutralButton(R.string.Contact_Support, contactUsAction)
                .setOnDismissListener(onDismiss)
                .show();
    }

    /** Moving off an account: the next signed-in account took over, or none is left. */
    public interface AccountSwitchListener extends LogoutCallback {
        /** The account to move to needs its login again. */
        void onLoginRequired(AccountEntity account);
    }

    /**
     * Moves off the account: signs it out when it is still signed in; the next signed-in account
     * (the one the SDK hands over to) takes over, or none is left.
     */
    public void switchAccount(AccountEntity from, AccountSwitchListener listener) {
        if (from.getStatus() == AccountEntity.LoginStatus.LOGGED_IN) {
            logout(from, (LogoutCallback) listener);
            return;
        }
        AccountEntity next = nextSignedIn(from);
        if (next != null) {
            handOver(from, next, listener);
        } else {
            listener.onLoggedOut(from);
        }
    }

    /** The first signed-in account; with switchTo, the session moves to its portal. */
    public void loadFirstAccount(final Callback<AccountEntity> callback, final boolean switchTo) {
        loadFirstAccount(new Callback<AccountEntity>() {
            @Override
            public void onCompleted(AccountEntity account) {
                if (account != null && switchTo) {
                    com.belrazo.mepsdk.SdkSession.switchDomain(account.getDomain(), com.belrazo.mepsdk.SdkSession.getClientId());
                }
                callback.onCompleted(account);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    /** The accounts whose portal's subscription lapsed (restricted or locked), as they are found. */
    public interface AccountCallback {
        /** No usable account is left; the first expired one. */
        void onFirstAccountExpired(AccountEntity first, List<AccountEntity> expiredAccounts);

        /** Another account than the current one expired. */
        void onOtherAccountExpired(AccountEntity account, List<AccountEntity> expiredAccounts);

        /** The current account expired; second is the usable account to move to. */
        void onCurrentAccountExpired(AccountEntity current, AccountEntity second, List<AccountEntity> expiredAccounts);

        void onError(int errorCode, String errorMessage);
    }

    private AccountCallback expiredCallback;

    /**
     * Reports the signed-in accounts whose portal's subscription is restricted (200) or locked
     * (300) to the callback, one at a time. With a null callback the last one registered goes on
     * with the given accounts that are still signed in.
     */
    public void registerExpiredCallback(AccountCallback callback, List<AccountEntity> expiredAccounts) {
        if (callback != null) {
            expiredCallback = callback;
        }
        if (expiredCallback == null) {
            return;
        }
        List<AccountEntity> expired = new ArrayList<>();
        List<AccountEntity> usable = new ArrayList<>();
        for (AccountEntity account : getAccounts()) {
            if (account.getStatus() != AccountEntity.LoginStatus.LOGGED_IN) {
                continue;
            }
            boolean lapsed = expiredAccounts != null ? expiredAccounts.contains(account) : isSubscriptionLapsed(account);
            (lapsed ? expired : usable).add(account);
        }
        if (expired.isEmpty()) {
            return;
        }
        AccountEntity current = null;
        for (AccountEntity account : expired) {
            if (isCurrent(account)) {
                current = account;
            }
        }
        if (usable.isEmpty()) {
            expiredCallback.onFirstAccountExpired(expired.get(0), expired);
        } else if (current != null) {
            expiredCallback.onCurrentAccountExpired(current, usable.get(0), expired);
        } else {
            expiredCallback.onOtherAccountExpired(expired.get(0), expired);
        }
    }

    private static boolean isSubscriptionLapsed(AccountEntity account) {
        String status = SdkFactory.getClient().getValue(account.getOrgId(), null, "subscription_status");
        return "200".equals(status) || "300".equals(status);
    }

    /**
     * The account's portal can't be used any more: write to its support, log out of it, or join a
     * meeting (which needs no account). The dismiss listener (may be null) hears when it closes.
     */
    public void showExpiredActionDialog(Activity activity, AccountEntity account,
                                        DialogInterface.OnClickListener emailAction,
                                        DialogInterface.OnClickListener logoutAction,
                                        DialogInterface.OnClickListener joinMeetAction,
                                        DialogInterface.OnDismissListener onDismiss) {
        new AlertDialogBuilder(activity)
                .setTitle(AppContext.getString(R.string.x_Portal_Is_Not_Available, account.getBrandName()))
                .setMessage(R.string.Please_contact_the_administrator_of_your_portal_to_continue)
                .setPositiveButton(R.string.Contact_Support, emailAction)
                .setNegativeButton(R.string.Log_Out, logoutAction)
                .setNeutralButton(R.string.Join_a_Meeting, joinMeetAction)
                .setOnDismissListener(onDismiss)
                .show();
    }

    /** Makes the signed-in account the current one, and the session moves to its portal; one whose session ended answers 408. */
    public void switchToAccount(AccountEntity account, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("SWITCH_ACCOUNT");
        req.setRequestId(UUID.randomUUID().toString());
        req.addParam("account_id", account.getObjectId());
        SdkFactory.getClient().sendRequest(req, (response, requestId) -> {
            if (response.isSuccess()) {
                com.belrazo.mepsdk.SdkSession.switchDomain(account.getDomain(), com.belrazo.mepsdk.SdkSession.getClientId());
                callback.onCompleted(null);
            } else {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        });
    }

    /** Lists the other accounts; the one picked becomes current and the app starts on it. */
    public void showAccountSwitcher(final Activity activity, AccountEntity except) {
        final List<AccountEntity> others = new ArrayList<>();
        for (AccountEntity account : getAccounts()) {
            if (!account.equals(except) && account.getStatus() == AccountEntity.LoginStatus.LOGGED_IN) {
                others.add(account);
            }
        }
        String[] names = new String[others.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = others.get(i).getBrandName() + " (" + others.get(i).getEmail() + ")";
        }
        new AlertDialogBuilder(activity)
                .setTitle(R.string.Switch_Account)
                .setItems(names, (dialog, which) -> switchToAccount(others.get(which), new Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName()));
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        activity.runOnUiThread(() -> new AlertDialogBuilder(activity)
                                .setTitle(R.string.Switch_Account)
                                .setMessage(errorMsg)
                                .setPositiveButton(R.string.Dismiss, null)
                                .show());
                    }
                }))
                .show();
    }
    /** Adds the account that a session token (a sign-up's) signs in to, on the portal. */
    public void addAccount(String domain, String accessToken, final Callback<AccountEntity> callback) {
        AccountEntity.AccountInfo info = new AccountEntity.AccountInfo();
        info.domain = domain;
        info.userId = accessToken;
        interactor.addAccount(info, new Callback<AccountEntity>() {
            @Override
            public void onCompleted(AccountEntity account) {
                refresh();
                callback.onCompleted(account);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }
}

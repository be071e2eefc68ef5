package com.belrazo.mepsdk.account;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.belrazo.binder.model.entity.AccountEntity;
import com.belrazo.binder.model.interactor.AccountListInteractor;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.mepsdk.data.AsyncResource;

/**
 * Adds one more account while others stay stored (the add-account page, and the second factor
 * of a login made from it), then makes it the current one. Each step reports REQUESTING, then
 * COMPLETED or FAILED.
 */
public class AccountViewModel extends ViewModel {
    private final MutableLiveData<AccountResource> addAccountResult = new MutableLiveData<>();
    private final MutableLiveData<AsyncResource<AccountEntity>> switchAccountResult = new MutableLiveData<>();

    public MutableLiveData<AccountResource> getAddAccountResult() {
        return addAccountResult;
    }

    public MutableLiveData<AsyncResource<AccountEntity>> getSwitchAccountResult() {
        return switchAccountResult;
    }

    /**
     * Signs in to the portal with an e-mail address or a phone number and its password; a second
     * factor's code and its type ("email" or "sms") go along when the login asked for one.
     */
    public void login(String domain, String user, String password, boolean isPhoneNumber, String deviceId,
                      boolean rememberDevice, String verificationCode, String verificationCodeType) {
        AccountEntity.AccountInfo info = new AccountEntity.AccountInfo();
        info.domain = domain;
        if (isPhoneNumber) {
            info.phoneNumber = user;
        } else {
            info.email = user;
        }
        info.orgId = password;
        info.brandName = deviceId;
        info.emailVerified = rememberDevice;
        info.statusText = verificationCode;
        info.supportEmail = verificationCodeType;
        add(info, null);
    }

    /** Signs in to the portal with the token that its single sign-on handed back. */
    public void startSso(String domain, String accountName, String token) {
        AccountEntity.AccountInfo info = new AccountEntity.AccountInfo();
        info.domain = domain;
        info.userId = token;
        add(info, accountName);
    }

    private void add(final AccountEntity.AccountInfo info, final String ssoAccountName) {
        addAccountResult.setValue(new AccountResource(AsyncResource.LoadStatus.REQUESTING));
        new AccountListInteractor().addAccount(info, new Callback<AccountEntity>() {
            @Override
            public void onCompleted(AccountEntity account) {
                AccountManager.getInstance().refresh();
                AccountResource result = new AccountResource(account);
                addAccountResult.setValue(ssoAccountName == null ? result : result.setVerification(ssoAccountName, info.userId));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                addAccountResult.setValue(new AccountResource(errorCode, errorMsg, info.domain, info.email, info.phoneNumber, null));
            }
        });
    }

    /** Makes the account the current one. */
    public void switchAccount(final AccountEntity account, boolean clearTask) {
        switchAccountResult.setValue(new AsyncResource<>(AsyncResource.LoadStatus.REQUESTING));
        AccountManager.getInstance().switchToAccount(account, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                switchAccountResult.setValue(new AsyncResource<>(account, AsyncResource.LoadStatus.COMPLETED));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                switchAccountResult.setValue(new AsyncResource<>(AsyncResource.LoadStatus.FAILED, errorCode, errorMsg));
            }
        });
    }

    public void refreshAccount() {
        AccountManager.getInstance().refresh();
    }

    /** Whether an account can be added for the portal: no account signed in to it is stored. */
    public boolean hasAccountFor(String domain) {
        AccountEntity account = AccountManager.getInstance().getAccount(domain);
        return account == null || account.getStatus() != AccountEntity.LoginStatus.LOGGED_IN;
    }

    /** Forgets both results, so that observers that start later see none. */
    public void reset() {
        addAccountResult.setValue(null);
        switchAccountResult.setValue(null);
    }
}

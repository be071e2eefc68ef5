package com.belrazo.mepsdk.account;

import com.belrazo.binder.model.entity.AccountEntity;
import com.belrazo.mepsdk.data.AsyncResource;

/**
 * The result of adding an account: the account, or the error with the login it was for (domain,
 * email or phone number, user id), which a login that asks for a second factor (2087) needs.
 * An account added through single sign-on carries the user's name and the token that signed it
 * in, which the login page keeps for the next (biometric) login.
 */
public class AccountResource extends AsyncResource<AccountEntity> {
    private String domain;
    private String email;
    private String phoneNumber;
    private String userId;
    private String accountName;
    private String verificationCode;

    public AccountResource(LoadStatus state) {
        super(state);
    }

    public AccountResource(AccountEntity account) {
        super(account, LoadStatus.COMPLETED);
    }

    public AccountResource(int code, String message, String domain, String email, String phoneNumber, String userId) {
        super(LoadStatus.FAILED, code, message);
        this.domain = domain;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.userId = userId;
    }

    AccountResource setVerification(String accountName, String verificationCode) {
        this.accountName = accountName;
        this.verificationCode = verificationCode;
        return this;
    }

    public boolean isVerificationRequired() {
        return verificationCode != null;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public String getDomain() {
        return domain;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getUserId() {
        return userId;
    }
}

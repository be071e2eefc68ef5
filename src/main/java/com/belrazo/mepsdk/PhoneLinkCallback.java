/*
 * Mirrors the email flow for phone numbers. After the base-domain account lookup, a LOGGED_OUT
 * stored account is removed and PhoneLinkRetryCallback resumes the link. Any other outcome calls
 * MepClientHelper.linkWithPhoneNumber directly with the captured arguments.
 */
package com.belrazo.mepsdk;

import com.belrazo.binder.model.entity.AccountEntity;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.mepsdk.account.AccountHelper;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

final class PhoneLinkCallback implements Callback<AccountEntity> {

    /**
     * Fields are package-visible because PhoneLinkRetryCallback reads them after the removal
     * completes.
     */
    final String phoneNumber;
    final String clientSecret;
    final String extraInfo;
    final String language;
    final String timezone;
    final String clientId;
    final boolean isNewUser;
    /**
     * Raw ApiCallback passed through untouched. It receives either the login error or the
     * completion after the org subscription.
     */
    final ApiCallback callback;

    PhoneLinkCallback(String phoneNumber, String clientId, String clientSecret,
                      String extraInfo, boolean isNewUser, String language,
                      String timezone, ApiCallback callback) {
        this.phoneNumber = phoneNumber;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.extraInfo = extraInfo;
        this.isNewUser = isNewUser;
        this.language = language;
        this.timezone = timezone;
        this.callback = callback;
    }

    @Override
    public void onCompleted(AccountEntity a) {
        Log.d("MEPClientInternal",
                "linkWithPhoneNumber(), account={}, state={}",
                a, a == null ? null : a.getStatus());
        // A null account, or one in any state other than LOGGED_OUT, skips removal. The stored
        // entry is left as it is and linking starts immediately.
        if (a != null && a.getStatus() == AccountEntity.LoginStatus.LOGGED_OUT) {
            AccountHelper.getInstance().removeAccount(a, new PhoneLinkRetryCallback(this));
        } else {
            MepClientHelper.linkWithPhoneNumber(phoneNumber, clientId, clientSecret, extraInfo,
                    isNewUser, language, timezone, callback);
        }
    }

    /**
     * A failed lookup is treated as no account found: the link goes ahead and reports its
     * result through the caller's callback.
     */
    @Override
    public void onError(int errorCode, String errorMessage) {
        MepClientHelper.linkWithPhoneNumber(phoneNumber, clientId, clientSecret, extraInfo,
                isNewUser, language, timezone, callback);
    }
}

/*
 * Decides how an email link proceeds once the stored account for the base domain has been looked
 * up. A stored account in the LOGGED_OUT state is removed first, and EmailLinkRetryCallback
 * carries the link on afterwards. Any other result, including no account, goes straight to
 * MepClientHelper.linkWithEmail with the captured arguments.
 */
package com.belrazo.mepsdk;

import com.belrazo.binder.model.entity.AccountEntity;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.mepsdk.account.AccountHelper;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

final class EmailLinkCallback implements Callback<AccountEntity> {

    /**
     * Fields keep package access so that EmailLinkRetryCallback can read them back when the
     * account removal finishes.
     */
    final String email;
    final String clientSecret;
    final String extraInfo;
    final String language;
    final String timezone;
    final String clientId;
    final boolean isNewUser;
    final ApiCallback callback;

    EmailLinkCallback(String email, String clientId, String clientSecret,
                      String extraInfo, boolean isNewUser, String language,
                      String timezone, ApiCallback callback) {
        this.email = email;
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
                "linkWithEmail(), account={}, state={}",
                a, a == null ? null : a.getStatus());
        // Only a LOGGED_OUT account is cleared before linking. A null result or any other status
        // links at once and keeps the stored entry.
        if (a != null && a.getStatus() == AccountEntity.LoginStatus.LOGGED_OUT) {
            AccountHelper.getInstance().removeAccount(a, new EmailLinkRetryCallback(this));
        } else {
            MepClientHelper.linkWithEmail(email, clientId, clientSecret, extraInfo,
                    isNewUser, language, timezone, callback);
        }
    }

    /**
     * A failed lookup is treated like no account found: linking proceeds directly.
     */
    @Override
    public void onError(int errorCode, String errorMessage) {
        MepClientHelper.linkWithEmail(email, clientId, clientSecret, extraInfo,
                isNewUser, language, timezone, callback);
    }
}

/*
 * Finishes an email link after a stale account has been removed, replaying the arguments held by
 * its EmailLinkCallback owner.
 */
package com.belrazo.mepsdk;

import com.belrazo.binder.model.interactor.Callback;

class EmailLinkRetryCallback implements Callback<Void> {

    final EmailLinkCallback owner;

    EmailLinkRetryCallback(EmailLinkCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onCompleted(Void aVoid) {
        EmailLinkCallback callback = owner;
        MepClientHelper.linkWithEmail(callback.email, callback.clientId, callback.clientSecret, callback.extraInfo,
                callback.isNewUser, callback.language, callback.timezone, callback.callback);
    }

    /**
     * A failed removal is not reported. The link is attempted anyway, and only its own outcome
     * reaches the caller's callback.
     */
    @Override
    public void onError(int errorCode, String errorMessage) {
        EmailLinkCallback callback = owner;
        MepClientHelper.linkWithEmail(callback.email, callback.clientId, callback.clientSecret, callback.extraInfo,
                callback.isNewUser, callback.language, callback.timezone, callback.callback);
    }
}

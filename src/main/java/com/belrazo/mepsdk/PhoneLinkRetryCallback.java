/*
 * Resumes a phone-number link once the stale-account removal requested by PhoneLinkCallback has
 * finished, reusing that owner's stored arguments.
 */
package com.belrazo.mepsdk;

import com.belrazo.binder.model.interactor.Callback;

class PhoneLinkRetryCallback implements Callback<Void> {

    final PhoneLinkCallback owner;

    PhoneLinkRetryCallback(PhoneLinkCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onCompleted(Void aVoid) {
        PhoneLinkCallback callback = owner;
        MepClientHelper.linkWithPhoneNumber(callback.phoneNumber, callback.clientId, callback.clientSecret, callback.extraInfo,
                callback.isNewUser, callback.language, callback.timezone, callback.callback);
    }

    /**
     * Removal failures are swallowed and the link still runs, so the caller only ever hears how
     * linking itself turned out.
     */
    @Override
    public void onError(int errorCode, String errorMessage) {
        PhoneLinkCallback callback = owner;
        MepClientHelper.linkWithPhoneNumber(callback.phoneNumber, callback.clientId, callback.clientSecret, callback.extraInfo,
                callback.isNewUser, callback.language, callback.timezone, callback.callback);
    }
}

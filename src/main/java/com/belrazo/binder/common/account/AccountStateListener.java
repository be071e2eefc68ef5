package com.belrazo.binder.common.account;

import com.belrazo.sdk.common.ApiCallback;

/**
 * Refreshes what the app keeps for the signed-in account when its session comes online.
 */
public interface AccountStateListener {
    void refresh(ApiCallback<Void> callback);
}

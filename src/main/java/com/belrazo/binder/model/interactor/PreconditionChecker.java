package com.belrazo.binder.model.interactor;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.isdk.SdkClient;

/**
 * Checks what a meet start needs from the SDK: a user online.
 */
public class PreconditionChecker {
    private static final PreconditionChecker INSTANCE = new PreconditionChecker();

    public static PreconditionChecker getInstance() {
        return INSTANCE;
    }

    public void check(Callback<Void> callback) {
        if (SdkFactory.getClient().getUserStatus() == SdkClient.UserStatus.ONLINE) {
            callback.onCompleted(null);
        } else {
            callback.onError(403, "no user online");
        }
    }
}

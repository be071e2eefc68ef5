package com.belrazo.binder.core;

import com.belrazo.core.BelrazoCore;
import com.belrazo.isdk.SdkClient;

/**
 * Hands out the SDK client that the entities and interactors send their requests through.
 */
public final class SdkFactory {
    private SdkFactory() {
    }

    public static SdkClient getClient() {
        return SdkClient.getInstance();
    }

    /** The SDK's configuration, which the meet engine is handed on a join. */
    public static BelrazoCore.Config getConfig() {
        return BelrazoCore.getInstance().getConfig();
    }
}

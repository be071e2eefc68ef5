// Stand-in for the maker's embedding SDK (com.belrazo.sdk.ChatClientInternal, not obtainable):
// whether the embedding SDK is linked to a signed-in account.
package com.belrazo.sdk;

import com.belrazo.isdk.SdkClient;

public final class ChatClientInternal {
    private ChatClientInternal() {
    }

    /** True while a user is signed in on the SDK client. */
    public static boolean isLinked() {
        return SdkClient.getInstance().getUserObjectId() != null;
    }
}

// Stand-in for the maker's SDK client com.belrazo.sdk.client.impl.ChatClientDelegateImpl (not
// obtainable): the domains that the client talks to, all derived from the session's base domain.
package com.belrazo.sdk.client.impl;

import com.belrazo.mepsdk.SdkSession;

public class ChatClientDelegateImpl {
    private static final ChatClientDelegateImpl INSTANCE = new ChatClientDelegateImpl();

    public static ChatClientDelegateImpl getInstance() {
        return INSTANCE;
    }

    public String getBaseDomain() {
        return SdkSession.getBaseDomain();
    }

    public String getHttpsDomain() {
        return getBaseDomain() == null ? null : "https://" + getBaseDomain();
    }

    public String getWssDomain() {
        return getBaseDomain() == null ? null : "wss://" + getBaseDomain();
    }
}

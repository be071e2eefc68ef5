package com.belrazo.mepsdk;

import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.model.User;

/**
 * The SDK client as the host app sees it: the hooks through which the app follows the session
 * and takes over actions. Obtained through SdkSession.getClient().
 */
public interface MEPClient {
    interface OnUserLoggedOutListener {
        void onLoggedOut();
    }

    interface UpgradeRequestListener {
    }

    interface ChatListListener extends ActionListener<User> {
    }

    interface ChatOpenListener {
    }

    interface UnreadCountListener {
        void onUnreadCountChanged(int count);
    }

    interface AccountListener extends com.belrazo.binder.common.account.AccountListener {
    }

    interface UserListener extends ActionListener<User> {
    }

    interface ResendInvitationListener {
    }

    void setOnUserLoggedOutListener(OnUserLoggedOutListener listener);

    /** Lets the app hear of the user's logout. */
    default void setCallback(ClientEvents.UserLoggedOutListener listener) {
        setOnUserLoggedOutListener(listener == null ? null : listener::onUserLoggedOut);
    }
}

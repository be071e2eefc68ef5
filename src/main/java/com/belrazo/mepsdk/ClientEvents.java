package com.belrazo.mepsdk;

/**
 * Events of the SDK client that the app registers for through MEPClient.setCallback.
 */
public class ClientEvents {
    public interface UserLoggedOutListener {
        void onUserLoggedOut();
    }
}

package com.belrazo.binder.model.interactor;

/**
 * The signed-in user's session.
 */
public interface SessionInteractor {
    /** Whether the session's local data is being upgraded. */
    enum UpgradeState {
        NONE,
        UPGRADING
    }

    /** The path of the user's stored signature image; null when none is known yet. */
    String getTitle();

    /** The name the user signs with. */
    String getSubtitle();

    /** Fetches the path of the user's stored signature image into the callback. */
    void removeListener(com.belrazo.binder.model.entity.Entity.CompletionCallback callback);

    /** Stores the color that the user signs in. */
    void saveSignatureColor(String color, Callback<Void> callback);
}

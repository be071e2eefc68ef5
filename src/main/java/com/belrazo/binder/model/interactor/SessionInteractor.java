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
}

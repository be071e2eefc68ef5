package com.belrazo.binder.sdk;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.interactor.Callback;

/**
 * Loads users of the signed-in user's org from the backend.
 */
public interface UserInteractor {
    /** Loads the user with the given unique id; the callback, if any, gets the user. */
    void loadUser(String uniqueId, Callback<Member> callback);
}

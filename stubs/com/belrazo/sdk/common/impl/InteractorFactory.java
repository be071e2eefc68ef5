// Stand-in for the maker's SDK interactor factory (com.belrazo.sdk.common.impl, not obtainable;
// also imported as com.belrazo.binder.model.interactor.InteractorFactory): hands out the
// project's interactors.
package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.interactor.AcdInteractorImpl;
import com.belrazo.binder.model.interactor.AuthInteractor;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractor;

public class InteractorFactory {
    private static final InteractorFactory INSTANCE = new InteractorFactory();

    public static InteractorFactory getInstance() {
        return INSTANCE;
    }

    public AuthInteractor makeLoginInteractor() {
        return new AuthInteractorImpl();
    }

    public AcdInteractorImpl makeACDChannelListInteractor() {
        return new AcdInteractorImpl();
    }

    public UserBindersInteractor makeUserBindersInteractor() {
        return new UserBindersInteractor();
    }

    /** The signed-in user; null when no one is signed in. */
    public com.belrazo.binder.model.entity.Member getCurrentUser() {
        return com.belrazo.binder.model.interactor.SessionManager.getInstance().getCurrentUser();
    }
}

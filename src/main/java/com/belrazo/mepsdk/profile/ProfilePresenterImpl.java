/*
 * Shows the signed-in user and that user's presence. initialize must run before attachView, which
 * uses presenceInteractor without a null check. attachView shows the profile, registers for
 * presence changes and fetches the presence once. Both the fetched result and later pushed changes
 * pass through onPresenceChanged, which keeps only the current user's entries. detachView
 * unregisters the listener, and cleanup releases the interactor.
 */
package com.belrazo.mepsdk.profile;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.model.interactor.UserPresenceInteractorImpl;
import com.belrazo.core.BelrazoCore;

import java.util.Collections;
import java.util.List;

/**
 * The signed-in user's profile: shows the user and the user's presence, and keeps the presence
 * shown up to date.
 */
public class ProfilePresenterImpl implements ProfilePresenter, PresenceInteractor.PresenceListener {
    private ProfileView view;
    private UserPresenceInteractorImpl presenceInteractor;

    @Override
    public void initialize(Void data) {
        presenceInteractor = new UserPresenceInteractorImpl(SdkFactory.getClient());
    }

    @Override
    public void attachView(ProfileView view) {
        this.view = view;
        final Member me = SessionManager.getInstance().getCurrentUser();
        // With no current user the view is kept but nothing is shown, and no listener or fetch is
        // started.
        if (me == null) return;
        view.showProfile(me);
        presenceInteractor.addListener(this);
        presenceInteractor.fetchPresence(Collections.singletonList(me.getId()), new Callback<List<PresenceInteractor.PresenceData>>() {
            @Override
            public void onCompleted(List<PresenceInteractor.PresenceData> result) {
                onPresenceChanged(result);
            }

            // A failed fetch is ignored, and the view keeps whatever showProfile showed until a
            // pushed change arrives.
            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
    }

    @Override
    public void onPresenceChanged(List<PresenceInteractor.PresenceData> presenceData) {
        Member me = SessionManager.getInstance().getCurrentUser();
        // The view is null after detachView or cleanup, so a late fetch result or change is
        // dropped; the current user is read again on each call.
        if (view == null || me == null) return;
        for (PresenceInteractor.PresenceData data : presenceData) {
            // Entries for other users are skipped. If the current user's id appears more than
            // once, each matching entry is shown in turn.
            if (me.getId().equals(data.userId)) view.showPresenceStatus(data, me);
        }
    }

    /** With to-dos shown, the "mentions" level also notifies of the to-dos assigned to the user. */
    @Override
    public boolean hasAssignedToDoMentions() {
        return BelrazoCore.getInstance().getOrgManager().getOrg().isTodoShown();
    }

    @Override
    public void detachView() {
        // The null checks let detachView and cleanup be called before initialize.
        if (presenceInteractor != null) presenceInteractor.removeListener(this);
        view = null;
    }

    @Override
    public void cleanup() {
        if (presenceInteractor != null) presenceInteractor.cleanup();
        view = null;
    }
}

package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.SdkClient;

import java.util.List;

/**
 * The binders that the signed-in user shares with another user.
 */
public interface ParticipantInteractor {
    void init(SdkClient client, Assignee user);

    void loadUserBinders(Callback<List<UserBinder>> callback);

    void cleanup();
}

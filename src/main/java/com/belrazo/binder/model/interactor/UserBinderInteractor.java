package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;

/**
 * Operations on one of the signed-in user's binders as a whole: copying it and inviting members.
 */
public interface UserBinderInteractor {

    /** A copy of the binder named topic, with the signed-in user as owner; the callback gets its user board. */
    void duplicate(UserBinder binder, String topic, Callback<UserBinder> callback);

    /**
     * Adds the invitees to the binder with the given access type; message, inviteDirectly and
     * silent are the invitation's options.
     */
    void inviteMembers(UserBinder binder, InviteesVO invitees, int type, String message, boolean inviteDirectly, boolean silent, Callback<Void> callback);

    void cleanup();

    /** Clears the binder's unread badge. */
    void markAsRead(UserBinder binder, Callback<Void> callback);

    /** Stars the binder, or unstars it. */
    void setFavorite(UserBinder binder, boolean favorite, Callback<Void> callback);
}

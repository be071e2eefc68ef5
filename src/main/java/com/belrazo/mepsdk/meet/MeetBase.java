package com.belrazo.mepsdk.meet;

import com.belrazo.binder.model.entity.UserBinder;

/**
 * A row of the timeline built on one user binder: a meet (MeetWrapper) or a chat (ChatWrapper).
 */
public abstract class MeetBase {
    protected final UserBinder userBinder;

    protected MeetBase(UserBinder userBinder) {
        this.userBinder = userBinder;
    }

    public UserBinder getUserBinder() {
        return userBinder;
    }

    public String getName() {
        return userBinder.getName();
    }

    /** Whether a tap on the row opens it. */
    public boolean isSelectable() {
        return false;
    }

    /** The title of the row's binder. */
    public String getTitle() {
        return userBinder.getName();
    }

    /** Whether the row stands for that binder. */
    public boolean matches(UserBinder binder) {
        return binder != null && userBinder.getId() != null && userBinder.getId().equals(binder.getId());
    }
}

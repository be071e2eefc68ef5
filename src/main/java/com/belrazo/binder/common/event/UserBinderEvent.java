package com.belrazo.binder.common.event;

import com.belrazo.binder.model.entity.UserBinder;

/**
 * Posted on EventBus when a screen is to show another of the user's binders.
 */
public class UserBinderEvent {
    private final UserBinder userBinder;

    public UserBinderEvent(UserBinder userBinder) {
        this.userBinder = userBinder;
    }

    public UserBinder getUserBinder() {
        return userBinder;
    }
}

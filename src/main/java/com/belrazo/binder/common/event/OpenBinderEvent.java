package com.belrazo.binder.common.event;

import com.belrazo.binder.model.entity.UserBinder;

/**
 * Posted on EventBus when a binder is to be opened; whoever shows binders subscribes to it.
 */
public class OpenBinderEvent {
    private final UserBinder userBinder;

    public OpenBinderEvent(UserBinder userBinder) {
        this.userBinder = userBinder;
    }

    public UserBinder getUserBinder() {
        return userBinder;
    }
}

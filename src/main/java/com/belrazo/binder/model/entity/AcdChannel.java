package com.belrazo.binder.model.entity;

/**
 * An ACD (live-chat routing) channel, with the user's binder of its board once one is known.
 */
public class AcdChannel extends ChatChannel {
    private UserBinder userBinder;

    public String getName() {
        return getString("name");
    }

    public String getBoardId() {
        return getBinderId();
    }

    public UserBinder getUserBinder() {
        return userBinder;
    }

    public void setUserBinder(UserBinder userBinder) {
        this.userBinder = userBinder;
    }
}

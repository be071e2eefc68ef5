// Stand-in for the maker's embedding SDK (com.belrazo.sdk.meet.impl.MeetImpl, not obtainable): the
// SDK's meet, read from the meet's binder.
package com.belrazo.sdk.meet.impl;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.meet.model.Meet;

public class MeetImpl implements Meet {
    private final UserBinder binder;

    public MeetImpl(UserBinder binder) {
        this.binder = binder;
    }

    public UserBinder getUserBinder() {
        return binder;
    }

    @Override
    public String getMeetId() {
        return binder == null ? null : binder.getMeetSessionKey();
    }

    @Override
    public String getTopic() {
        return binder == null ? null : binder.getMeetTopic();
    }

    /** The meet's host. */
    public com.belrazo.binder.model.entity.Actor getHost() {
        return binder.getHost();
    }

    public boolean hasHostVideoOn() {
        return binder != null && binder.isHostVideoOn();
    }

    public boolean hasParticipantVideoOn() {
        return binder != null && binder.isParticipantVideoOn();
    }

    public boolean hasMuteParticipantOn() {
        return binder != null && binder.isMuteParticipantsUponEntry();
    }
}

// Stand-in for the maker's calling SDK (com.belrazo.sdk2.meet.impl.AudioCallSessionImpl, not
// obtainable): a 1:1 audio call with another user, run in a meet of its own.
package com.belrazo.sdk2.meet.impl;

import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.model.Call;

public class AudioCallSessionImpl extends CallSessionImpl {
    private final User peer;
    private final Meet meet;
    private final MeetSession meetSession;
    private boolean switchedToMeet;

    public AudioCallSessionImpl(Call call, User peer, Meet meet, MeetSession meetSession) {
        super(call);
        this.peer = peer;
        this.meet = meet;
        this.meetSession = meetSession;
    }

    /** The call's meet is opened up to the people invited to it. */
    @Override
    public void switchToMeet() {
        switchedToMeet = true;
    }

    public boolean isSwitchedToMeet() {
        return switchedToMeet;
    }

    @Override
    public Meet getMeet() {
        return meet;
    }

    @Override
    public User getPeer() {
        return peer;
    }

    @Override
    public MeetSession getMeetSession() {
        return meetSession;
    }
}

// Stand-in for the maker's embedding SDK (com.belrazo.sdk.meet.impl.MeetSessionImpl, not
// obtainable): the meet handle with the listeners that the embedding app set on it.
package com.belrazo.sdk.meet.impl;

import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.MeetExpiredData;
import com.belrazo.sdk.meet.model.MeetSession;

import java.util.List;

public class MeetSessionImpl implements MeetSession {
    private final String meetId;
    private EventListener<Integer> onMeetExpired;
    private EventListener<MeetExpiredData> onMeetWillExpire;
    private EventListener<List<User>> onUsersInvited;

    public MeetSessionImpl(String meetId) {
        this.meetId = meetId;
    }

    @Override
    public String getMeetId() {
        return meetId;
    }

    /** Told the meet's maximum length in minutes when it has run out. */
    public EventListener<Integer> getOnMeetExpiredEventListener() {
        return onMeetExpired;
    }

    public void setOnMeetExpiredEventListener(EventListener<Integer> listener) {
        onMeetExpired = listener;
    }

    public EventListener<MeetExpiredData> getOnMeetWillExpiredEventListener() {
        return onMeetWillExpire;
    }

    public void setOnMeetWillExpiredEventListener(EventListener<MeetExpiredData> listener) {
        onMeetWillExpire = listener;
    }

    public EventListener<List<User>> getOnUsersInvitedEventListener() {
        return onUsersInvited;
    }

    public void setOnUsersInvitedEventListener(EventListener<List<User>> listener) {
        onUsersInvited = listener;
    }

    private final List<com.belrazo.sdk.meet.model.MeetParticipant> participants = new java.util.ArrayList<>();

    /** Those who take part in the meet, as the embedding app knows them. */
    @Override
    public List<com.belrazo.sdk.meet.model.MeetParticipant> getParticipants() {
        return participants;
    }
}

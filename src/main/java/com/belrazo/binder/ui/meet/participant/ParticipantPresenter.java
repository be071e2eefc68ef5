/*
 * Declares the actions the participant fragment calls for roster events, menu choices and invite
 * checks; results come back through the ParticipantView attached by way of the Presenter base.
 */
package com.belrazo.binder.ui.meet.participant;

import com.belrazo.binder.common.base.Presenter;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.CoBrowseTab;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.meetsdk.RosterObject;

import java.util.List;

public interface ParticipantPresenter extends Presenter<ParticipantView, Void> {

    void onUserLeft(CoBrowseTab user);

    List<Actor> getInvitedMembers();

    /**
     * The fragment adds the user to its list on both completion and error of this callback.
     */
    void addParticipants(List<RosterObject> rosters, Callback<List<RosterObject>> callback);

    void onUserJoined(CoBrowseTab user);

    void onUserStatusChanged(CoBrowseTab user);

    void muteAll();

    void unmuteUser(CoBrowseTab user);

    void leaveVoip();

    void muteUser(CoBrowseTab user);

    void makeHost(CoBrowseTab user);

    void reinviteUser(CoBrowseTab user);

    void makePresenter(CoBrowseTab user);

    void removeUser(CoBrowseTab user);

    void muteSelf();

    void unmuteSelf();

    void enablePmr();

    public boolean isInviteAllowed();
}

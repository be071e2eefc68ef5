/*
 * Lists the calls the participant presenter makes into its screen: replacing the whole list,
 * roster changes for one user or for a list, refresh and invite visibility, and toasts, errors and
 * invitation confirmation. The message arguments are ints, matching the R.string ids the presenter
 * passes.
 */
package com.belrazo.binder.ui.meet.participant;

import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.model.entity.CoBrowseTab;
import com.belrazo.meetsdk.RosterObject;
import com.belrazo.meetsdk.session.MeetSession;

import java.util.List;

/** The participant list of a live meet, as its presenter drives it. */
public interface ParticipantView extends BaseView {
    void showError(int message);

    /**
     * Replaces the list. The presenter passes an empty list, not null, when there are no
     * participants.
     */
    void setListItems(List<RosterObject> listItems);

    void showToast(int message);

    void onInvitationSent();

    void onAttendeesSynced(List<MeetSession.Attendee> attendees);

    void onRosterAdded(List<RosterObject> rosters);

    void onRosterLeft(List<CoBrowseTab> rosters);

    void onRosterRefreshed(List<CoBrowseTab> rosters);

    void onRosterUpdated(List<CoBrowseTab> rosters);

    void onRosterChanged(List<CoBrowseTab> rosters);

    void onUserStatusChanged(CoBrowseTab user);

    void refresh();

    void setInviteVisible(boolean visible);

    void onUserRosterUpdated(CoBrowseTab user);

    void onUserRosterEnter(CoBrowseTab user);

    void onUserUpdated(CoBrowseTab user);

    void onUserJoined(CoBrowseTab user);
}

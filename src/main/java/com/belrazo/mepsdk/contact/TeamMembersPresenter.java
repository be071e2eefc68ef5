/*
 * Loads a team's members through an OrgTeamInteractor, sorts them, passes them to the attached
 * view and then asks the presence manager for their status. setTeam must come before attachView,
 * since it creates the interactor and fetchTeamList does nothing without one; cleanup releases the
 * interactor, after which fetches stop. Callbacks check view first, so results arriving after
 * detachView are dropped.
 */
package com.belrazo.mepsdk.contact;

import com.belrazo.binder.common.base.Presenter;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.GroupMember;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.OrgTeamInteractor;
import com.belrazo.binder.model.interactor.OrgTeamInteractorImpl;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.core.BelrazoCore;
import com.belrazo.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TeamMembersPresenter implements Presenter<TeamMemberListView, Contact> {

    private static final String TAG = "p";

    private TeamMemberListView view;

    private OrgTeamInteractor interactor;

    private Contact team;

    /**
     * Orders yourself first, then managers, then by display name ignoring case. For example a
     * non-manager "Ann", a manager "Zoe" and yourself sort as yourself, Zoe, Ann.
     */
    private Comparator<GroupMember> memberComparator = new Comparator<GroupMember>() {

        @Override
        public int compare(GroupMember c1, GroupMember c2) {

            if (c1.isMyself() && !c2.isMyself()) {
                return -1;
            } else if (!c1.isMyself() && c2.isMyself()) {
                return 1;
            } else if (c1.isManager() && !c2.isManager()) {
                return -1;
            } else if (!c1.isManager() && c2.isManager()) {
                return 1;
            } else {
                return DisplayNames.getName(c1).compareToIgnoreCase(DisplayNames.getName(c2));
            }
        }
    };

    private void fetchTeamList() {
        Log.d(TAG, "fetchTeamList teams = {}");
        if (interactor == null) {
            return;
        }

        if (view != null) {
            view.showProgress();
        }

        interactor.fetchTeamMembers(team, new Callback<List<GroupMember>>() {
            @Override
            public void onCompleted(List<GroupMember> result) {

                // Sorts the result list in place, so the view and the presence query share the
                // same ordered list.
                Collections.sort(result, memberComparator);

                if (view != null) {
                    view.showMembers(result);
                    view.hideProgress();
                }

                // Presence is queried even when no view is attached, and only after the list has
                // been shown.
                queryPresence(result);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.d(TAG, "errorCode = {} message ={}", errorCode, errorMsg);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    public void attachView(TeamMemberListView v) {
        this.view = v;
        fetchTeamList();
    }

    @Override
    public void detachView() {
        view = null;
    }

    public void queryPresence(final List<GroupMember> members) {
        // A null or empty list is skipped without calling the presence manager.
        if (members == null || members.size() <= 0) {
            return;
        }
        BelrazoCore.getInstance().getPresenceManager().queryPresenceStatus(members, new Callback<Void>() {

            @Override
            public void onCompleted(Void result) {
                Log.d(TAG, "queryPresenceStatus onCompleted.");
                if (view != null) {
                    // Hands back the same list that was queried, so the view can simply redraw.
                    view.onPresenceUpdated(members);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.i(TAG, "queryPresenceStatus error, errorCode={}, message={}", errorCode, errorMsg);
            }
        });
    }

    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    /**
     * Creates a new interactor on each call; this is what lets fetchTeamList proceed.
     */
    public void setTeam(Contact userTeam) {
        this.team = userTeam;
        interactor = new OrgTeamInteractorImpl();
    }

}

/*
 * Builds the flat list of assignable entries from the binder's members and pushes it to the
 * attached view. The list is rebuilt on attach, on binder load, and whenever members or teams
 * change. Other binder callbacks are left empty. Members are sorted by name, null entries and role
 * 100 are dropped, and each team row is followed by that team's own members unless the team is a
 * viewer. For example, members Bob, alice (a team of X and Y) and Carl (role 100) become [alice,
 * X, Y, Bob]. setBinder must come before attachView.
 */
package com.belrazo.binder.ui.todo.assignee.list;

import com.belrazo.binder.common.base.BasePresenter;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.TeamAssignee;
import com.belrazo.binder.model.interactor.BinderInteractor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Builds the assignee list from the binder members and refreshes the view when the members change.
 */
public class AssigneeListPresenter extends BasePresenter<AssigneeListView, BinderInfo> implements
        AssigneePresenter, BinderInteractor.Callback {
    /**
     * Null names compare as empty strings, so they sort first; case is ignored, so "bob" and "Bob"
     * compare equal.
     */
    private static Comparator<Actor> NAME_COMPARATOR = new Comparator<Actor>() {
        @Override
        public int compare(Actor lhs, Actor rhs) {
            String lhsName = lhs.getName();
            String rhsName = rhs.getName();
            if (lhsName == null) {
                lhsName = "";
            }
            if (rhsName == null) {
                rhsName = "";
            }
            return lhsName.compareToIgnoreCase(rhsName);
        }
    };

    private BinderInfo binder;

    private void refreshAssignees() {
        List<Assignee> assignees = new ArrayList<>(0);
        List<Actor> members = binder.getMembers();
        // Sorting is done in place on the list getMembers returned, before any filtering.
        if (members != null && members.size() > 1) {
            Collections.sort(members, NAME_COMPARATOR);
        }

        if (members != null) {
            Iterator<Actor> it = members.iterator();
            while (it.hasNext()) {
                Actor member = it.next();
                // Dropped entries are removed through the iterator from that same list, not merely
                // skipped.
                if (member == null || member.getRole() == 100) {
                    it.remove();
                    continue;
                }

                if (member.isTeam()) {
                    // The team row is always added, even when its members are left out below.
                    assignees.add(member);

                    Contact team = member.getTeam();
                    if (team == null) {
                        continue;
                    }

                    // viewer can't be assignee, so skip it.
                    if (member.isViewer()) {
                        continue;
                    }

                    List<TeamAssignee> teamMembers = team.getMembers();
                    if (teamMembers == null) {
                        continue;
                    }

                    // Team members follow their team row directly, in the team's own order rather
                    // than the name sort.
                    for (TeamAssignee teamAssignee : teamMembers) {
                        if (teamAssignee == null) {
                            continue;
                        }

                        assignees.add(teamAssignee);
                    }
                } else {
                    assignees.add(member);
                }
            }
        }

        AssigneeListView view = this.view;
        // With no view attached the built list is discarded; the next attachView rebuilds it.
        if (view != null) {
            view.showAssignees(assignees);
        }
    }

    @Override
    public void onMembersAdded(List<Actor> binderMembers) {
        refreshAssignees();
    }

    @Override
    public void setBinder(BinderInfo binder) {
        this.binder = binder;
    }

    @Override
    public void attachView(AssigneeListView assigneeListView) {
        // The list is built as soon as a view attaches, so it shows before any binder callback
        // arrives.
        super.attachView(assigneeListView);
        refreshAssignees();
    }

    @Override
    public void onBinderLoaded(boolean success) {
        // Rebuilds even when success is false, from whatever members the binder already holds.
        hideProgress();
        refreshAssignees();
    }

    /**
     * Like the other empty callbacks here, it leaves the list unchanged; only member, team and
     * load events rebuild it.
     */
    @Override
    public void onTimezoneChanged(BinderInteractor.BinderTimezone timezone) {
    }

    @Override
    public void onMembersUpdated(List<Actor> binderMembers) {
        refreshAssignees();
    }

    @Override
    public void onMembersLoadFailed(int code, String reason) {

    }

    @Override
    public void onBinderLoadFailed(int code, String reason) {
    }

    @Override
    public void onBinderUpdateFailed(int code, String reason) {
    }

    @Override
    public void onTeamsUpdated(List<Actor> binderTeams) {
        refreshAssignees();
    }

    @Override
    public void onBinderUpdated() {
    }

    @Override
    public void onBinderThumbnailUpdated() {
    }

    @Override
    public void onBinderCoverUpdated() {
    }

    @Override
    public void onBinderArchived() {
    }

    @Override
    public void onBinderDeleted() {

    }

    @Override
    public void onMemberInvited(Actor invitee, long feedId) {

    }

    @Override
    public void onBinderRenamed() {
    }

}

/*
 * Fills the team profile screen for one team. setTeam stores the team and creates a fresh
 * interactor, then attachView draws the team header and starts two independent fetches, one for
 * members and one for shared conversations. Members arrive trimmed to a short preview plus the
 * full count, while conversations are passed on whole. Each callback checks that a view is still
 * attached before touching it, and cleanup releases the interactor.
 */
package com.belrazo.mepsdk.contact;

import com.belrazo.binder.common.base.BasePresenter;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.GroupMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.OrgTeamInteractor;
import com.belrazo.binder.model.interactor.OrgTeamInteractorImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The team profile page: the team's header, a preview of its members (with a "view all" row when
 * there are more) and the conversations the user shares
 * with the team.
 */
public class TeamProfilePresenter extends BasePresenter<TeamProfileView, Contact> {

    private static final String TAG = "TeamProfilePresenter";
    /** Members shown on the profile page before "view all". */
    private static final int MEMBER_PREVIEW_COUNT = 3;

    private OrgTeamInteractor interactor;
    private Contact team;

    /**
     * Must run before attachView, because the interactor only exists once a team has been set.
     */
    public void setTeam(Contact team) {
        this.team = team;
        interactor = new OrgTeamInteractorImpl();
    }

    @Override
    public void attachView(TeamProfileView view) {
        super.attachView(view);
        // Without a team nothing is drawn or fetched, and a later setTeam does not start loading
        // by itself; the view has to be attached again.
        if (team == null) {
            return;
        }
        view.showTeamInfo(team);
        fetchMembers();
        fetchConversations();
    }

    private void fetchMembers() {
        // The progress indicator covers only the member fetch, so both of its callbacks hide it.
        view.showProgress();
        interactor.fetchTeamMembers(team, new Callback<List<GroupMember>>() {
            @Override
            public void onCompleted(List<GroupMember> result) {
                int count = result.size();
                // With 5 members, showViewAll is true and the preview holds the first 3; with 3 or
                // fewer, it holds them all. Copying into a new ArrayList keeps the preview from
                // being a subList view backed by the interactor's list.
                boolean showViewAll = count > MEMBER_PREVIEW_COUNT;
                List<GroupMember> preview = new ArrayList<>(showViewAll ? result.subList(0, MEMBER_PREVIEW_COUNT) : result);
                if (view != null) {
                    view.hideProgress();
                    view.showMembers(preview, showViewAll, count);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.w(TAG, "fetchTeamMembers error, errorCode={}, message={}", errorCode, errorMsg);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    private void fetchConversations() {
        // This fetch shows no progress, so its error path only logs.
        interactor.fetchSharedBinders(team, new Callback<List<UserBinder>>() {
            @Override
            public void onCompleted(List<UserBinder> result) {
                if (view != null) {
                    view.showConversations(result);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.w(TAG, "fetchSharedBinders error, errorCode={}, message={}", errorCode, errorMsg);
            }
        });
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // The null check turns a repeated cleanup into a no-op.
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }
}

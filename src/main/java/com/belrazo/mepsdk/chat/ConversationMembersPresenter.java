/*
 * Keeps a conversation's member list for a MembersView. Interactor listener callbacks fetch
 * members from the server or cache, and onMembersLoaded stores them and gathers extra candidate
 * actors. queryPresence then asks for presence, and its success runs updateMemberList, which sorts
 * members, candidates and teams into one list for the view. initialize must run before any other
 * call, since it sets the binder state the others read. The view may be null between detachView
 * and attachView, and rendering and the removal callbacks check for that.
 */
package com.belrazo.mepsdk.chat;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.util.PermissionUtil;
import com.belrazo.core.CoreAccount;
import com.belrazo.core.BelrazoCore;
import com.belrazo.core.PresenceManager;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Manage members within a UserBinder.
 *
 */
class ConversationMembersPresenter implements MembersPresenter, BinderInteractor.MembersListener {

    static final String TAG = "o";
    private final PresenceManager presence;
    /**
     * Puts the user's own entry first, then favorites ahead of others, and otherwise sorts by
     * display name ignoring case. Two favorites that differ in isActive are ordered by that flag
     * before name. For example, self "Zoe", favorite "bob" and non-favorite "Al" sort as Zoe, bob,
     * Al.
     */
    private final Comparator<EntityWrapper> memberComparator = new Comparator<EntityWrapper>() {
        @Override
        public int compare(EntityWrapper lhs, EntityWrapper rhs) {
            if (lhs.isSelf()) {
                return -1;
            }
            if (rhs.isSelf()) {
                return 1;
            }
            if (lhs.isFavorite()) {
                if (!rhs.isFavorite()) {
                    return -1;
                }
            } else {
                if (rhs.isFavorite()) {
                    return 1;
                }
            }
            if (lhs.isFavorite() && rhs.isFavorite()) {
                boolean online_lhs = lhs.isActive();
                boolean online_rhs = rhs.isActive();
                if (online_lhs) {
                    if (!online_rhs) {
                        return 1;
                    }
                } else {
                    if (online_rhs) {
                        return -1;
                    }
                }
            }
            return lhs.getDisplayName().compareToIgnoreCase(rhs.getDisplayName());
        }
    };
    /**
     * Package-visible so the removal callbacks can reach it; null while detached.
     */
    MembersView view;
    final BinderInteractor interactor;
    /**
     * A BinderInfo made in initialize from the board id; getBinder and isMyselfManager read the
     * interactor's binder instead.
     */
    BinderInfo binder;
    /**
     * False until the interactor reports the binder loaded or up to date; canAddMembers switches
     * its source on this flag.
     */
    private boolean loaded = false;
    /**
     * The fetched members, the only list whose size becomes the title count.
     */
    private final List<Actor> members = new ArrayList<>();
    /**
     * Extra actors from the binder's member lists, rebuilt by onMembersLoaded and shown after the
     * members.
     */
    private final List<Actor> candidates = new ArrayList<>();
    private boolean teamsEnabled = true;
    /**
     * Filled by subscribeTeams and the team callbacks, and rendered only when teams are enabled.
     */
    private List<Actor> teams = new ArrayList<>();

    /**
     * Calls after load members request from server.
     *
     * @param members are the loaded members.
     */
    private void onMembersLoaded(List<Actor> members) {
        // Replaces members and rebuilds candidates on every load. The view is not updated here;
        // only a successful presence query leads to updateMemberList.
        this.members.clear();
        this.members.addAll(members);
        candidates.clear();
        boolean publicConversation = binder.isPublic();
        boolean orgTeamOnly = binder.isOrgTeamOnly();
        boolean canChatWithExternalUsers = SessionManager.getInstance().getUserCaps().isTeamEnabled();
        List<Actor> membersList = binder.getAllMembers();
        Iterator<Actor> iterator = membersList.iterator();
        // An actor stays as a candidate if it is invited, if the conversation is public, or if it
        // is external while orgTeamOnly and the team capability are both on. Every other actor is
        // removed from this list.
        while (iterator.hasNext()) {
            Actor candidate = iterator.next();
            if (candidate.isInvited()) {
                continue;
            }
            if (publicConversation) {
                continue;
            }
            if (orgTeamOnly && canChatWithExternalUsers) {
                if (candidate.isExternal()) {
                    continue;
                }
            }
            iterator.remove();
        }
        candidates.addAll(membersList);

        // With orgTeamOnly and no team capability, the binder's external members are added
        // instead, skipping duplicates.
        if (orgTeamOnly && !canChatWithExternalUsers) {
            for (Actor actor : binder.getExternalMembers()) {
                if (!candidates.contains(actor)) {
                    candidates.add(actor);
                }
            }
        }

        // External guests are appended too, again skipping actors already present.
        if (PermissionUtil.hasGuests(binder)) {
            for (Actor guest : binder.getGuests()) {
                if (!candidates.contains(guest) && guest.isExternal()) {
                    candidates.add(guest);
                }
            }
        }
        queryPresence();
    }

    /**
     * Whether the currentUser can add members.
     *
     * @return true if can add members.
     */
    private boolean canAddMembers() {
        // Before load, only userBinder's access type is known; afterwards the owner's is used, and
        // a missing owner means no adding. Both compare against 0.
        if (!loaded) {
            // Actors are not loaded.
            return userBinder.getAccessType() == 0;
        }
        Actor owner = binder.getOwner();
        return owner != null && owner.getAccessType() == 0;
    }

    private UserBinder userBinder;
    /**
     * Any member change, and a loaded binder, trigger a fresh server fetch. An up-to-date binder
     * reads from cache and, with teams enabled, resubscribes to teams. Each path that loads sets
     * loaded first.
     */
    private BinderInteractor.SignatureUpdateListener binderListener = new BinderInteractor.SignatureUpdateListener() {
        @Override
        public void onBinderLoaded() {
            loaded = true;
            loadMembers();
        }

        @Override
        public void onBinderUpToDate(boolean success) {
            loaded = true;
            loadMembersFromCache();
            if (teamsEnabled) {
                subscribeTeams();
            }
        }

        @Override
        public void onMembersDeleted(List<Actor> members) {
            loadMembers();
        }

        @Override
        public void onMembersAdded(List<Actor> members) {
            loadMembers();
        }

        @Override
        public void onMembersReloaded() {
            loadMembers();
        }

        @Override
        public void onMembersUpdated(List<Actor> members) {
            loadMembers();
        }
    };


    ConversationMembersPresenter() {
        interactor = new BinderInteractorImpl();
        interactor.setListener(binderListener);
        presence = BelrazoCore.getInstance().getPresenceManager();
    }

    private void queryPresence() {
        // Errors are only logged, so a failed query leaves the rows as last shown even after new
        // members were loaded.
        presence.queryPresence(members, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.d(TAG, "query presence status successfully.");
                updateMemberList();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.d(TAG, "query presence status failed, code={}, msg={}", errorCode, errorMsg);
            }
        });
    }

    private void loadMembers() {
        if (interactor != null) {
            // Failures are ignored, and the previous lists and view stay in place.
            interactor.fetchMembers(true, new Callback<List<Actor>>() {
                @Override
                public void onCompleted(List<Actor> loadedMembers) {
                    onMembersLoaded(loadedMembers);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                }
            });
        }
    }

    private void loadMembersFromCache() {
        if (interactor != null) {
            interactor.fetchCachedMembers(true, new Callback<List<Actor>>() {
                @Override
                public void onCompleted(List<Actor> loadedMembers) {
                    onMembersLoaded(loadedMembers);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                }
            });
        }
    }

    @Override
    public void onMembersChanged(List<Actor> members) {
        updateMemberList();
    }

    @Override
    public void onTeamsRemoved(List<Actor> teams) {
        this.teams.removeAll(teams);
        updateMemberList();
    }

    @Override
    public void onTeamsAdded(List<Actor> teams) {
        this.teams.addAll(teams);
        updateMemberList();
    }

    /**
     * Update the current member list, and show them.
     */
    private void updateMemberList() {
        // With teams enabled, members and candidates that come from a team are left out and each
        // team gets one row instead. For example, 3 members (one from a team), 2 candidates and 1
        // team give 5 rows, while the title count is 3.
        List<EntityWrapper> wrappers = new ArrayList<>();
        for (Actor member : members) {
            if (teamsEnabled && member.isFromTeam()) {
                continue;
            }
            EntityWrapper wrapper = EntityWrapper.fromEntity(member);
            // Custom names are on only while sorting, so the comparator's display names use them;
            // they are switched off again before the entities reach the view.
            wrapper.setUseCustomName(true);
            wrappers.add(wrapper);
        }
        for (Actor candidate : candidates) {
            if (teamsEnabled && candidate.isFromTeam()) {
                continue;
            }
            EntityWrapper wrapper = EntityWrapper.fromEntity(candidate);
            wrapper.setUseCustomName(true);
            wrappers.add(wrapper);
        }
        if (teamsEnabled) {
            for (Actor team : teams) {
                EntityWrapper wrapper = EntityWrapper.fromEntity(team);
                wrapper.setUseCustomName(true);
                wrappers.add(wrapper);
            }
        }
        Collections.sort(wrappers, memberComparator);

        List<Actor> wrappedMembers = new ArrayList<>();
        for (EntityWrapper wrapper : wrappers) {
            wrapper.setUseCustomName(false);
            wrappedMembers.add((Actor) wrapper.getEntity());
            wrapper.getEntity();
        }
        // Counts members only, not candidates or teams. Nothing is shown while detached.
        if (view != null) {
            view.showMembers(wrappedMembers, members.size());
        }
    }

    @Override
    public void initialize(UserBinder binder) {
        userBinder = binder;
        this.binder = new BinderInfo();
        this.binder.setBinderId(userBinder.getBoardId());
        loaded = false;
        interactor.initialize(binder, null);
        teamsEnabled = SessionManager.getInstance().getUserCaps().isTeamEnabled();
    }

    @Override
    public List<Actor> getMembers() {
        // A new list, members then teams, so callers do not change the presenter's own lists.
        List<Actor> merged = new ArrayList<>();
        merged.addAll(members);
        merged.addAll(teams);
        return merged;
    }

    @Override
    public void attachView(MembersView view) {
        this.view = view;
        // The members listener, which delivers onMembersChanged and the team callbacks, is
        // registered only when teams are enabled.
        if (teamsEnabled) {
            interactor.setMembersListener(this);
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void cleanup() {
        interactor.cleanup();
    }

    @Override
    public void removeMember(Actor member) {
        if (member == null) return;
        if (interactor != null) {
            interactor.removeMember(member, new RemoveMemberCallback(this, member));
        }
    }

    @Override
    public void removeMemberWithProgress(Actor member) {
        // Expects an attached view, since it shows progress at once;
        // RemoveMemberWithProgressCallback hides that progress on either outcome.
        view.showProgress();
        interactor.updateMember(member, new RemoveMemberWithProgressCallback(this, member));
    }

    @Override
    public BinderInfo getBinder() {
        if (interactor == null) return null;
        return interactor.getBinder();
    }

    private void subscribeTeams() {
        // Teams are cleared at once and replaced by the result list on completion. That
        // replacement does not re-render, so the teams appear on the next updateMemberList.
        teams.clear();
        interactor.subscribeTeams(new Callback<List<Actor>>() {
            @Override
            public void onCompleted(List<Actor> success) {
                Log.d(TAG, "subscribeTeams teams = {}", success);
                teams = success;
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }

    @Override
    public boolean shouldShowAddButton() {
        // False for archived or inactive binders. Otherwise it is true only when the binder is not
        // read-only, canAddMembers holds, the account may invite and, for a team binder, teams are
        // enabled.
        boolean enable = false;
        CoreAccount core = BelrazoCore.getInstance().getAccount();
        if (userBinder.isArchived()) {
            return false;
        }
        if (PermissionUtil.isInactive(userBinder)) {
            return false;
        }
        if (!userBinder.isReadOnly()
                && canAddMembers() && core.canInviteMembers()) {
            if (!userBinder.isTeamBinder() || SessionManager.getInstance().getUserCaps().isTeamEnabled()) {
                enable = true;
            }
        }
        return enable;
    }

    @Override
    public void setVisible(boolean visible) {
        // Becoming visible re-queries presence, which re-renders on success; becoming invisible
        // does nothing.
        if (visible) {
            queryPresence();
        }
    }

    @Override
    public boolean isMyselfManager() {
        if (interactor == null) {
            return false;
        }
        BinderInfo binderInfo = interactor.getBinder();
        if (binderInfo == null) {
            return false;
        }
        // Returns the manager flag of the first member marked as myself, and false when there is
        // no binder or no such member.
        for (Actor actor : binderInfo.getMembers()) {
            if (actor.isMyself()) {
                return actor.isManager();
            }
        }
        return false;
    }
}

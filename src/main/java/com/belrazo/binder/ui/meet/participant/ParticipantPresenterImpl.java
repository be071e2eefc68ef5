/*
 * Drives the participant list of the live meet. attachView fills the list from LiveMeetManager's
 * current participants. While the presenter is registered on the event bus, from initialize until
 * cleanup, roster events update that list one user at a time. Each per-user action (mute, unmute,
 * host, presenter, reinvite, remove) is passed to LiveMeetManager or a binder interactor, and its
 * result hides progress and refreshes the view or reports a failure. Callbacks check view for null
 * before touching it, and the pmrEnabled flag set by enablePmr narrows who may invite.
 */
package com.belrazo.binder.ui.meet.participant;

import com.belrazo.binder.common.base.BasePresenter;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.CoBrowseTab;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.sdk.SdkFeatures;
import com.belrazo.binder.ui.meet.EventBusHelper;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.meetsdk.CompletionCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.RosterObject;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The participant list's presenter: it follows the live meet's roster events and sends each
 * per-user action to LiveMeetManager.
 */
public class ParticipantPresenterImpl extends BasePresenter<ParticipantView, Void> implements ParticipantPresenter {
    private static final String TAG = "ParticipantPresenter";
    /**
     * False until enablePmr is called, and nothing here sets it back. While true, isInviteAllowed
     * accepts the host only, not a presenter.
     */
    private boolean pmrEnabled;

    /** Reports a failed action with a toast and the error in the log; success hides progress. */
    private class ActionCallback implements CompletionCallback<Void> {
        /**
         * Used only to label the warning logged on failure.
         */
        private final String action;

        ActionCallback(String action) {
            this.action = action;
        }

        @Override
        public void onCompleted(Void result) {
            // With no view attached, the result is dropped and there is nothing to hide or
            // refresh.
            if (view != null) {
                view.hideProgress();
                view.refresh();
            }
        }

        @Override
        public void onFailed(MeetError error) {
            // For example, a failed muteAll logs "muteAll failed: " followed by the error's
            // message.
            Log.w(TAG, "{} failed: {}", action, error.getMessage());
            if (view != null) {
                view.hideProgress();
                view.showToast(R.string.Operation_failed);
            }
        }
    }

    @Override
    public void initialize(Void data) {
        // Without this registration, onSubscribeEvent receives no roster events; it is paired with
        // the unregister in cleanup.
        EventBusHelper.register(this);
    }

    @Override
    public void attachView(ParticipantView view) {
        super.attachView(view);
        // The participants are copied into a List<RosterObject> because setListItems takes the
        // wider type. A null participant list gives the view an empty list, not null.
        List<RosterObject> rosters = new ArrayList<>();
        List<Participant> participants = LiveMeetManager.getInstance().getParticipants();
        if (participants != null) {
            rosters.addAll(participants);
        }
        view.setListItems(rosters);
        // Invite visibility is worked out once on attach, and again on role events and in
        // enablePmr.
        view.setInviteVisible(isInviteAllowed());
    }

    @Override
    public void cleanup() {
        // Unregistered before the base cleanup, so no event reaches this presenter while it is
        // being torn down.
        EventBusHelper.unregister(this);
        super.cleanup();
    }

    /** Roster changes of the live meet: 1025 entered, 1026 updated, 1027 left, 1028/1034 roles. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(EventBusHelper.MeetingEvent event) {
        // Events that arrive with no view are dropped, not queued. The next attachView reloads
        // every participant, so the list catches up then.
        if (view == null) {
            return;
        }
        switch (event.getType()) {
            case 1025:
                view.onUserRosterEnter(event.meeting);
                break;
            case 1026:
                view.onUserRosterUpdated(event.meeting);
                break;
            case 1027:
                // Departures go through onUserLeft, which also ignores a null user.
                onUserLeft(event.meeting);
                break;
            case 1028:
            case 1034:
                // Role changes redraw the rows and re-check the invite gate, because host and
                // presenter status feed isInviteAllowed.
                view.refresh();
                view.setInviteVisible(isInviteAllowed());
                break;
            default:
                break;
        }
    }

    @Override
    public void onUserLeft(CoBrowseTab user) {
        if (view != null && user != null) {
            // The single user is wrapped in a list because the view's method takes a list.
            view.onRosterLeft(Collections.singletonList(user));
        }
    }

    /** The meet binder's members who were invited and have not joined yet. */
    @Override
    public List<Actor> getInvitedMembers() {
        // A new list is returned on every call; it is empty when there is no meet binder.
        List<Actor> invited = new ArrayList<>();
        UserBinder meet = LiveMeetManager.getInstance().getMeetBinder();
        if (meet == null) {
            return invited;
        }
        for (Actor member : meet.getMembers()) {
            // A member counts only if it is invited and no participant has the same user id. An
            // invited member who has already joined as a CoBrowseTab participant is left out.
            if (member.isInvited() && !isInRoster(member.getUserId())) {
                invited.add(member);
            }
        }
        return invited;
    }

    /**
     * Scans the participants in a linear pass. Participants that are not CoBrowseTab never match,
     * and a null user id or a null participant list gives false.
     */
    private boolean isInRoster(String userId) {
        List<Participant> participants = LiveMeetManager.getInstance().getParticipants();
        if (participants == null || userId == null) {
            return false;
        }
        for (Participant p : participants) {
            if (p instanceof CoBrowseTab && userId.equals(((CoBrowseTab) p).getUserId())) {
                return true;
            }
        }
        return false;
    }

    /** Rosters that entered are taken as they are; the session already holds them. */
    @Override
    public void addParticipants(List<RosterObject> rosters, Callback<List<RosterObject>> callback) {
        // Hands the same list back unchanged; with a null callback nothing happens.
        if (callback != null) {
            callback.onCompleted(rosters);
        }
    }

    @Override
    public void onUserJoined(CoBrowseTab user) {
        if (view != null) {
            // Joins and status changes both reach the view as onUserUpdated.
            view.onUserUpdated(user);
        }
    }

    @Override
    public void onUserStatusChanged(CoBrowseTab user) {
        if (view != null) {
            view.onUserUpdated(user);
        }
    }

    @Override
    public void muteAll() {
        // Progress is shown before the request; the ActionCallback hides it on both success and
        // failure.
        showProgress();
        LiveMeetManager.getInstance().muteAll(new ActionCallback("muteAll"));
    }

    @Override
    public void unmuteUser(CoBrowseTab user) {
        showProgress();
        // The <Participant> type witness makes singletonList a List<Participant> from a
        // CoBrowseTab argument, which is what unmutePeers takes.
        LiveMeetManager.getInstance().unmutePeers(Collections.<Participant>singletonList(user), new ActionCallback("unmuteUser"));
    }

    @Override
    public void leaveVoip() {
        showProgress();
        LiveMeetManager.getInstance().leaveAudio(new ActionCallback("leaveVoip"));
    }

    @Override
    public void muteUser(CoBrowseTab user) {
        showProgress();
        LiveMeetManager.getInstance().mutePeers(Collections.<Participant>singletonList(user), new ActionCallback("muteUser"));
    }

    @Override
    public void makeHost(CoBrowseTab user) {
        // No progress and no callback here. The list is refreshed right after the request, so it
        // shows the state at that moment; the role events refresh it again when they arrive.
        LiveMeetManager.getInstance().setHostTo(user);
        if (view != null) {
            view.refresh();
        }
    }

    @Override
    public void reinviteUser(CoBrowseTab user) {
        // Only the user's id is sent, and the other arguments are null. Success tells the view the
        // invitation went out and failure shows a toast; no progress is shown either way.
        LiveMeetManager.getInstance().inviteToMeet(Collections.singletonList(user.getUserId()), null, null, null, null,
                null, null, new CompletionCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (view != null) {
                            view.onInvitationSent();
                        }
                    }

                    @Override
                    public void onFailed(MeetError error) {
                        if (view != null) {
                            view.showToast(R.string.Operation_failed);
                        }
                    }
                });
    }

    @Override
    public void makePresenter(CoBrowseTab user) {
        LiveMeetManager.getInstance().setPresenterTo(user);
        if (view != null) {
            view.refresh();
        }
    }

    /** The user is taken off the meet binder's members, which ends their place in the meet. */
    @Override
    public void removeUser(final CoBrowseTab user) {
        // With no meet binder or no user, nothing is done and no progress is shown.
        UserBinder meet = LiveMeetManager.getInstance().getMeetBinder();
        if (meet == null || user == null) {
            return;
        }
        for (Actor member : meet.getMembers()) {
            // The first member with a matching user id is removed, and the return below stops the
            // loop, so only one request is made. A user with a null id matches no one, and nothing
            // happens.
            if (user.getUserId() != null && user.getUserId().equals(member.getUserId())) {
                showProgress();
                // A fresh interactor is bound to the meet's board id through init before
                // removeMember is called on it.
                BinderInteractorImpl interactor = new BinderInteractorImpl();
                interactor.init(meet.getBoardId(), null);
                interactor.removeMember(member, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (view != null) {
                            view.hideProgress();
                            // On success the view drops the user at once, without waiting for a
                            // roster event.
                            view.onRosterLeft(Collections.singletonList(user));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (view != null) {
                            view.hideProgress();
                            // A failed removal goes to showError, unlike the toast the other
                            // actions use.
                            view.showError(R.string.Operation_failed);
                        }
                    }
                });
                return;
            }
        }
    }

    @Override
    public void muteSelf() {
        // With an audio provider, the mute goes straight through it with a null callback, so no
        // progress or failure toast appears. Without one, the user's own roster is muted through
        // muteUser, with progress.
        if (LiveMeetManager.getInstance().getAudioProvider() != null) {
            LiveMeetManager.getInstance().getAudioProvider().mute(null);
        } else {
            muteUser(LiveMeetManager.getInstance().getMyRoster());
        }
    }

    @Override
    public void unmuteSelf() {
        if (LiveMeetManager.getInstance().getAudioProvider() != null) {
            LiveMeetManager.getInstance().getAudioProvider().unmute(null);
        } else {
            unmuteUser(LiveMeetManager.getInstance().getMyRoster());
        }
    }

    /** A personal meeting room: only its host invites people into it. */
    @Override
    public void enablePmr() {
        // The invite item is updated at once if a view is attached; otherwise the flag takes
        // effect at the next attachView.
        pmrEnabled = true;
        if (view != null) {
            view.setInviteVisible(isInviteAllowed());
        }
    }

    @Override
    public boolean isInviteAllowed() {
        LiveMeetManager manager = LiveMeetManager.getInstance();
        // The menu's gate (ParticipantFragment.onCreateOptionsMenu) holds for a role change too.
        if (!SdkFeatures.isInviteEnabled() || !SdkFeatures.isInviteAlwaysAllowed() && manager.isPremiumFeature()) {
            return false;
        }
        // In a personal meeting room only the host may invite; otherwise the host or the presenter
        // may.
        return pmrEnabled ? manager.isHost() : manager.isHost() || manager.isPresenter();
    }
}

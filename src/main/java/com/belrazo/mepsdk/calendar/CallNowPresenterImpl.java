/*
 * Chooses between a one-to-one audio call and a group meet and drives LiveMeetManager for each.
 * initialize sorts the incoming entities into binderMembers, inviteeContacts and onlineContacts.
 * attachView hands inviteeContacts to the view, and updateContacts reports back after a presence
 * query. startCall takes the audio path only when exactly one Assignee contact is selected and
 * meets are enabled; otherwise it starts a meet whose result InviteSendListener handles. The view
 * is cleared on detach, and the callbacks here and in the invite helpers check it before use.
 */
package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.common.feature.FeatureFlags;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor2;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderObjectInteractor2;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.MeetInteractor;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.call.CallConfig;
import com.belrazo.binder.ui.call.impl.CallSessionRegistry;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.ParticipantLimits;
import com.belrazo.binder.ui.util.PermissionUtil;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.core.MemberLookup;
import com.belrazo.core.BelrazoCore;
import com.belrazo.core.PresenceManager;
import com.belrazo.core.UserLookup;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CallNowPresenterImpl implements CallNowPresenter {

    static final String TAG = "i";

    /**
     * Created in initialize and set back to null in cleanup; MeetUpdater reads it to edit the
     * topic of a started meet.
     */
    BinderObjectInteractor2 meetInteractor;
    ContactPickerView view;
    /**
     * Holds external binder members when the current user is internal. getSelectedContacts returns
     * it, and the fragment merges it into the picker's preselection.
     */
    List<ContactInfo> onlineContacts = new ArrayList<>();
    List<ContactInfo> inviteeContacts = new ArrayList<>();
    /**
     * Compared against the selection in startCall to decide whether the binder is attached to the
     * call or meet.
     */
    List<Actor> binderMembers = new ArrayList<>();
    private BinderInteractor2 userInteractor;
    private BinderInteractorImpl binderInteractor;
    private PresenceManager presenceManager = BelrazoCore.getInstance().getPresenceManager();

    private boolean isEnterpriseUser = false;

    /**
     * Package-private and overridable, so a subclass can supply a different interactor.
     */
    BinderObjectInteractor2 createMeetInteractor() {
        return  new MeetInteractor();
    }

    private boolean isVideoCallAllowed(Assignee u) {
        // Video is allowed only when both the current user and the peer are internal and the
        // account enables video calls.
        return SessionManager.getInstance().getSettings().isInternalUser()
                && u.isInternalUser() && BelrazoCore.getInstance().getAccountSettings().isVideoCallEnabled();
    }

    private UserBinder findUserBinder(Assignee candidate) {
        UserLookup uLookup = BelrazoCore.getInstance().getUserLookup();
        MemberLookup mLookup = BelrazoCore.getInstance().getMemberLookup();
        Assignee me = SessionManager.getInstance().getSettings();

        // If both users are internal, the peer's binder comes from the user lookup. If exactly one
        // is internal, the member lookup is used, giving null for an unknown member. If both are
        // external, the result is null.
        if (me.isInternalUser() && candidate.isInternalUser()) {
            return uLookup.getUserBinder(candidate.getUserId());
        } else if (me.isInternalUser() || candidate.isInternalUser()) {
            Actor member = mLookup.findMember(candidate.getUserId());
            return member != null ? mLookup.getUserBinderOf(member) : null;
        }
        return null;
    }

    private void sendInvite(String meetName, String boardId, List<ContactInfo> contacts, String topic, CallConfig.CallOptions options) {
        // A null options gives false for both video and all-video.
        boolean videoEnabled = options != null && options.voipEnabled;
        LiveMeetManager.getInstance().startMeetWithOptions(meetName, null, boardId,
                false, videoEnabled, options != null && options.allVideoOn, new InviteSendListener(this, contacts, topic, videoEnabled));
    }

    @Override
    public void startCall(String meetName, UserBinder ub, CallConfig.CallOptions options, List<ContactInfo> contacts) {
        Assignee target = null;
        boolean isAudioCall = false;
        // Exactly one selected contact whose entity is an Assignee makes this a direct call; any
        // other selection becomes a meet.
        if (contacts != null && contacts.size() == 1) {
            ContactInfo ci = contacts.get(0);
            Object o = ci.getEntity();
            if (o instanceof Assignee) {
                Assignee u = (Assignee) o;
                target = u;
                isAudioCall = true;
                // Without a binder from the screen, the binder and the video flag are worked out
                // from the peer.
                if (ub == null) {
                    options.userBinder = findUserBinder(u);
                    options.videoCall = isVideoCallAllowed(u);
                }
            }
        }
        if (isAudioCall && FeatureFlags.isMeetEnabled()) {
            if (view != null) {
                view.showConnectingProgress();
            }
            if (ub != null) {
                // Need to check if the contacts are from the Binder. If yes, then attaching the binder id
                if (PermissionUtil.containsAny(binderMembers, contacts)) {
                    options.userBinder = ub;
                } else {
                    options.userBinder = null;
                }
            }

            // A final copy is needed for the anonymous callback below.
            final Assignee user = target;
            LiveMeetManager.getInstance().startAudioCall(meetName, new UserImpl(target), options, new ApiCallback<CallSession>() {

                @Override
                public void onCompleted(CallSession callSession) {
                    // The session is registered before the view opens the call screen for the peer
                    // and closes itself.
                    CallSessionRegistry.getInstance().setActiveSession(callSession);
                    if (view != null) {
                        view.showUser(user);
                        view.hideProgress();
                        view.onClose();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        } else {
            // Stop here if the participant limit is exceeded
            if (contacts != null && contacts.size() > 0
                    && ParticipantLimits.isLimitExceeded(true, ParticipantLimits.getParticipantCount(contacts))) {
                return;
            }
            String boardId = null;
            if (view != null) {
                view.showStartingProgress();
            }
            if (ub != null) {
                // Need to check if the contacts are from the Binder. If yes, then attaching the binder id
                if (PermissionUtil.containsAny(binderMembers, contacts)) {
                    // The binder's board id is sent with the meet only when the selection includes
                    // a binder member.
                    boardId = ub.getBoardId();
                } else {
                    options.userBinder = null;
                }
            }
            // No topic is passed on this path.
            sendInvite(meetName, boardId, contacts, null, options);
        }
    }

    @Override
    public void initialize(List<EntityVO> infos) {

        // Whether the current user is internal is read once and used for sorting the members
        // below.
        isEnterpriseUser = SessionManager.getInstance().getSettings().isInternalUser();

        meetInteractor = createMeetInteractor();
        userInteractor = SessionManager.getInstance();

        //save the binder members
        if (infos != null) {
            for (EntityVO vo : infos) {
                if (vo instanceof BinderMemberVO) {
                    Actor m = ((BinderMemberVO) vo).toBinderMember();
                    // The user's own entry is skipped unless it is a team. An internal user's
                    // external members go only to onlineContacts; every other member goes to both
                    // binderMembers and inviteeContacts. For example, for an internal user with
                    // self, one internal colleague and one external client, self is skipped, the
                    // colleague is added to both lists and the client to onlineContacts.
                    if (m.isTeam() || !m.isMyself()) {
                        if (isEnterpriseUser && m.isExternal()) {
                            onlineContacts.add(ContactInfo.of(m));
                        } else {
                            binderMembers.add(m);
                            inviteeContacts.add(ContactInfo.of(m));
                        }
                    }
                } else if (vo instanceof UserObjectVO) {
                    // Plain user objects are shown as invitees but never count as binder members.
                    inviteeContacts.add(ContactInfo.of(((UserObjectVO) vo).toUserObject()));
                }
            }
        }
    }

    @Override
    public void attachView(ContactPickerView v) {
        // Attaching immediately shows the invitees; passing null just leaves the presenter
        // detached.
        view = v;
        if (view != null) {
            view.showContacts(inviteeContacts);
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void updateContacts(final List<ContactInfo> contacts) {

        // A null or empty list does nothing. Only Assignee entities are sent for presence, but the
        // full list is passed to addContacts when the query completes.
        if (contacts != null && contacts.size() > 0) {
            final List<Assignee> peers = new ArrayList<>();
            for (ContactInfo ci : contacts) {
                if (ci.getEntity() instanceof Assignee) {
                    peers.add((Assignee) ci.getEntity());
                }
            }
            presenceManager.queryPresence(peers, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.d(TAG, "queryPresenceStatus onCompleted.");
                    if (view != null) {
                        view.addContacts(contacts);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    // On a presence error the view is not refreshed; the error is only logged.
                    Log.i(TAG, "queryPresenceStatus error, errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void cleanup() {
        if (meetInteractor != null) {
            meetInteractor.cleanup();
            meetInteractor = null;
        }

        if (userInteractor != null) {
            // The SessionManager instance is dropped rather than cleaned up.
            userInteractor = null;
        }

        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }

    @Override
    public List<ContactInfo> getSelectedContacts() {
        // The internal list itself is returned, not a copy.
        return onlineContacts;
    }

    @Override
    public boolean isVideoSupported() {
        return BelrazoCore.getInstance().getCallSettings().getVideoSettings().isVideoSupported();
    }
}

/*
 * Places and joins audio calls on top of LiveMeetManager meets. startCall starts a meet and
 * invites the single callee. Once the invite succeeds, ring builds the caller's
 * AudioCallSessionImpl, wires the callee's RSVP, the invited-users event and a PeerWatch to it,
 * and stores it in CallManager. joinCall joins an existing meet and builds a session against its
 * host on the first status report. State changes go out as CallEvents on the EventBus, and each
 * session's overridden hangup tears down what was set up for it before leaving or ending the meet.
 */
package com.belrazo.binder.ui.call.impl;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.call.CallConfig;
import com.belrazo.binder.ui.call.CallProvider;
import com.belrazo.binder.ui.call.common.CallManager;
import com.belrazo.binder.ui.call.events.CallEvents;
import com.belrazo.binder.ui.meet.EventBusHelper;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.meetsdk.CompletionCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.impl.AudioCallSessionImpl;
import com.belrazo.sdk2.meet.impl.CallSessionImpl;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallState;

import org.greenrobot.eventbus.Subscribe;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Calls through the calling SDK: a call runs in a meet of its own, which the callee is invited
 * to (the server rings the callee); the call placed last is the CallManager's session.
 */
public class CallProviderImpl implements CallProvider {
    @Override
    public void startCall(final Call call, final User callee, String conversationId, CallConfig.CallOptions options,
                          final ApiCallback<CallSession> callback) {
        // A missing callee fails before any meet is started, so there is nothing to end.
        if (callee == null) {
            if (callback != null) callback.onError(400, "no one to call");
            return;
        }
        final LiveMeetManager manager = LiveMeetManager.getInstance();
        // The callee must be a UserImpl; its user id is what the invite and PeerWatch match
        // against.
        final String peerId = ((UserImpl) callee).getUserObject().getUserId();
        // The new meet is titled with the caller's display name.
        String topic = DisplayNames.getName(SessionManager.getInstance().getCurrentUser());
        manager.startMeetWithUsers(topic, null, new LiveMeetManager.MeetCallback() {
            @Override
            public void onSuccess(final String key) {
                // Only the peer is invited. The meet key from onSuccess is kept to identify the
                // session and its events.
                manager.inviteToMeet(Collections.singletonList(peerId), null, null, null, null, null, null, new CompletionCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        // The session is built only after the invite succeeds, so a failed invite
                        // never places a session in CallManager.
                        callback.onCompleted(ring(call, callee, manager, key, peerId));
                    }

                    @Override
                    public void onFailed(MeetError error) {
                        manager.leaveOrEndMeet(true, null); // no one to call: the call's meet ends
                        callback.onError(error.getCode(), error.getMessage());
                    }
                });
            }

            @Override
            public void onError(int errCode, String errMessage) {
                callback.onError(errCode, errMessage);
            }
        });
    }

    /**
     * The caller's session of the call, ringing the callee: connected when the callee joins the
     * meet, ended when the callee declines or leaves, or the caller hangs up, which ends the meet.
     */
    private static CallSession ring(Call call, User callee, LiveMeetManager manager, final String key, final String peerId) {
        final UserBinder meet = manager.getMeetBinder();
        final BinderInteractorImpl meetMembers = new BinderInteractorImpl();
        final MeetSessionImpl meetSession = new MeetSessionImpl(key);
        // A call handed in to be taken over keeps its identity; otherwise a new Call is keyed by
        // the meet key and named after the callee.
        final AudioCallSessionImpl session = new AudioCallSessionImpl(call != null ? call : new Call(key, callee.getName(), null),
                callee, new MeetImpl(meet), meetSession) {
            @Override
            public void hangup(ApiCallback<String> callback) {
                // Order matters here. The base hangup runs first. Then the member listener and the
                // MeetSession registration are released, so no late RSVP or invite event acts on
                // the ended call. Then ENDED is posted, and finally the meet is ended.
                super.hangup(callback);
                meetMembers.cleanup();
                ActionListenerManager.getInstance().removeObject(key, "MeetSession");
                postState(CallState.ENDED);
                manager.leaveOrEndMeet(true, null);
            }
        };
        // The status is set on the Call itself before the event is posted, so listeners that read
        // the call see CONNECTED.
        meetSession.setOnUsersInvitedEventListener(users -> {
            CallSessionImpl.updateCallStatus(session.getCall(), CallState.CONNECTED, null);
            postState(CallState.CONNECTED);
        });
        // Registered under the meet key so that events for this meet reach meetSession; hangup
        // removes the same key.
        ActionListenerManager.getInstance().putObject(key, "MeetSession", meetSession);
        // The watch unregisters itself in end().
        EventBusHelper.register(new PeerWatch(session, peerId, key));
        // the callee's answer, read again as the meet's members change
        meetMembers.setMembersListener(new BinderInteractor.MembersListener() {
            @Override
            public void onMembersChanged(List<Actor> members) {
                // Only the peer's RSVP is read, once per members change.
                meetMembers.loadRsvpStatus(meet, Collections.singletonList(peerId), false, new Callback<Map<String, Integer>>() {
                    @Override
                    public void onCompleted(Map<String, Integer> rsvp) {
                        if (Integer.valueOf(30).equals(rsvp.get(peerId))) session.hangup(null); // declined
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                    }
                });
            }

            @Override
            public void onTeamsRemoved(List<Actor> teams) {
            }

            @Override
            public void onTeamsAdded(List<Actor> teams) {
            }
        });
        // Loading the meet's binder starts the members updates that drive the listener above.
        meetMembers.loadBinder(meet.getBoardId(), null);
        // Replaces whatever session CallManager held before.
        CallManager.getInstance().setSession(session);
        return session;
    }

    private static void postState(CallState state) {
        EventBusHelper.post(new CallEvents.Event(CallEvents.Type.CALL_STATE_CHANGED, state));
    }

    /** Hangs a call up when its peer leaves the call's meet (roster event 1027) or the meet ends (257). */
    public static class PeerWatch {
        private final CallSession session;
        private final String peerId;
        private final String meetId;

        PeerWatch(CallSession session, String peerId, String meetId) {
            this.session = session;
            this.peerId = peerId;
            this.meetId = meetId;
        }

        @Subscribe
        public void onRosterEvent(EventBusHelper.MeetingEvent event) {
            // Only the watched peer leaving counts; other members coming and going are ignored.
            if (event.getType() == 1027 && event.meeting != null && peerId.equals(event.meeting.getUserId())) end();
        }

        @Subscribe
        public void onMeetEnded(EventBusHelper.SingleObjectEvent event) {
            // meetId is the meet key in ring and the meet id in joinCall, so each watch reacts
            // only to its own meet.
            if (event.getType() == 257 && meetId.equals(event.value)) end();
        }

        private void end() {
            // Unregistering first means a later roster or end event can't reach this watch again.
            // The state check then skips a session that is already ENDED.
            EventBusHelper.unregister(this);
            if (session.getCallState() != CallState.ENDED) session.hangup(null);
        }
    }

    /** Joins the meet's audio call, the host at the other end: hanging up leaves the meet; the call ends with it. */
    @Override
    public void joinCall(final Meet meet, final ApiCallback<CallSession> callback) {
        // The call is keyed by the meet id and named after the meet's topic.
        final Call call = new Call(meet.getMeetId(), meet.getTopic(), null);
        LiveMeetManager.getInstance().joinMeet(meet.getMeetId(), new LiveMeetManager.JoinCallback() {
            private boolean joined;

            @Override
            public void onStatusChanged(String status) {
                // The status can be reported more than once; only the first report builds the
                // session and completes the callback.
                if (joined) return;
                joined = true;
                CallSessionImpl.updateCallStatus(call, CallState.CONNECTED, null);
                UserImpl host = new UserImpl(((MeetImpl) meet).getHost());
                // The watch needs the session, and the session's hangup needs the watch. A
                // one-element array lets the anonymous class reach the watch, which is set just
                // after the session is built.
                final PeerWatch[] watch = new PeerWatch[1];
                CallSession session = new AudioCallSessionImpl(call, host, meet, new MeetSessionImpl(meet.getMeetId())) {
                    @Override
                    public void hangup(ApiCallback<String> callback) {
                        super.hangup(callback);
                        postState(CallState.ENDED);
                        LiveMeetManager.getInstance().leaveOrEndMeet(false, null);
                        EventBusHelper.unregister(watch[0]);
                    }
                };
                // The watch is on the host, so the call ends when the host leaves or the meet
                // ends.
                watch[0] = new PeerWatch(session, host.getUserObject().getUserId(), meet.getMeetId());
                EventBusHelper.register(watch[0]);
                callback.onCompleted(session);
            }

            @Override
            public void onError(int errCode, String errMessage) {
                callback.onError(errCode, errMessage);
            }

            @Override
            public void onHostStatus(LiveMeetManager.HostStatus hostStatus) {
            }
        }, null);
    }
}

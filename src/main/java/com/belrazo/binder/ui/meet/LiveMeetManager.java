package com.belrazo.binder.ui.meet;

import android.app.Activity;
import android.app.Application;
import android.graphics.RectF;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.belrazo.binder.integration.CallStateMonitor;
import com.belrazo.binder.integration.MeetEventNotifier;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.CoBrowseTab;
import com.belrazo.binder.model.entity.MeetBinder;
import com.belrazo.binder.model.entity.Tag;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.MeetInteractor;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.call.CallProvider;
import com.belrazo.binder.ui.call.impl.CallProviderImpl;
import com.belrazo.binder.ui.call.impl.CallSessionRegistry;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.meet.floating.MeetFloatViewImpl;
import com.belrazo.binder.ui.meet.floating.MeetFloatViewManager;
import com.belrazo.binder.ui.meet.video.main.MainVideoController;
import com.belrazo.binder.ui.meet.video.thumbs.MXVideoThumbsContainerView;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.MeetConfigUtil;
import com.belrazo.core.meet.MeetCoreSession;
import com.belrazo.meetsdk.AnnotationController;
import com.belrazo.meetsdk.AudioSession;
import com.belrazo.meetsdk.CameraController;
import com.belrazo.meetsdk.CoBrowseSession;
import com.belrazo.meetsdk.CompletionCallback;
import com.belrazo.meetsdk.LiveSession;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetRoster;
import com.belrazo.meetsdk.MeetSession2;
import com.belrazo.meetsdk.ScreenShare;
import com.belrazo.meetsdk.audio.AudioDevice;
import com.belrazo.meetsdk.participant.ParticipantState;
import com.belrazo.meetsdk.screenshare.AnnotationManager;
import com.belrazo.meetsdk.session.ActivityTracker;
import com.belrazo.meetsdk.session.SessionController;
import com.belrazo.meetsdk.session.SessionMonitor;
import com.belrazo.meetsdk.share.FilePresentingSession;
import com.belrazo.meetsdk.video.VideoProvider;
import com.belrazo.mepsdk.MEPClientBase;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.data.MEPParticipant;
import com.belrazo.mepsdk.impl.MEPClientImpl;
import com.belrazo.mepsdk.listener.OnHostChangedListener;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetExpiredData;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The helper class for LiveMeet.
 */
public class LiveMeetManager implements Foreground.ForegroundCallback, SensorEventListener {
    private static final String TAG = "LiveMeetManager";

    public interface MeetResultCallback {
        void onSuccess(String result);

        void onError(int code, String message);
    }

    /**
     * The states follow a join and leave cycle, and Unspecified is the initial value.
     */
    private enum VideoStatus {
        VideoStatusUnspecified,
        VideoStatusJoining,
        VideoStatusJoined,
        VideoStatusLeaving,
        VideoStatusLeft
    }

    private static volatile LiveMeetManager instance;
    private static ActionListener<Meet> meetListener;

    // activities in which the float view is not shown
    private static final List<String> floatViewClassNames = new ArrayList<>();

    static {
        floatViewClassNames.add(MeetFloatViewImpl.class.getSimpleName());
    }

    private CameraController.Facing cameraFacing;
    private CallStateMonitor.Listener callState;
    private MainVideoController mainVideoController;
    private List<Tag> participants;
    private CallProvider callManager;
    private VoipCheck voipCheck;
    private boolean attending;
    private MeetInteractor.Listener inviteController;
    private Toast toast;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private boolean isProximityOn;
    private boolean mediaStateSaved;
    private boolean audioRouted;
    SessionController sessionController;
    private AudioSession audioSession;
    private FilePresentingSession filePresenter;
    private VideoProvider videoProvider;
    private AudioDevice audioDevice;
    private MeetCoreSession coreSession;
    private AnnotationManager callSession;
    private CoBrowseSession coBrowse;
    private boolean videoJoined;
    private boolean isVoipConnecting;
    private boolean rejoin;
    private boolean eventSuppressed;
    private volatile boolean firstJoin = true;
    private boolean cameraOn = false;
    private VideoStatus videoStatus = VideoStatus.VideoStatusUnspecified;
    /**
     * The string "audio" is the value of Context.AUDIO_SERVICE.
     */
    private AudioManager audioManager = (AudioManager) AppContext.getContext().getSystemService("audio");
    private HashMap<String, ParticipantState> participantCache = new HashMap<>();
    private Object lock = new Object();
    private AtomicInteger joinCounter = new AtomicInteger(0);
    // set once the "meet will expire" warning has been sent
    private boolean expiringWarned = false;
    // set once the "meet expired" event has been sent
    private boolean expiredNotified = false;
    // true while the session is reconnecting
    private boolean reconnecting = false;
    private boolean closing = false;
    private MXVideoThumbsContainerView.DisplayMode thumbsMode = MXVideoThumbsContainerView.DisplayMode.COLLAPSED_MODE;
    // invitee ids grouped by org id ("key_no_org" for users without org)
    private Map<String, List<String>> inviteeGroups = new HashMap<>();

    /**
     * Expiration callbacks notify the SDK meet session listener and the global meet listener, and
     * for the host they also end the meet.
     */
    SessionMonitor.ExpirationListener expirationListener = new SessionMonitor.ExpirationListener() {
        @Override
        public void onSessionExpired(LiveSession session) {
            // The expired notice goes out at most once per manager, and only to the host. The cast
            // applies before the division, so the listener receives whole minutes, for example
            // 3,600,000 ms becomes 60.
            if (isHost() && !expiredNotified) {
                long maxDuration = MeetConfigUtil.getMaxHostDuration();
                MeetSessionImpl meetSession = (MeetSessionImpl) ActionListenerManager.getInstance()
                        .getObject(getMeetId(), "MeetSession");
                if (meetSession != null && meetSession.getOnMeetExpiredEventListener() != null) {
                    meetSession.getOnMeetExpiredEventListener().onEvent((int) maxDuration / 60000);
                }
                if (MeetEventNotifier.getMeetListener() != null) {
                    MeetEventNotifier.getMeetListener().onMeetExpired(getMeetId(), maxDuration);
                }
                expiredNotified = true;
            }
            // Ending is not gated by expiredNotified, so every expiration callback the host
            // receives asks to end the meet.
            if (isHost()) {
                // The id is read before ending starts, so the event posted on completion carries
                // the id of the meet that was ended.
                final String meetId = getMeetId();
                endMeet(new CompletionCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.i(TAG, "End meet because of expiration successfully!");
                        EventBusHelper.SessionEvent event = new EventBusHelper.SessionEvent(257);
                        event.first = meetId;
                        EventBusHelper.post(event);
                    }

                    @Override
                    public void onFailed(MeetError error) {
                        Log.e(TAG,
                                "End meet because of expiration failed and error code is " + error.getCode()
                                + ", error message is " + error.getMessage());
                    }
                });
            }
        }

        @Override
        public void onSessionTimeElapsed(LiveSession session, long elapsed) {
            // Attendees and hosts have separate limits, and a limit of 0 means no limit, so
            // nothing further is checked.
            long maxDuration = !isHost() ? MeetConfigUtil.getMaxAttendeeDuration() : MeetConfigUtil.getMaxHostDuration();
            if (maxDuration == 0L) {
                return;
            }
            long remaining = maxDuration - elapsed;
            // warn the host during the last five minutes
            if (isHost() && !expiringWarned && remaining > 0L && remaining < 300000L) {
                MeetSessionImpl meetSession = (MeetSessionImpl) ActionListenerManager.getInstance()
                        .getObject(getMeetId(), "MeetSession");
                if (meetSession != null && meetSession.getOnMeetWillExpiredEventListener() != null) {
                    meetSession.getOnMeetWillExpiredEventListener()
                            .onEvent(new MeetExpiredData(maxDuration / 60000L, remaining / 60000L));
                }
                if (MeetEventNotifier.getMeetListener() != null) {
                    MeetEventNotifier.getMeetListener().onMeetWillExpire(getMeetId(), remaining, maxDuration);
                }
                expiringWarned = true;
            }
        }

        @Override
        public void onSessionUpToDate(LiveSession session) {
            Log.d(TAG, "onSessionUpToDate");
        }
    };

    LiveSession.EventListener sessionEventsListener = new LiveSession.EventListener() {
        @Override
        public void onComponentStarted(LiveSession session, LiveSession.ComponentType type) {
            Log.d(TAG, "onComponentStarted type = " + type);
            EventBusHelper.post(new EventBusHelper.QuadEvent(531));
            // Event 531 is posted for every component type before the matching join. Other types
            // only post the event.
            if (type == LiveSession.ComponentType.ScreenShare) {
                joinScreenShare();
            } else if (type == LiveSession.ComponentType.FilePresenting) {
                joinFilePresenting(null);
            } else if (type == LiveSession.ComponentType.CoBrowse) {
                joinCoBrowse();
            }
        }

        @Override
        public void onSessionStartReconnecting(LiveSession session) {
            // This flag is cleared again on reconnect, on reconnect failure, and when the session
            // ends.
            reconnecting = true;
            EventBusHelper.post(new EventBusHelper.SessionEvent(265));
            Log.w(TAG, "onSessionStartReconnecting");
            MeetFloatViewManager.getInstance().showReconnecting();
        }

        @Override
        public void onComponentStopped(LiveSession session, LiveSession.ComponentType type) {
            Log.d(TAG, "onComponentStopped type = " + type);
            if (type == LiveSession.ComponentType.ScreenShare) {
                // Stopping a screen share only posts an event, while a co-browse stop also clears
                // the local session.
                EventBusHelper.post(new EventBusHelper.QuadEvent(520));
            } else if (type == LiveSession.ComponentType.CoBrowse) {
                stopCoBrowse(null);
            }
        }

        @Override
        public void onRosterEnter(LiveSession session, MeetRoster roster) {
            Log.d("mSessionEventsListener", "onRosterEnter RosterID=" + roster.getParticipantId());
            EventBusHelper.RosterEvent event = new EventBusHelper.RosterEvent(1025);
            // Rosters from the session are expected to be CoBrowseTab instances; any other
            // MeetRoster throws ClassCastException here and in the leave and update handlers.
            CoBrowseTab sessionRoster = (CoBrowseTab) roster;
            event.first = sessionRoster;
            EventBusHelper.post(event);
            refreshParticipants();
            notifyRosterJoined(sessionRoster);
            if (getMainVideoController() != null) {
                getMainVideoController().onRosterEntered(sessionRoster);
            }
            // A roster without a unique id is never reported as an invited user.
            if (TextUtils.isEmpty(sessionRoster.getUniqueId())) {
                return;
            }
            // only report users that were invited, if an invitee list is known
            if (inviteeGroups != null && !inviteeGroups.isEmpty()) {
                String orgKey = TextUtils.isEmpty(sessionRoster.getOrgId()) ? "key_no_org" : sessionRoster.getOrgId();
                ArrayList<String> invitees = (ArrayList<String>) inviteeGroups.get(orgKey);
                if (invitees == null || !invitees.contains(sessionRoster.getUniqueId())) {
                    return;
                }
            }
            MeetSession meetSession = (MeetSession) ActionListenerManager.getInstance()
                    .getObject(getMeetId(), "MeetSession");
            if (meetSession != null) {
                MeetSessionImpl impl = (MeetSessionImpl) meetSession;
                if (impl.getOnUsersInvitedEventListener() != null) {
                    UserImpl user = new UserImpl(sessionRoster);
                    impl.getOnUsersInvitedEventListener().onEvent(Arrays.asList(new User[]{user}));
                }
            }
        }

        @Override
        public void onSessionStatusChanged(LiveSession session, LiveSession.SessionStatus status) {
            EventBusHelper.StatusEvent event = new EventBusHelper.StatusEvent(1281);
            event.setStatus(status);
            EventBusHelper.post(event);
        }

        @Override
        public void onRosterLeave(LiveSession session, MeetRoster roster) {
            EventBusHelper.RosterEvent event = new EventBusHelper.RosterEvent(1027);
            CoBrowseTab sessionRoster = (CoBrowseTab) roster;
            event.first = sessionRoster;
            EventBusHelper.post(event);
            refreshParticipants();
            notifyRosterLeft(sessionRoster);
            if (getMainVideoController() != null) {
                getMainVideoController().onRosterLeft(sessionRoster);
            }
        }

        @Override
        public void onRosterUpdate(LiveSession session, MeetRoster roster) {
            Log.d("mSessionEventsListener",
                    "onRosterUpdate RosterID=" + roster.getParticipantId() + ", the audio status is "
                    + roster.getAudioStatus());
            EventBusHelper.RosterEvent event = new EventBusHelper.RosterEvent(1026);
            CoBrowseTab sessionRoster = (CoBrowseTab) roster;
            event.first = sessionRoster;
            EventBusHelper.post(event);
            refreshParticipants();
            if (getMainVideoController() != null) {
                getMainVideoController().onRosterUpdated(sessionRoster);
                getMainVideoController().onRosterStatusUpdated(sessionRoster);
            }
            // When my own roster reports both an audio status and a telephony status, VoIP audio
            // is stopped, leaving telephony as my only audio path.
            if (roster.isMyself() && roster.getAudioStatus() != MeetRoster.AudioStatus.None
                    && roster.getTelephonyStatus() != MeetRoster.TelephonyStatus.None) {
                LiveMeetManager.logMeetMessage("Quit audio because of telephony joined");
                LiveMeetManager.getInstance().stopAudio(null);
            }
            // This runs after the telephony check, so the toast reflects the update that was just
            // posted.
            notifyAudioStatus(sessionRoster);
        }

        @Override
        public void onSessionReconnectFailed(LiveSession session) {
            // A failed reconnect clears the flag before leaving, so later checks do not see a
            // reconnect still in progress.
            reconnecting = false;
            EventBusHelper.post(new EventBusHelper.SessionEvent(266));
            leaveMeet(null);
        }

        @Override
        public void onNetworkStatusChanged(boolean status) {
            EventBusHelper.SessionEvent event = new EventBusHelper.SessionEvent(267);
            event.first = status;
            EventBusHelper.post(event);
        }

        @Override
        public void onSessionReconnected(LiveSession session) {
            Log.i(TAG, "onSessionReconnected");
            reconnecting = false;
            EventBusHelper.post(new EventBusHelper.SessionEvent(264));
            MeetFloatViewManager.getInstance().hideReconnecting();
            // After a reconnect, screen share and co-browse are joined again only when the session
            // still reports them as started and there is no local object for them.
            if (isScreenSharingStarted() && getAnnotationManager() == null) {
                joinScreenShare();
            }
            if (isCoBrowseStarted() && coBrowse == null) {
                joinCoBrowse();
            }
            CoBrowseTab myRoster = getMyRoster();
            if (myRoster != null && myRoster.isTelephonyJoined() && getHostRoster() == null) {
                MeetBinder meetBinder = getMeetBinder();
                if (meetBinder != null) {
                    Actor owner = meetBinder.getOwner();
                    if (owner != null && owner.isMyself()) {
                        resumePresenting(null);
                    }
                }
            }
        }

        @Override
        public void onSessionEnded(LiveSession session) {
            Log.d(TAG, "onSessionEnded");
            reconnecting = false;
            MeetFloatViewManager.getInstance().hideReconnecting();
            EventBusHelper.SessionEvent event = new EventBusHelper.SessionEvent(257);
            // The id is read before cleanupSession runs, and subscribers receive the event before
            // the session state is cleared.
            event.first = getMeetId();
            EventBusHelper.post(event);
            cleanupSession();
        }
    };

    SessionMonitor.RoleListener roleListener = new SessionMonitor.RoleListener() {
        @Override
        public void onPresenterChanged() {
            Log.d(TAG, "onPresenterChanged isPresenter=" + isPresenter());
            EventBusHelper.post(new EventBusHelper.RosterEvent(1028));
        }

        @Override
        public void onHostChanged() {
            Log.d(TAG, "onHostChanged isHost=" + isHost());
            EventBusHelper.post(new EventBusHelper.RosterEvent(1034));
            // The listener is read once and kept final, so the asynchronous callback uses the
            // listener that was current when the host changed.
            final OnHostChangedListener listener =
                    ((MEPClientImpl) MEPClientBase.getInstance()).getOnHostChangedListener();
            if (listener != null) {
                Log.d(TAG, "onHostChanged: callback to 3rd-party APP");
                UserBinder userBinder = getSessionController().getUserBinder();
                // The host is captured once, before either path, so the delayed query result is
                // paired with the host at the time of the change.
                final MEPParticipant host = new MEPParticipant(getHostRoster());
                if (userBinder != null) {
                    Log.d(TAG, "onHostChanged: I'm invited");
                    listener.onHostChanged(new MeetImpl(userBinder), host);
                } else {
                    Log.d(TAG, "onHostChanged: I'm not invited");
                    LiveMeetManager.this.queryMeet(LiveMeetManager.this.getMeetId(), true, new Callback<UserBinder>() {
                        @Override
                        public void onCompleted(UserBinder result) {
                            Log.i(TAG, "queryMeet: onCompleted");
                            if (listener != null) {
                                listener.onHostChanged(result == null ? null : new MeetImpl(result), host);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "queryMeet: errorCode={}, message={}", errorCode, message);
                            if (listener != null) {
                                listener.onHostChanged(null, host);
                            }
                        }
                    });
                }
            }
        }
    };

    private final AnnotationManager.Listener screenShareListener = new AnnotationManager.Listener() {
        @Override
        public void onPaused(ScreenShare screenShare) {
            FragmentLauncher.showToast(AppContext.getContext(),
                    AppContext.getString(R.string.Screen_sharing_paused));
        }

        @Override
        public void onReconnecting(ScreenShare screenShare) {
            // A reconnecting toast is shown only while sharing is marked as started.
            if (isScreenSharingStarted()) {
                FragmentLauncher.showToast(AppContext.getContext(),
                        AppContext.getString(R.string.Connecting));
            }
        }

        @Override
        public void onResumed(ScreenShare screenShare) {
            FragmentLauncher.showToast(AppContext.getContext(),
                    AppContext.getString(R.string.Screen_sharing_resumed));
        }

        @Override
        public void onStateChanged(ScreenShare screenShare) {
        }
    };

    private final CoBrowseSession.StopListener coBrowseListener = new CoBrowseSession.StopListener() {

        @Override
        public void onStopped(MeetError error) {
            stopCoBrowse(error);
        }
    };

    private String lastToastMessage = null;
    private long lastToastTime = 0L;
    public boolean audioMuted = false;

    private FilePresentingSession.DrawListener drawListener = new FilePresentingSession.DrawListener() {
        @Override
        public void onHyperLinkPositionUpdated(MeetSession2 meetSession, RectF position, AnnotationTool toolType,
                                               boolean showHyperLinkAndQuickAction) {
            EventBusHelper.QuadEvent event = new EventBusHelper.QuadEvent(523);
            event.first = meetSession;
            event.second = position;
            event.third = toolType;
            event.fourth = showHyperLinkAndQuickAction;
            EventBusHelper.post(event);
        }

        @Override
        public void onHyperLinkReleased(MeetSession2 meetSession) {
            EventBusHelper.QuadEvent event = new EventBusHelper.QuadEvent(522);
            event.first = meetSession;
            EventBusHelper.post(event);
        }

        @Override
        public void onHyperLinkHovered(MeetSession2 meetSession) {
            EventBusHelper.QuadEvent event = new EventBusHelper.QuadEvent(521);
            event.first = meetSession;
            EventBusHelper.post(event);
        }

        @Override
        public void onYouTubeLinkPlayed(MeetSession2 meetSession, Object object) {
            EventBusHelper.QuadEvent event = new EventBusHelper.QuadEvent(525);
            event.first = meetSession;
            event.second = object;
            EventBusHelper.post(event);
        }

        @Override
        public void onYouTubeLinkPaused(MeetSession2 meetSession, Object object) {
            EventBusHelper.QuadEvent event = new EventBusHelper.QuadEvent(526);
            event.first = meetSession;
            event.second = object;
            EventBusHelper.post(event);
        }

        @Override
        public void onYouTubeLinkPositionUpdated(MeetSession2 meetSession, boolean showQuickAction, RectF position) {
            EventBusHelper.QuadEvent event = new EventBusHelper.QuadEvent(527);
            event.first = meetSession;
            event.second = showQuickAction;
            event.third = position;
            EventBusHelper.post(event);
        }

        @Override
        public void onYouTubeLinkReleased(MeetSession2 meetSession) {
            EventBusHelper.QuadEvent event = new EventBusHelper.QuadEvent(524);
            event.first = meetSession;
            EventBusHelper.post(event);
        }

        @Override
        public void onPositionUpdateRequested() {
            EventBusHelper.post(new EventBusHelper.QuadEvent(514));
        }
    };

    private AnnotationController.Listener annotationListener = new AnnotationController.Listener() {
        @Override
        public void onEnabledChanged(AnnotationController controller, boolean enabled) {
            // Enabled and visibility changes post the same event with only the controller, so
            // receivers must read the new state from the controller.
            EventBusHelper.AnnotationEvent event = new EventBusHelper.AnnotationEvent(2306);
            event.first = controller;
            EventBusHelper.post(event);
        }

        @Override
        public void onVisibilityChanged(AnnotationController controller, boolean visible) {
            EventBusHelper.AnnotationEvent event = new EventBusHelper.AnnotationEvent(2306);
            event.first = controller;
            EventBusHelper.post(event);
        }

        @Override
        public void onStateChanged(AnnotationController controller, AnnotationController.State state) {
            // State changes use a separate event that also carries the new state.
            EventBusHelper.AnnotationEvent event = new EventBusHelper.AnnotationEvent(2305);
            event.first = controller;
            event.second = state;
            EventBusHelper.post(event);
        }
    };

    private long lastActivityTime = 0L;//milliseconds
    Application application;
    Foreground foreground;

    protected LiveMeetManager(Application app) {
        this.application = app;
        // Any exception here is printed and swallowed, so the steps after the failing one, such as
        // EventBus registration, are skipped without the caller knowing.
        try {
            ActivityTracker.getInstance().init(application);
            ActivityTracker.getInstance().setListener(new ActivityTracker.Listener() {
                @Override
                public void onActivityChanged(boolean isBackground, Activity act) {
                    Log.d(TAG, "onActivityChanged isBackground=" + isBackground);
                    // The float view is handled only when coming to the foreground during a meet
                    // with other participants still present. It is hidden in meet activities and
                    // shown elsewhere only if enabled.
                    if (!isBackground && act != null && LiveMeetManager.isMeetInProgress()
                            && !allOthersLeft()) {
                        if (LiveMeetManager.isMeetActivity(act)) {// not display the float view in Meet.
                            Log.d(TAG, "onActivityChanged hideFloatView=");
                            MeetFloatViewManager.getInstance().hideFloatView();
                        } else if (MeetFloatViewManager.getInstance().isFloatViewEnabled()) {
                            Log.d(TAG, "onActivityChanged showFloatView=");
                            MeetFloatViewManager.getInstance().showFloatView();
                        }
                    }
                }

                @Override
                public void onActivityRemoved(boolean isBackground, Activity act) {
                }
            });
            foreground = Foreground.getInstance();
            LiveSession.init(app);
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initialize(Application application) throws Exception {
        // Only a null Application is rejected. A bad Application passed on the first call stays in
        // the instance.
        if (application == null) {
            throw new IllegalArgumentException("<app> must not be null!");
        }
        // This is double-checked locking on the volatile instance. After the first successful
        // call, later calls are ignored, even with a different Application.
        if (instance == null) {
            synchronized (LiveMeetManager.class) {
                if (instance == null) {
                    instance = new LiveMeetManager(application);
                }
            }
        }
    }

    private void shareFileUri(Uri fileUri, final CompletionCallback<Void> callback) {
        logMeetFormatted(TAG, "shareWithFile(), fileUri={}", fileUri);
        FilePresentingSession fileShareProvider = getFileShareProvider();
        fileShareProvider.shareFileUri(fileUri, new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                logMeetEvent(TAG, "shareWithFile() onCompleted");
                // The caller is notified before the share event is posted. The share event is
                // posted only on success, never on failure.
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postShareEvent();
            }

            @Override
            public void onFailed(MeetError error) {
                logMeetFormatted(TAG, "shareWithFile() onFailed, error={}", error);
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    private void shareFilePath(String filePath, final CompletionCallback<Void> callback) {
        logMeetFormatted(TAG, "shareWithFile(), filePath={}", filePath);
        FilePresentingSession fileShareProvider = getFileShareProvider();
        fileShareProvider.shareFilePath(filePath, new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                logMeetEvent(TAG, "shareWithFile() onCompleted");
                // Same order as in shareFileUri: the callback runs first, then the share event is
                // posted, and only on success.
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postShareEvent();
            }

            @Override
            public void onFailed(MeetError error) {
                logMeetFormatted(TAG, "shareWithFile() onFailed, error={}", error);
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    private void startAudioCall(ApiCallback<CallSession> callback) {
        // The call provider is created lazily, once, and reused on later calls.
        if (callManager == null) {
            callManager = new CallProviderImpl();
        }

        if (null != callback) {
            // The callback is registered by its hashCode, not by reference, so two callbacks with
            // equal hashes map to the same key. It is not invoked here.
            CallSessionRegistry.getInstance().registerCallback(callback.hashCode());
            Log.i(TAG, "startAudioCall: callback hash={}", callback.hashCode());
        }
    }

    private void notifyAudioStatus(CoBrowseTab changedRoster) {
        // Audio toasts appear only while in the meet, and only for other participants whose audio
        // status is known.
        if (!isInMeet()) {
            return;
        }

        if (changedRoster != null && !changedRoster.isMyself() && changedRoster.isAudioStatusKnown()) {
            // The order of checks matters. Neither VoIP nor telephony joined means the participant
            // left audio. Unmuted requires both paths unmuted, and any muted path counts as muted.
            if (!changedRoster.isVoipJoined() && !changedRoster.isTelephonyJoined()) {
                showToast(AppContext.formatString(R.string._left_audio_session,
                        DisplayNames.getName(changedRoster)));
            } else if (!changedRoster.isVoipMuted() && !changedRoster.isTelephonyMuted()) {
                showToast(AppContext.formatString(R.string._is_unmuted,
                        DisplayNames.getName(changedRoster)));
            } else {
                showToast(AppContext.formatString(R.string._is_muted,
                        DisplayNames.getName(changedRoster)));
            }
        }
    }

    private void stopCoBrowse(MeetError error) {
        // A second call is a no-op, so the stop callback and the component-stopped event can both
        // arrive without posting the stopped event twice.
        if (null == coBrowse) {
            return;
        }

        // The session is cleared before the event is posted, so handlers already see co-browse as
        // stopped.
        coBrowse = null;
        EventBusHelper.QuadEvent coBrowseStoppedEvent = new EventBusHelper.QuadEvent(529);
        coBrowseStoppedEvent.first = error;
        EventBusHelper.post(coBrowseStoppedEvent);
        // If the camera was on, the view returns to full screen and cameraOn is cleared, so this
        // happens only once per stop.
        if (cameraOn) {
            Log.i(TAG, "cobrowseStopped: meet ended? " + !isMeetInProgress());
            switchToFullScreen();
            cameraOn = false;
        }
    }
}

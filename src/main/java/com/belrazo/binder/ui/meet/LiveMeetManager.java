/*
 * Coordinates the single live meet this app can hold at a time: starting, joining, leaving and
 * ending it, and driving its audio, video, chat, screen share, file share and co-browse parts.
 * initialize() creates one instance, and the current SessionProvider is stored in sessionProvider
 * when a start or join completes. Most public methods first test that field and fail with a
 * MeetErrors code such as 274 or 259, or return a default, when no session is held. The session,
 * role, expiry, voip and share listeners turn SDK callbacks into numbered EventBusHelper events
 * for the UI, and they keep the provider fields in step with the session. cleanup() runs after a
 * leave, an end or a session end and resets every per-meet field, so the next start or join begins
 * from a clean state. Foreground callbacks leave video in the background and rejoin it in the
 * foreground, and the proximity sensor holds or releases a screen-off wake lock.
 */
package com.belrazo.binder.ui.meet;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.belrazo.binder.framework.config.ConfigManager;
import com.belrazo.binder.common.event.MeetEvent;
import com.belrazo.binder.common.event.SubscribeEvent;
import com.belrazo.binder.common.feature.FeatureFlags;
import com.belrazo.binder.common.settings.AppSettings;
import com.belrazo.binder.common.video.VideoPicker;
import com.belrazo.binder.settings.BinderConfig;
import com.belrazo.binder.config.MeetSettings;
import com.belrazo.binder.control.MeetOptionsManager;
import com.belrazo.binder.control.VideoLifecycle;
import com.belrazo.binder.core.AnnotationStore;
import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.integration.MeetEventNotifier;
import com.belrazo.binder.model.entity.AccountEntity;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Agent;
import com.belrazo.binder.model.entity.AgentFolder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.CoBrowseTab;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.Meeting;
import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.model.entity.DialIn;
import com.belrazo.binder.model.entity.Tag;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.AccountListInteractor;
import com.belrazo.binder.model.interactor.BinderContentInteractor;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.ImageUploaderImpl;
import com.belrazo.binder.model.interactor.MeetInteractor;
import com.belrazo.binder.model.interactor.MeetSessionInteractor;
import com.belrazo.binder.model.interactor.PreconditionChecker;
import com.belrazo.binder.model.interactor.RecordingInteractor;
import com.belrazo.binder.model.interactor.RecordingRequest;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.model.vo.UriUtils;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.call.CallConfig;
import com.belrazo.binder.ui.call.CallProvider;
import com.belrazo.binder.ui.call.common.CallManager;
import com.belrazo.binder.ui.call.impl.CallProviderImpl;
import com.belrazo.binder.ui.call.impl.CallSessionRegistry;
import com.belrazo.binder.ui.call.pstn.PSTNManager;
import com.belrazo.binder.ui.call.uc.UcCallManager;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.common.MeetErrorDialogs;
import com.belrazo.binder.ui.common.Preferences;
import com.belrazo.binder.ui.meet.floating.MeetFloatViewImpl;
import com.belrazo.binder.ui.meet.floating.MeetFloatViewManager;
import com.belrazo.binder.ui.meet.ring.RingCallManager;
import com.belrazo.binder.ui.meet.video.main.MainVideoController;
import com.belrazo.binder.ui.meet.video.main.VideoWindow;
import com.belrazo.binder.ui.meet.video.thumbs.MXVideoThumbsContainerView;
import com.belrazo.binder.ui.notification.NotificationCenter;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.ErrorHelper;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.InputChecks;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MeetConfigUtil;
import com.belrazo.binder.ui.util.MeetErrorUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.VideoUtils;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.core.BelrazoCore;
import com.belrazo.core.meet.MeetCoreSession;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.meetsdk.AnnotationController;
import com.belrazo.meetsdk.AudioProvider;
import com.belrazo.meetsdk.CameraController;
import com.belrazo.meetsdk.CoBrowseSession;
import com.belrazo.meetsdk.CompletionCallback;
import com.belrazo.meetsdk.ComponentProvider;
import com.belrazo.meetsdk.LiveSession;
import com.belrazo.meetsdk.MeetChat;
import com.belrazo.meetsdk.MeetChatMessage;
import com.belrazo.meetsdk.MeetComponent;
import com.belrazo.meetsdk.MeetController;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetSession2;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.ScreenShare;
import com.belrazo.meetsdk.Telephony;
import com.belrazo.meetsdk.VoipCall;
import com.belrazo.meetsdk.audio.AudioDevice;
import com.belrazo.meetsdk.error.MeetErrors;
import com.belrazo.meetsdk.fileshare.FileShareProvider;
import com.belrazo.meetsdk.screenshare.AnnotationManager;
import com.belrazo.meetsdk.session.ActivityTracker;
import com.belrazo.meetsdk.session.MeetSession;
import com.belrazo.meetsdk.session.SessionConfig;
import com.belrazo.meetsdk.session.SessionFactory;
import com.belrazo.meetsdk.session.SessionMonitor;
import com.belrazo.meetsdk.session.SessionProvider;
import com.belrazo.meetsdk.video.VideoProvider;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.mepsdk.MEPClientBase;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.data.MEPParticipant;
import com.belrazo.mepsdk.impl.MEPClientImpl;
import com.belrazo.mepsdk.listener.OnHostChangedListener;
import com.belrazo.sdk.ChatClientInternal;
import com.belrazo.sdk.chat.controller.ChatContentFilter;
import com.belrazo.sdk.chat.controller.OnChatContentFilteredListener;
import com.belrazo.sdk.chat.model.ChatContent;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetExpiredData;
import com.belrazo.sdk2.chat.impl.ChatClientImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.impl.CallSessionImpl;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;
import com.belrazo.util.MessageFormatter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The helper class for LiveMeet.
 *
 * Meeting singleton. getInstance() returns the static field as it is, so the static helpers below
 * check it for null before touching the session; the non-static paths expect it to be set.
 *
 * Manages the single live meet session: joining, media toggles, recording, screen share and
 * presenter control. It also listens to app foreground changes and to the proximity sensor, which
 * drives the wake lock.
 *
 * Coordinates a live meet session: the audio, video, screen-share and file-share providers, the
 * meet options and the events posted to the UI. The single instance is held in the volatile field
 * below.
 *
 * This class pauses and restores video when the app moves between background and foreground. It
 * also passes itself to the audio device manager as the proximity listener when audio joins.
 */
// Manages the live meet: its session, audio and video state, file sharing and invitations.
public class LiveMeetManager implements Foreground.ForegroundCallback, SensorEventListener {
    /**
     * Log tag for this class; many calls below pass the same literal string instead of this
     * constant.
     */
    private static final String TAG = "LiveMeetManager";

    /**
     * Preferences keys written by saveAndLeaveVoip and read by restoreVoip, which removes both
     * before using them, so a saved VoIP state is restored at most once.
     */
    public static final java.lang.String KEY_SAVED_MUTE_STATUS = "KEY_MEET_SAVED_MUTE_STATUS";
    public static final java.lang.String KEY_SAVED_SESSION_ID = "KEY_MEET_SAVED_SESSION_ID";

    public interface MeetResultCallback {
        void onSuccess(String result);

        void onError(int code, String message);
    }

    /**
     * onStatusChanged receives the session key after a successful account join. onError receives an
     * error code and its message.
     */
    public interface JoinCallback {
        void onStatusChanged(String status);

        void onError(int errCode, String errMessage);

        /**
         * joinMeetWithAccount calls this only with WAITING, for a personal room where no
         * participant reports isConversation(); it sends no other HostStatus value.
         */
        void onHostStatus(HostStatus hostStatus);
    }

    /**
     * onAlreadyJoined is also delivered when audio was already joined, not only after a new join.
     */
    public interface VoipCallback {
        /**
         * Receives the SDK error of a failed VoIP join, code 1 when joinAudioWithVoip runs outside
         * a session, and code 1025 from VoipCheck when VoIP is disabled.
         */
        void onFailed(MeetError error);

        void onAlreadyJoined();
    }

    /**
     * startSession hands the new session key to onSuccess; a failed precondition check and a
     * failed session start both arrive at onError with the error's code and message.
     */
    public interface MeetCallback {
        void onSuccess(String meetId);

        void onError(int errCode, String errMessage);
    }

    public enum HostStatus {
        WAITING,
        HOST_NOT_AVAILABLE,
        HOST_JOINED
    }

    /**
     * The states follow a join and leave cycle, and Unspecified is the initial value.
     * The status goes to VideoStatusLeft when video disconnects and back to VideoStatusUnspecified
     * in cleanup().
     * Only VideoStatusJoining is checked here, by isVideoJoining.
     */
    private enum VideoStatus {
        VideoStatusUnspecified,
        VideoStatusJoining,
        /**
         * Set only by joinVideo's completion; isVideoJoined compares against it, and joinVideo
         * completes at once without a new join while it holds.
         */
        VideoStatusJoined,
        VideoStatusLeaving,
        VideoStatusLeft
    }

    /**
     * volatile, so other threads see a fully published instance.
     * Volatile so every thread sees the same instance once it is published. joinMeetWithAccount
     * reads it directly instead of through an accessor.
     */
    private static volatile LiveMeetManager instance;
    private static ActionListener<Meet> meetListener;
    private static final List<String> meetIds = new ArrayList<>();

    // activities in which the float view is not shown
    private static final List<String> floatViewClassNames = new ArrayList<>();

    static {
        // The list holds only the float view class's simple name; startScreenShare passes it to
        // the session's annotation manager.
        floatViewClassNames.add(MeetFloatViewImpl.class.getSimpleName());
    }

    /**
     * cleanup() puts this back to the front camera for the next meet.
     */
    private CameraController.Facing cameraFacing;
    /**
     * Media flags requested for the next join, set through updateMediaState. joinAudioWithVoip
     * clears audioOn and joinVideo clears videoOn once they are used, and isCallActive and
     * isScreenSharePermitted fall back to config defaults while this is null.
     */
    private MeetSettings.MediaFlags callState;
    /**
     * The roster handlers forward enter, leave and update events to it only when it is non-null.
     */
    private MainVideoController mainVideoController;
    /**
     * Binder tags cached by findMemberValue on its first call; cleanup() sets it back to null so
     * the next meet reads its own tags.
     */
    private List<Tag> participants;
    /**
     * Created on demand by initCallManager or joinAudioCall and dropped in cleanup(), so each meet
     * gets a fresh call provider.
     */
    private CallProvider callManager;
    /**
     * VoipCheck kept by joinMeetWithAccount while a personal room waits for someone to be present;
     * clearPendingJoin runs it and drops it.
     */
    private VoipCheck overlay;
    private boolean attending = false;
    /**
     * Created once by registerInviteListener and dropped by cleanup(), so the next session
     * attaches a fresh handler.
     */
    private MeetInteractor.InviteHandler inviteController;
    /**
     * The toast last shown by showToast; a new toast is skipped while this one's view is still
     * shown, and cleanup() cancels it.
     */
    private Toast toast;
    /**
     * The power service and the proximity screen-off wake lock made from it; both are created
     * lazily by acquireWakeLock and dropped in cleanup().
     */
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    /**
     * Snapshot of the CallSettings proximity and video switches, taken by suspendMediaState;
     * resumeMediaState restores them only while mediaStateSaved is true.
     */
    private boolean isProximityOn;
    private boolean mediaStateSaved;
    private boolean savedVideoEnabled;
    /**
     * Set from outside through setAudioRouted; onBecameForeground hides the float view only when
     * it is true. cleanup() clears it.
     */
    private boolean audioRouted;
    /**
     * The current session, or null outside a meet. The start and join completions set it and
     * cleanup() clears it, and most null checks in this class test it through getSession().
     */
    SessionProvider sessionProvider;
    private AudioProvider audioSession;
    /**
     * The joined VoIP call; being non-null is what marks audio as joined. leaveAudio, the
     * onAudioLeft callback and cleanup() clear it.
     */
    private AudioProvider audioProvider;
    /**
     * Set by joinFileShare's completion; the start-share methods join file share first while it is
     * null, and the share's onClosed callback clears it.
     */
    private FileShareProvider filePresenter;
    /**
     * Non-null only after joinVideo completes; quitVideo, onVideoDisconnected and cleanup() set it
     * back to null.
     */
    private VideoProvider videoProvider;
    /**
     * Audio routing device made on each VoIP join, with the previous one released first;
     * leaveAudio stops it and cleanup() releases it.
     */
    private AudioDevice audioDevice;
    private MeetCoreSession coreSession;
    private AnnotationController annotationController;
    /**
     * The current screen share, set only through onScreenshareStarted and cleared by
     * onScreenshareStopped or cleanup(); startScreenShare refuses and joinScreenShare completes at
     * once while it is set.
     */
    private AnnotationManager screenShareProvider;
    /**
     * The current co-browse, stored by setCurrentPresenter; stopCoBrowse and cleanup() clear it,
     * and startCoBrowse refuses with 2050 while it is set.
     */
    private CoBrowseSession coBrowse;
    /**
     * Set once joinChat succeeds; later joinChat calls return early while it is set.
     */
    private MeetChat chat;
    private MeetController meetController;
    /**
     * Render window handed to joinVideo, created there on demand; quitVideo and cleanup() detach
     * it from its owner view and drop it.
     */
    private VideoWindow videoView;
    /**
     * Camera mode saved by onBecameBackground when my own video was on, so onBecameForeground can
     * turn the same camera on again after video rejoins.
     */
    private VideoProvider.Camera sharingProvider;
    /**
     * Whether my own video is on, as returned by isSharing. turnOnMyVideo sets it right after the
     * request, before the SDK answers, and its failure, turnOffMyVideo, quitVideo and a video
     * disconnect clear it.
     */
    private boolean videoJoined;
    /**
     * Backs isScreenSharing and setScreenSharing: set when the app goes to the background with my
     * video on, and cleared once the camera is turned back on in the foreground.
     */
    private boolean isVoipConnecting;
    private boolean rejoin;
    /**
     * Set by setSelfHidden; while true, the MeetEvent handler ignores event 5001.
     */
    private boolean eventSuppressed;
    private volatile boolean firstJoin = true;
    private volatile boolean active = true;
    private volatile boolean running = true;
    private boolean meetActive = false;
    /**
     * Set when this side starts a screen share or a co-browse, and by setJoinOptions. When a share
     * stops while it is set, the float view is switched to full screen and the flag is cleared.
     */
    private boolean cameraOn = false;
    /**
     * joinVideo moves this from Unspecified to Joining and then Joined, or back to Unspecified on
     * failure; quitVideo moves it through Leaving to Left, and cleanup() resets it.
     */
    private VideoStatus videoStatus = VideoStatus.VideoStatusUnspecified;
    /**
     * Used only by restoreVoip, which sets the audio mode back to normal before joining VoIP
     * again.
     */
    private AudioManager audioManager = (AudioManager) AppContext.getContext().getSystemService("audio");
    /**
     * Per-meet cache keyed by string; cleanup() clears it.
     * This holds the latest state for each participant id, as reported by the voip listener.
     */
    private HashMap<String, VoipCall.ParticipantState> participantCache = new HashMap<>();
    /**
     * Monitor held by getHostRoster and getMyRoster around their reads of sessionProvider.
     */
    private Object lock = new Object();
    private AtomicInteger joinCounter = new AtomicInteger(0);
    /**
     * Chat messages received during the meet, shown as the chat badge; reported by
     * getChatMessageCount(). resetChatMessageCount sets it back to 0 atomically.
     */
    private AtomicInteger chatMessageCount = new AtomicInteger(0);
    // set once the "meet will expire" warning has been sent
    private boolean expiringWarned = false;
    // set once the "meet expired" event has been sent
    private boolean expiredNotified = false;
    // true while the session is reconnecting
    private boolean reconnecting = false;
    /**
     * Set by setScreenShareHidden and returned by isVideoHiddenState. While true,
     * checkToJoinScreenShare does nothing, a failed startScreenShare does not fall back to
     * joining, and a join that completes is quit again.
     */
    private boolean closing = false;
    private boolean exiting = false;
    /**
     * Thumbnail layout saved when the app goes to the background and put back on the video view
     * after video rejoins in the foreground.
     */
    private MXVideoThumbsContainerView.ViewMode thumbsMode = MXVideoThumbsContainerView.ViewMode.COLLAPSED_MODE;
    // invitee ids grouped by org id ("key_no_org" for users without org)
    private Map<String, List<String>> inviteeGroups = new HashMap<>();
    /**
     * Cleared nowhere and read nowhere in this class.
     */
    private Map<String, List<String>> stringListsByKey = new HashMap<>();
    /**
     * Together with lastJoinTime, lets showToast drop a repeat of the same text shown less than 10
     * seconds earlier.
     */
    private String lastToastMessage = null;
    /**
     * Time in milliseconds when showToast last showed a toast; cleanup() sets it to 0.
     */
    private long lastJoinTime = 0L;
    /**
     * Public flag for the next join, set by setJoinOptions and reset to false by cleanup().
     */
    public boolean audioMuted = false;
    /**
     * Public flag that cleanup() sets back to false at its very end.
     */
    public boolean forceLeave = false;
    /**
     * Returned by getStartTime and written by setLastActivityTime; cleanup() sets it back to 0.
     */
    private long lastActivityTime = 0L;//milliseconds
    /**
     * The application passed to initialize; used for the session start and join, the meet service
     * and the screen size read by startShareWhiteBoard.
     */
    Application application;
    /**
     * The start and join completions register this object here and cleanup() unregisters it, so
     * background and foreground callbacks arrive only while a meet is held.
     */
    Foreground foreground;

    /**
     * Attached to each new session by the start and join paths; it enforces the configured maximum
     * meet length, warning the host before it runs out and ending the meet when it expires.
     */
    SessionMonitor.ExpirationListener meetExpiryListener = new SessionMonitor.ExpirationListener() {
        @Override
        public void onSessionExpired(LiveSession session) {
            // Only the host is notified, and only once per meet. The session's listener gets the
            // limit in whole minutes; for example, a 3,600,000 ms limit gives 60.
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
            // The host ends the meet every time expiry is reported, even after the notice has been
            // sent; endMeet itself does nothing unless this side is broadcasting.
            if (isHost()) {
                // The id is captured before ending, because cleanup() clears the session and
                // getMeetId() would then return an empty string.
                final String meetId = getMeetId();
                endMeet(new CompletionCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.i(TAG, "End meet because of expiration successfully!");
                        EventBusHelper.SingleObjectEvent event = new EventBusHelper.SingleObjectEvent(257);
                        event.value = meetId;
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
            // Attendees are measured against their own limit, but only the host is warned below. A
            // limit of 0 means the meet has no limit, so the check stops here.
            long maxDuration = !isHost() ? MeetConfigUtil.getMaxAttendeeDuration() : MeetConfigUtil.getMaxHostDuration();
            if (maxDuration == 0L) {
                return;
            }
            // For example, a limit of 3,600,000 ms with 3,420,000 ms elapsed leaves 180,000 ms,
            // which is inside the five-minute window, so the host is warned with 60 minutes total
            // and 3 minutes left.
            long remaining = maxDuration - elapsed;
            // warn the host during the last five minutes
            if (isHost() && !expiringWarned && remaining > 0L && remaining < 300000L) {
                // The session object is looked up by meet id in the shared listener registry; a
                // missing session or listener skips only that notice, and the flag below is still
                // set.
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

    /**
     * Passed to SessionFactory on both start and join. Each callback turns a session change into a
     * UI event and keeps this object's component fields and flags in step with the session.
     */
    LiveSession.EventListener sessionListener = new LiveSession.EventListener() {
        @Override
        public void onComponentStarted(LiveSession session, MeetComponent.Type type) {
            // Event 531 is posted for any component type. Screen share, file presenting and
            // co-browse are then joined automatically, so this side follows a component started by
            // anyone in the meet.
            Log.d(TAG, "onComponentStarted type = " + type);
            EventBusHelper.post(new EventBusHelper.QuadEvent(531));
            if (type == MeetComponent.Type.ScreenShare) {
                joinScreenShare(null);
            } else if (type == MeetComponent.Type.FilePresenting) {
                joinFileShare(null);
            } else if (type == MeetComponent.Type.CoBrowse) {
                joinCoBrowse(null);
            }
        }

        @Override
        public void onSessionStartReconnecting(LiveSession session) {
            // reconnecting is cleared again by the reconnected, reconnect-failed and ended
            // callbacks, and the float view shows the reconnecting state until one of them runs.
            reconnecting = true;
            EventBusHelper.post(new EventBusHelper.SingleObjectEvent(265));
            Log.w(TAG, "onSessionStartReconnecting");
            MeetFloatViewManager.getInstance().showReconnecting();
        }

        @Override
        public void onComponentStopped(LiveSession session, MeetComponent.Type type) {
            Log.d(TAG, "onComponentStopped type = " + type);
            // For screen share only event 520 is posted; the provider field is cleared by the
            // share's own listener through onScreenshareStopped. A co-browse stop is handled
            // locally by stopCoBrowse, with no error.
            if (type == MeetComponent.Type.ScreenShare) {
                EventBusHelper.post(new EventBusHelper.QuadEvent(520));
            } else if (type == MeetComponent.Type.CoBrowse) {
                stopCoBrowse(null);
            }
        }

        @Override
        public void onRosterEnter(LiveSession session, Participant roster) {
            Log.d("mSessionEventsListener", "onRosterEnter RosterID=" + roster.getParticipantId());
            EventBusHelper.MeetingEvent event = new EventBusHelper.MeetingEvent(1025);
            // Rosters from the session are expected to be CoBrowseTab instances; any other
            // Participant throws ClassCastException here and in the leave and update handlers.
            CoBrowseTab sessionRoster = (CoBrowseTab) roster;
            event.meeting = sessionRoster;
            EventBusHelper.post(event);
            // Prunes the voip participant cache to the current roster before the join notice and
            // the video controller update.
            refreshParticipants();
            notifyJoined(sessionRoster);
            if (getMainVideoController() != null) {
                getMainVideoController().onRosterEntered(sessionRoster);
            }
            // A roster without a unique id cannot be matched against the invitee lists, so the
            // invited-user callback is skipped for it.
            if (TextUtils.isEmpty(sessionRoster.getUniqueId())) {
                return;
            }
            // only report users that were invited, if an invitee list is known
            if (inviteeGroups != null && !inviteeGroups.isEmpty()) {
                // A roster with an empty org id is looked up under "key_no_org". For example, with
                // {"key_no_org": [u1]} a roster u2 with no org returns here. When inviteeGroups is
                // empty, every roster with a unique id is reported.
                String orgKey = TextUtils.isEmpty(sessionRoster.getOrgId()) ? "key_no_org" : sessionRoster.getOrgId();
                ArrayList<String> invitees = (ArrayList<String>) inviteeGroups.get(orgKey);
                if (invitees == null || !invitees.contains(sessionRoster.getUniqueId())) {
                    return;
                }
            }
            // The session object is looked up by meet id; the invited-user listener gets a
            // one-element list wrapping the entering roster.
            com.belrazo.sdk.meet.model.MeetSession meetSession = (com.belrazo.sdk.meet.model.MeetSession) ActionListenerManager.getInstance()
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
            // The meet service holds the app in the foreground from the session's connection
            // until cleanup() stops it; both go by the enable_meet_service flag.
            if (status == LiveSession.SessionStatus.Connected && ConfigManager.getInstance().getBoolean(R.bool.enable_meet_service)) {
                // The meet service is started with the application context on every status change
                // to Connected, so a reconnection can start it again.
                startMeetService(application);
            }
            // 1281 carries the recording state, which the meeting screen reads afresh on each change of the session's status
            EventBusHelper.FlagEvent event = new EventBusHelper.FlagEvent(1281);
            event.setData(LiveMeetManager.this.getRecordingState());
            EventBusHelper.post(event);
        }

        @Override
        public void onRosterLeave(LiveSession session, Participant roster) {
            EventBusHelper.MeetingEvent event = new EventBusHelper.MeetingEvent(1027);
            // The same cast rule as for roster enter applies here and in the update handler.
            CoBrowseTab sessionRoster = (CoBrowseTab) roster;
            event.meeting = sessionRoster;
            EventBusHelper.post(event);
            refreshParticipants();
            notifyLeft(sessionRoster);
            if (getMainVideoController() != null) {
                getMainVideoController().onRosterLeft(sessionRoster);
            }
        }

        @Override
        public void onRosterUpdate(LiveSession session, Participant roster) {
            Log.d("mSessionEventsListener",
                    "onRosterUpdate RosterID=" + roster.getParticipantId() + ", the audio status is "
                    + roster.getAudioStatus());
            EventBusHelper.MeetingEvent event = new EventBusHelper.MeetingEvent(1026);
            CoBrowseTab sessionRoster = (CoBrowseTab) roster;
            event.meeting = sessionRoster;
            EventBusHelper.post(event);
            refreshParticipants();
            if (getMainVideoController() != null) {
                getMainVideoController().onRosterUpdated(sessionRoster);
                getMainVideoController().onRosterStatusUpdated(sessionRoster);
            }
            // When my own roster shows both an audio status and a telephony status, VoIP is left
            // so that my audio goes over the phone line only.
            if (roster.isMyself() && roster.getAudioStatus() != Participant.AudioStatus.None
                    && roster.getTelephonyStatus() != Telephony.TelephonyStatus.None) {
                LiveMeetManager.logMeetMessage("Quit audio because of telephony joined");
                LiveMeetManager.getInstance().leaveAudio(null);
            }
            // Shows a toast about another participant's audio; rosters for myself are ignored
            // inside.
            notifyAudioStatus(sessionRoster);
        }

        @Override
        public void onSessionReconnectFailed(LiveSession session) {
            // After a failed reconnect the meet is left; leaveMeet ends it instead when this side
            // is broadcasting.
            reconnecting = false;
            EventBusHelper.post(new EventBusHelper.SingleObjectEvent(266));
            leaveMeet(null);
        }

        @Override
        public void onNetworkStatusChanged(boolean status) {
            EventBusHelper.SingleObjectEvent event = new EventBusHelper.SingleObjectEvent(267);
            event.value = status;
            EventBusHelper.post(event);
        }

        @Override
        public void onSessionReconnected(LiveSession session) {
            Log.i(TAG, "onSessionReconnected");
            reconnecting = false;
            EventBusHelper.post(new EventBusHelper.SingleObjectEvent(264));
            MeetFloatViewManager.getInstance().hideReconnecting();
            // Components that were running before the drop but whose local objects are gone are
            // joined again, screen share first and then co-browse.
            if (isScreenSharingStarted() && getScreenShare() == null) {
                joinScreenShare(null);
            }
            if (isCoBrowsing() && coBrowse == null) {
                joinCoBrowse(null);
            }
            CoBrowseTab myRoster = getMyRoster();
            if (myRoster != null && myRoster.isTelephonyJoined() && getHostRoster() == null) {
                UserBinder meetBinder = getMeetBinder();
                if (meetBinder != null) {
                    if (meetBinder.isOwner()) {
                        reclaimHost(null);
                    }
                }
            }
        }

        @Override
        public void onSessionEnded(LiveSession session) {
            Log.d(TAG, "onSessionEnded");
            // Event 257 is posted with the meet id before cleanup(), because after cleanup() the
            // session is gone and getMeetId() would return an empty string.
            reconnecting = false;
            MeetFloatViewManager.getInstance().hideReconnecting();
            EventBusHelper.SingleObjectEvent event = new EventBusHelper.SingleObjectEvent(257);
            event.value = getMeetId();
            EventBusHelper.post(event);
            cleanup();
        }
    };

    /**
     * Attached to each new session; posts 1028 on a presenter change and 1034 on a host change,
     * and tells an external host-change listener when one is registered.
     */
    SessionMonitor.RoleListener presenterHostListener = new SessionMonitor.RoleListener() {
        @Override
        public void onPresenterChanged() {
            Log.d(TAG, "onPresenterChanged isPresenter=" + isPresenter());
            EventBusHelper.post(new EventBusHelper.MeetingEvent(1028));
        }

        @Override
        public void onHostChanged() {
            Log.d(TAG, "onHostChanged isHost=" + isHost());
            EventBusHelper.post(new EventBusHelper.MeetingEvent(1034));
            // The cast assumes the client singleton is MEPClientImpl.
            final OnHostChangedListener listener =
                    ((MEPClientImpl) MEPClientBase.getInstance()).getOnHostChangedListener();
            if (listener != null) {
                Log.d(TAG, "onHostChanged: callback to 3rd-party APP");
                UserBinder userBinder = getSession().getMeetBinder();
                // The host roster is read once here, so both branches below report the same host
                // even if the query answers later.
                final MEPParticipant host = new MEPParticipant(getHostRoster());
                // A user who was invited has the meet binder locally; otherwise the meet is
                // queried by id, and a query error still calls the listener, with a null meet.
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

    /**
     * Shows toasts for pause and resume; the reconnecting toast appears only while the share is
     * still reported as started, and plain state changes are ignored.
     */
    private final AnnotationManager.Listener screenShareListener = new AnnotationManager.Listener() {
        @Override
        public void onPaused(ScreenShare screenShare) {
            FragmentLauncher.showToast(AppContext.getContext(),
                    AppContext.getString(R.string.Screen_sharing_paused));
        }

        @Override
        public void onReconnecting(ScreenShare screenShare) {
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

    /**
     * A co-browse that stops on its own, from any side, is routed to stopCoBrowse with the error.
     * A co-browse error reported by the session stops co-browse, passing that error along.
     */
    private final CoBrowseSession.StopListener coBrowseListener = new CoBrowseSession.StopListener() {

        @Override
        public void onStopped(MeetError error) {
            stopCoBrowse(error);
        }
    };


    /**
     * Set on the file share provider in joinFileShare. Each callback copies its arguments into a
     * QuadEvent with its own code, filling first to fourth in argument order.
     */
    private FileShareProvider.DrawListener drawListener = new FileShareProvider.DrawListener() {
        @Override
        public void onHyperLinkPositionUpdated(MeetSession2 meetSession, RectF position, AnnotationController.AnnotationToolType toolType,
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

    /**
     * Added to the file share's annotation controller; enabled and visibility changes both post
     * 2306 with the controller, and state changes post 2305 with the controller and the new state.
     */
    private AnnotationController.Listener annotationListener = new AnnotationController.Listener() {
        @Override
        public void onEnabledChanged(AnnotationController controller, boolean enabled) {
            EventBusHelper.PairEvent event = new EventBusHelper.PairEvent(2306);
            event.first = controller;
            EventBusHelper.post(event);
        }

        @Override
        public void onVisibilityChanged(AnnotationController controller, boolean visible) {
            EventBusHelper.PairEvent event = new EventBusHelper.PairEvent(2306);
            event.first = controller;
            EventBusHelper.post(event);
        }

        @Override
        public void onStateChanged(AnnotationController controller, AnnotationController.State state) {
            EventBusHelper.PairEvent event = new EventBusHelper.PairEvent(2305);
            event.first = controller;
            event.second = state;
            EventBusHelper.post(event);
        }
    };
    /**
     * Called only through initialize(). Any setup exception is caught and printed rather than
     * thrown, so initialize() still stores the instance.
     */
    protected LiveMeetManager(Application app) {
        this.application = app;
        try {
            ActivityTracker.getInstance().init(application);
            // The activity listener decides the float view on each activity change, even before
            // any meet has started.
            ActivityTracker.getInstance().setListener(new ActivityTracker.Listener() {
                @Override
                public void onActivityChanged(boolean isBackground, Activity act) {
                    Log.d(TAG, "onActivityChanged isBackground=" + isBackground);
                    // The float view is considered only while a meet runs and someone else is
                    // still present. Meet screens, marked with MeetMarker, hide it; other screens
                    // show it if it is enabled.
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
            // The session layer is initialized once with the application, before any start or join
            // can use it.
            LiveSession.init(app);
            // Registers this object on the default EventBus so both onSubscribeEvent handlers
            // receive events.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-checked creation on the volatile field: later calls with any application keep the
     * first instance, and a null application throws before anything is created.
     */
    public static void initialize(Application application) throws Exception {
        if (application == null) {
            throw new IllegalArgumentException("<app> must not be null!");
        }
        // The unlocked read skips the lock once the instance exists; the second read inside the
        // lock stops two threads from both creating one.
        if (instance == null) {
            synchronized (LiveMeetManager.class) {
                if (instance == null) {
                    instance = new LiveMeetManager(application);
                }
            }
        }
    }

    /**
     * Expects the file share provider to be joined; the public callers reach this only after
     * joinFileShare succeeds or when the provider already exists. Success calls back first and
     * then posts 517; failure only reports the error.
     */
    private void shareFileUri(Uri fileUri, final CompletionCallback<Void> callback) {
        logMeetFormatted(TAG, "shareWithFile(), fileUri={}", fileUri);
        FileShareProvider fileShareProvider = getFileShareProvider();
        fileShareProvider.shareFileUri(fileUri, new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                logMeetEvent(TAG, "shareWithFile() onCompleted");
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

    /**
     * Same flow as shareFileUri, sharing by file path instead of URI.
     */
    private void shareFilePath(String filePath, final CompletionCallback<Void> callback) {
        logMeetFormatted(TAG, "shareWithFile(), filePath={}", filePath);
        FileShareProvider fileShareProvider = getFileShareProvider();
        fileShareProvider.shareFilePath(filePath, new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                logMeetEvent(TAG, "shareWithFile() onCompleted");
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

    /**
     * Creates the call provider on demand. For a non-null callback, its hash code is registered
     * with the call session registry before the call starts.
     */
    private void initCallManager(ApiCallback<CallSession> callback) {
        if (callManager == null) {
            callManager = new CallProviderImpl();
        }

        if (null != callback) {
            CallSessionRegistry.getInstance().registerCallback(callback.hashCode());
            Log.i(TAG, "startAudioCall: callback hash={}", callback.hashCode());
        }
    }

    /**
     * Chooses one of three toasts for another participant whose audio status is known: left audio
     * when neither VoIP nor phone is joined, unmuted when neither is muted, and muted otherwise.
     * For example, VoIP joined and unmuted but the phone muted gives the muted toast.
     */
    private void notifyAudioStatus(CoBrowseTab changedRoster) {
        if (!isInMeet()) {
            return;
        }

        // Nothing is shown outside a meet, for myself, or while the roster's audio status is
        // unknown.
        if (changedRoster != null && !changedRoster.isMyself() && changedRoster.isAudioStatusKnown()) {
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

    /**
     * Returns early when no co-browse is held, so repeated stop callbacks post 529 only once.
     */
    private void stopCoBrowse(MeetError error) {
        if (null == coBrowse) {
            return;
        }

        coBrowse = null;
        EventBusHelper.QuadEvent coBrowseStoppedEvent = new EventBusHelper.QuadEvent(529);
        coBrowseStoppedEvent.first = error;
        EventBusHelper.post(coBrowseStoppedEvent);
        // Only the side that started the co-browse, marked by cameraOn, switches back to full
        // screen and then clears the flag.
        if (cameraOn) {
            Log.i(TAG, "cobrowseStopped: meet ended? " + !isMeetInProgress());
            switchToFullScreen();
            cameraOn = false;
        }
    }

    /**
     * Shows a join notice only for a participant in the JOINED state who is not me, for whom
     * isJbhMeet() is true and isMeet() is false.
     */
    private void notifyJoined(CoBrowseTab participant) {
        if (participant == null || !isInMeet() || participant.getState() != CoBrowseTab.State.JOINED) {
            return;
        }
        String name = DisplayNames.getName(participant);

        boolean isMyself = participant.isMyself();
        // The name is computed before this check, so it is computed even when no notice is shown.
        if (!isMyself && participant.isJbhMeet() && !participant.isMeet()) {
            FragmentLauncher.showNotification(AppContext.getContext(),
                    AppContext.getString(R.string._joined_Meet,
                            name), false);
        }
    }

    /*
     * check ring status
     */
    public static boolean isAlreadyRinging() {
        // A ringing UC call is checked first, then the last meet ring; either one makes this true.
        if (UcCallManager.getInstance().getRingingCall() != null) {
            Log.w("LiveMeetManager", "isAlreadyRinging: uc ringing");
            return true;
        }
        if (RingCallManager.getInstance().getLastRingCall() != null) {
            Log.w("LiveMeetManager", "isAlreadyRinging: meet ringing");
            return true;
        }

        return false;
    }

    /**
     * Same filter as notifyJoined without the isJbhMeet test: any joined participant other than me
     * for whom isMeet() is false gets a left notice.
     */
    private void notifyLeft(CoBrowseTab participant) {
        if (participant == null || !isInMeet() || participant.getState() != CoBrowseTab.State.JOINED) {
            return;
        }
        String name = DisplayNames.getName(participant);

        boolean isMyself = participant.isMyself();
        if (!isMyself && !participant.isMeet()) {
            FragmentLauncher.showNotification(AppContext.getContext(),
                    AppContext.getString(R.string._left_Meet,
                            name), false);
        }
    }

    /**
     * Shows a toast naming up to two speakers other than myself.
     *
     * @param participants Meetsdk Participant List
     */
    private void announceSpeakers(List<Participant> participants) {
        // Collects up to two names, skipping null entries and myself; a third speaker other than
        // me sets hasMore and ends the loop. For example, [me, A, B, C] gives "A, B..." with the
        // plural string, and [me, A] gives "A" with the singular one.
        if(participants == null || participants.size() == 0) return;

        boolean hasMore = false;
        StringBuffer names = new StringBuffer();
        List<String> activeSpeakers = new ArrayList<>(2);
        for(Participant p : participants) {
            if(p == null || p.isMyself()) continue;
            // Once two names are held, the next qualifying speaker only marks that more are
            // speaking.
            if(activeSpeakers.size() != 2) {
                activeSpeakers.add(((CoBrowseTab)p).getName());
                continue;
            }
            hasMore = true;
            break;
        }
        if(activeSpeakers.size() == 0) {
            return;
        }
        // Names are joined with a comma and a space, and the dots are appended only when a third
        // speaker was seen.
        names.append(String.join(", ", activeSpeakers));

        if(hasMore) names.append("...");
        String toastMsg = null;
        // The singular or plural string is chosen by the count of collected names, not by whether
        // more speakers exist.
        if(activeSpeakers.size() == 1)
            toastMsg = AppContext.getString(R.string._is_speaking, names.toString());
        else
            toastMsg = AppContext.getString(R.string._are_speaking, names.toString());
        if(!TextUtils.isEmpty(toastMsg))
            showToast(toastMsg);
    }

    /**
     * Event 517 follows every successful share and every successful checkToJoinFileShare.
     */
    private void postShareEvent() {
        EventBusHelper.post(new EventBusHelper.QuadEvent(517));
    }

    /**
     * Skips a new toast while the previous toast's view is still on screen.
     */
    private void showToast(String msg) {
        if(toast != null && toast.getView() != null && toast.getView().isShown()) {
            Log.w("LiveMeetManager", "showToast: already showing!");
            return;
        }
        // the same message is not repeated within 10 seconds
        if(msg != null && Objects.equals(msg, lastToastMessage) &&
                (System.currentTimeMillis() - lastJoinTime) < 10000L) {
            Log.w("LiveMeetManager", "showToast: too short!");
            return;
        }
        // For example, the same text at 0 ms and again at 6,000 ms is dropped; at 12,000 ms it
        // shows and starts a new 10-second window. A different text shows at once.
        lastJoinTime = System.currentTimeMillis();
        lastToastMessage = msg;
        toast = Toast.makeText(AppContext.getContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Only a broadcasting session may end the meet; otherwise this logs and returns without
     * calling the callback.
     */
    private void endMeet(final CompletionCallback<Void> callback) {
        if (!isBroadcasting()) {
            Log.e("LiveMeetManager", "end meet failed for no meet in progress or is not host");
            return;
        }
        Log.i("LiveMeetManager", "End meet begin");
        forceEndMeet(callback);
    }

    /**
     * Static so code without the instance can log; it does nothing before initialize() or while no
     * session is held.
     */
    public static void logMeetMessage(String message) {
        if (instance == null) {
            return;
        }
        SessionProvider sessionProvider = instance.getSession();
        if (sessionProvider != null) {
            sessionProvider.log("LiveMeetManager", message);
        }
    }

    /**
     * Same as logMeetMessage, but with the caller's tag.
     */
    public static void logMeetEvent(String tag, String message) {
        if (instance == null) {
            return;
        }
        // record an action with tag
        SessionProvider sessionProvider = instance.getSession();
        if (sessionProvider != null) {
            sessionProvider.log(tag, message);
        }
    }

    /**
     * Fills {}-style placeholders before writing; for example, ("x={}", 5) logs "x=5".
     */
    public static void logMeetFormatted(String tag, String format, Object... arguments) {
        if (instance == null) {
            return;
        }

        SessionProvider sessionProvider = instance.getSession();
        if (sessionProvider != null) {
            sessionProvider.log(tag, MessageFormatter.arrayFormat(format, arguments).getMessage());
        }
    }

    /**
     * As called from retrieveMeetBinder, account carries the meet id and sessionKey carries the
     * user name, which joinMeetWithAccount puts into JoinInfo.token.
     */
    private void prepareSession(final String account, final String sessionKey,
                                final boolean speakerOn,
                                final JoinCallback joinCallback, boolean forceReset, VoipCallback voipCallback) {
        // forceReset comes from the caller's same-org test; a failed preparation goes to
        // joinCallback.onError and no join is tried.
        MeetSessionInteractor.getInstance().prepareAccount(account, forceReset, new Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
                joinMeetWithAccount(account, sessionKey, speakerOn, joinCallback, voipCallback);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (joinCallback != null) {
                    joinCallback.onError(errorCode , errorMsg);
                }
            }
        });
    }

    /**
     * Ends the meet for everyone. On success any UC call is marked ENDED, 257 is posted with the
     * session key, the callback runs, and cleanup() follows.
     */
    private void forceEndMeet(final CompletionCallback<Void> callback) {
        if (!isMeetInProgress()) {
            Log.w("LiveMeetManager", "forceEndMeet: the meet is not in progress.");
            return;
        }

        Log.i("LiveMeetManager", "forceEndMeet");
        logMeetEvent("LiveMeetManager", "forceEndMeet()");
        SessionProvider sessionProvider = LiveMeetManager.getInstance().getSession();
        // The key is read before ending, because cleanup() drops the session.
        String sessionKey = sessionProvider.getSessionKey();

        sessionProvider.endMeet(new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void object) {
                Log.i("LiveMeetManager", "End meet successfully!");
                logMeetEvent("LiveMeetManager", "forceEndMeet() onCompleted");
                // Only a UC call session of type CallSessionImpl is marked ended; other types are
                // left as they are.
                CallSession call = UcCallManager.getInstance().getSession();
                if (call instanceof CallSessionImpl) {
                    CallSessionImpl.updateCallStatus(((CallSessionImpl) call).getCall(), CallState.ENDED, null);
                }

                EventBusHelper.SingleObjectEvent event = new EventBusHelper.SingleObjectEvent(257);
                event.value = sessionKey;
                EventBusHelper.post(event);

                if (callback != null) {
                    callback.onCompleted(null);
                }
                // cleanup() runs after the callback, so the callback still sees the session's last
                // state.
                cleanup();
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e("LiveMeetManager", "End meet failed and error code is "
                        + error.getCode() + ", error message is " + error.getMessage());
                LiveMeetManager.logMeetFormatted("LiveMeetManager", "forceEndMeet() onFailed, error={}", error);
                // A failure with code 403 is still torn down locally, posting 257 and cleaning up,
                // and the failure is then reported to the callback as for any other code.
                if (error.getCode() == 403) {
                    EventBusHelper.SingleObjectEvent event = new EventBusHelper.SingleObjectEvent(257);
                    event.value = sessionKey;
                    EventBusHelper.post(event);
                    cleanup();
                }
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * False when there is no session, no binder info or participant list, or the binder is not
     * active. Otherwise true only if no participant reports isConversation(); an empty participant
     * list gives true.
     */
    public boolean allOthersLeft() {
        if (sessionProvider == null) {
            return false;
        }
        BinderInfo binderInfo = sessionProvider.getBinderInfo();
        List<Participant> participants = sessionProvider.getParticipants();
        if (binderInfo == null || participants == null || !binderInfo.isActive()) {
            return false;
        }
        // Every participant is cast to CoBrowseTab, like the roster handlers above.
        for (Participant p: participants) {
            final CoBrowseTab participant = (CoBrowseTab)p;
            if (participant.isConversation()){
                return false;
            }
        }
        return true;
    }

    /**
     * True while a session exists and is not ended; static so callers need not check the instance
     * themselves.
     */
    public static boolean isMeetInProgress() {
        if (instance == null) {
            return false;
        }
        Log.d("LiveMeetManager", "isMeetInProgress: {}", instance.getSession());
        return instance.getSession() != null && !instance.getSession().isEnded();
    }

    /**
     * Returns [location, number] only when both were saved by saveLastCallIn, and an empty array
     * otherwise, so callers check its length before indexing.
     */
    public static String[] getLastCallInfo(Context context) {
        SharedPreferences pref = context.getSharedPreferences("last_user", Context.MODE_PRIVATE);
        if (pref != null && pref.contains("last_call_in_location") && pref.contains("last_call_in_num")) {
            return new String[] {pref.getString("last_call_in_location", null),
                    pref.getString("last_call_in_num", null)};
        }
        return new String[] {};
    }

    /**
     * An empty id never matches, even outside a meet, where getMeetId() returns an empty string.
     */
    public static boolean isCurrentMeet(String binderId) {
        if (TextUtils.isEmpty(binderId)) return false;
        if ((instance == null) || (instance.getMeetId() == null)) {
            return false;
        } else {
            return TextUtils.equals(instance.getMeetId(), binderId);
        }
    }

    /**
     * Clears audioOn in the pending media flags so a used or failed audio request is not repeated;
     * it does nothing while no flags are set.
     */
    private void resetAudioFlag() {
        if (callState != null) {
            Log.i("LiveMeetManager", "reset 'audio on' flag.");
            callState.audioOn = false;
        }
    }

    /**
     * Runs for subscribe event 167: screen share and video are torn down and then rebuilt against
     * the current session.
     */
    private void resetSession() {
        Log.i("LiveMeetManager", "resetSessionWithNewProxy");

        if (sessionProvider == null) {
            return;
        }

        // quitScreenShare clears the share provider before it returns, so the join right after is
        // not completed early as a duplicate.
        quitScreenShare(null);
        checkToJoinScreenShare();
        // After quitVideo the provider is null, so checkToJoinOrLeaveVideo asks the UI to rejoin
        // video when audio is on.
        quitVideo();
        checkToJoinOrLeaveVideo();
    }

    /**
     * Refuses while another meet runs or the user is offline. On success it registers for
     * foreground changes, stores the session, attaches the listeners, enables proximity, pushes
     * meet settings when broadcasting, joins chat, reports the key, marks it read and clears its
     * notifications.
     */
    private void startSession(final SessionConfig.Params sessionConfig, final boolean speakerOn, final MeetCallback callback) {
        logMeetFormatted("LiveMeetManager", "startSession(), mxSessionConfig={}, speakerOn={}", sessionConfig, speakerOn);

        // The precondition check also shows its alert; here the error only goes to the callback.
        MeetError error = checkMeetPreconditions(null);
        if (error != null) {
            if (callback != null) callback.onError(error.getCode(), error.getMessage());
            return;
        }

        // The setting can turn speaker on but never off; for example, false requested with
        // speaker-on-by-default true gives true.
        sessionConfig.speakerOn = sessionConfig.speakerOn || BinderConfig.isSpeakerOnByDefault();
        Log.i("LiveMeetManager", "startSession begin");
        try {
            // The service URL, the SDK client and this object's session listener go to the factory
            // together; a synchronous exception is printed and no callback runs.
            SessionFactory.getInstance().startSession(
                    application, "https://www.meetservice.example", SdkFactory.getClient(),
                    sessionConfig, sessionListener, new CompletionCallback<SessionProvider>() {
                        @Override
                        public void onCompleted(SessionProvider object) {
                            Log.i("LiveMeetManager", "startSession successfully!");
                            LiveMeetManager.logMeetEvent("LiveMeetManager", "startSession(), onCompleted");
                            // Foreground callbacks are registered only once a session exists, and
                            // cleanup() removes them.
                            foreground.addCallback(LiveMeetManager.this);

                            // The session must be stored before the calls below, which read it
                            // through getSession().
                            sessionProvider = object;
                            sessionProvider.setMeetExpiryListener(meetExpiryListener);
                            sessionProvider.setPresenterHostListener(presenterHostListener);

                            // This only records the flag; the sensor handling itself comes from
                            // the audio device that joinAudioWithVoip sets up.
                            setProximityEnabled(true);

                            // Only the broadcasting side pushes the MeetOptionsManager settings to
                            // the meet.
                            if (isBroadcasting()) {
                                updateMeetSettings();
                            }

                            // Chat is joined on every successful start, before the callback hears
                            // the session key.
                            joinChat();

                            final String sessionKey = sessionProvider.getSessionKey();

                            if (callback != null) {
                                callback.onSuccess(sessionKey);
                            }

                            // The read marker's result is ignored either way.
                            MeetSessionInteractor.getInstance().markRead(sessionKey, new Callback<Void>() {
                                @Override
                                public void onCompleted(Void aVoid) {

                                }

                                @Override
                                public void onError(int errorCode, String errorMsg) {

                                }
                            });
                            // Notifications for this meet are cleared once this user is in it.
                            NotificationCenter.getInstance().dismissForMeet(sessionKey);
                        }

                        @Override
                        public void onFailed(MeetError error) {
                            LiveMeetManager.logMeetFormatted("LiveMeetManager", "startSession(), onFailed, error={}", error);
                            // The error code is shown to the user and also passed to the callback.
                            ErrorHelper.showErrorCode(error.getCode());
                            Log.e("LiveMeetManager", "Start session failed and error code is "
                                    + error.getCode() + ", error message is " + error.getMessage());
                            if (callback != null)
                                callback.onError(error.getCode(), error.getMessage());
                            // A failed start consumes both the requested audio and video flags.
                            resetAudioFlag();
                            resetVideoFlag();
                        }
                    });
        } catch (Exception e) {
            // Exceptions thrown while requesting the start are printed only; the callback is not
            // called for them.
            e.printStackTrace();
        }
    }

    /**
     * Returns null before initialize() has run.
     */
    public static LiveMeetManager getInstance() {
        return instance;
    }

    public static ActionListener<Meet> getMeetListener() {
        return meetListener;
    }

    /**
     * Queries the user's meet binder by session key; an empty key returns without any callback. A
     * success without data completes with null, and a built binder carries only its id and the
     * user object id.
     */
    private void retrieveMeetBinder(String sessionKey, boolean create1on1Binder, boolean localOnly, final Callback<UserBinder> callback) {
        if (TextUtils.isEmpty(sessionKey)) {
            Log.w("LiveMeetManager", "retrieveMeetBinder(), <sessionKey> cannot be empty!");
            return;
        }

        final SdkClient sdk = SdkFactory.getClient();
        if (sdk != null) {
            // Each request gets a fresh random request id.
            final JsonRequest request = new JsonRequest("USER_QUERY_USERBOARD_BY_MEET_KEY");
            request.setRequestId(UUID.randomUUID().toString());
            request.setObjectId(sdk.getUserObjectId());
            request.addParam("meet_key", sessionKey);
            // fetch_latest takes the create1on1Binder argument, and query_local is added only for
            // a local lookup.
            request.addParam("fetch_latest", create1on1Binder);
            if (localOnly) {
                request.addParam("query_local", Boolean.TRUE);
            }

            Log.i("LiveMeetManager", "retrieveMeetBinder(), req={}", request);
            sdk.sendRequest(request, new SdkClient.ResponseHandler() {
                @Override
                public void onResponse(JsonResponse response, String objectId) {
                    UserBinder binder = null;
                    // A success response completes even when its data is null; any other type goes
                    // to onError with the response's code and message.
                    if (response.getType() == JsonResponse.Type.SUCCESS) {
                        JsonResponseData data = response.getData();
                        if (data != null) {
                            binder = new UserBinder();
                            binder.setId(data.getString("id"));
                            binder.setObjectId(sdk.getUserObjectId());
                        }
                        if (callback != null) callback.onCompleted(binder);
                    } else {
                        if (callback != null)
                            callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            });
        } else {
            Log.e("LiveMeetManager", "retrieveMeetBinder: invalid sdk");
        }
    }

    private VideoProvider.Camera getSharingProvider() {
        return sharingProvider;
    }

    /**
     * Meet screens mark themselves with the MeetMarker annotation; a null activity is not one.
     */
    public static boolean isMeetActivity(Activity activity) {
        return activity != null && activity.getClass().isAnnotationPresent(MeetMarker.class);
    }

    /**
     * Accepts only the first provider: a second start while one is held is logged and ignored, so
     * event 519 is posted once per share.
     */
    private void onScreenshareStarted(ComponentProvider provider) {
        if(screenShareProvider != null) {
            Log.w("LiveMeetManager", "screenshareStarted but mScreenShareProvider is not null!");
            return;
        }
        // The provider is stored as the AnnotationManager it must be; getScreenShare returns it.
        screenShareProvider = (AnnotationManager) provider;
        EventBusHelper.post(new EventBusHelper.QuadEvent(519));
    }

    /**
     * Requires initialize() to have run. A failed precondition check shows its alert and returns
     * without calling back, and a null binder also returns without calling back.
     */
    public static void acceptToJoinCall(final Context context,
                                        final UserBinder binder, final Callback<Void> callback) {
        Log.i("LiveMeetManager", "acceptToJoinCall: ");
        // The alert is shown with no button listener.
        if(LiveMeetManager.getInstance().checkMeetPreconditions(null) != null) return;

        if (binder != null) {
            final Meet meet = new MeetImpl(binder);

            LiveMeetManager.getInstance().joinAudioCall(meet, new ApiCallback<CallSession>() {
                @Override
                public void onCompleted(CallSession session) {
                    Log.i("LiveMeetManager", "joinAudioCall: completed");
                    // On join the call session becomes the active one and the call screen opens
                    // with the meet host as the peer.
                    CallSessionRegistry.getInstance().setActiveSession(session);
                    Bundle args = new Bundle();
                    args.putParcelable("call_peer_user", new UserImpl(binder.getHost()));
                    ContainerIds.launchCall(context, meet, args);
                    if(callback != null) callback.onCompleted(null);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e("LiveMeetManager", "joinAudioCall: errorCode={}, errorMsg={}", errorCode, errorMsg);
                    if(callback != null) callback.onError(errorCode, errorMsg);
                }
            });

        }
    }

    /**
     * Does nothing when no share is held, so stop and disconnect callbacks arriving after
     * quitScreenShare repeat nothing.
     */
    private void onScreenshareStopped(MeetError error) {
        if(screenShareProvider == null) return;
        screenShareProvider = null;
        // The screen share service is stopped as soon as the local share ends.
        stopScreenShareService();
        EventBusHelper.post(new EventBusHelper.QuadEvent(520));

        Log.i("LiveMeetManager", "screenshareStopped: mIsPresenter={}", cameraOn);
        // Only the side that started the share, marked by cameraOn, switches back to full screen.
        if (cameraOn) {
            Log.i("LiveMeetManager", "screenshareStopped: meet ended? " + !LiveMeetManager.isMeetInProgress());
            switchToFullScreen();
        }
        // A disconnect with code 522 also shows the network connectivity message.
        if(error != null && 522 == error.getCode()) {
            FragmentLauncher.showMessageRes(AppContext.getContext(),
                    R.string.Unable_To_Screen_Share_Please_Check_Your_Network_Connectivity);
        }
        // cameraOn is cleared only after the full-screen check that reads it.
        cameraOn = false;
    }

    private void setSharingProvider(VideoProvider.Camera sharingProvider) {
        this.sharingProvider = sharingProvider;
    }

    /**
     * Replaces the whole flag set; a later reset changes only one field in it.
     */
    private void setMeetFlags(MeetSettings.MediaFlags flags) {
        Log.i("LiveMeetManager", "setMeetFlags(), flags={}", flags);
        callState = flags;
    }

    /**
     * Backed by isVoipConnecting, the background flag described at that field.
     */
    private boolean isScreenSharing() {
        return isVoipConnecting;
    }

    private void setScreenSharing(boolean s) {
        isVoipConnecting = s;
    }

    private SessionProvider getSession() {
        return sessionProvider;
    }

    /**
     * Switches to full screen when the float view is floating or the device is not a tablet, and
     * only during a meet, when getSession() is non-null.
     */
    private void switchToFullScreen() {
        if ((MeetFloatViewManager.getInstance().isFloating() || !UiUtils.isTablet(AppContext.getContext()))
                && isMeetInProgress()) {

            getSession().log("LiveMeetManager", "onScreenShareStopped need switch to FullScreen ");
            MeetFloatViewManager.getInstance().switchToFullScreen();
        }
    }

    /**
     * Same flow as shareFileUri for agent files and their folder.
     */
    private void shareAgentFiles(Agent file, Folder folder, final CompletionCallback<Void> callback) {
        logMeetEvent("LiveMeetManager", "shareAgentFiles()");
        getFileShareProvider().shareAgentFiles(file, folder, new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void v) {
                logMeetEvent("LiveMeetManager", "shareAgentFiles() onCompleted");
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postShareEvent();
            }

            @Override
            public void onFailed(MeetError error) {
                logMeetFormatted("LiveMeetManager", "shareAgentFiles() onFailed, error={}", error);
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * Same flow as shareFileUri for files taken from a binder.
     */
    private void shareBinderFiles(String binderId, List<BinderFile> files, final CompletionCallback<Void> callback) {
        logMeetFormatted("LiveMeetManager", "shareBinderFiles(), binderId={}", binderId);
        getFileShareProvider().shareBinderFiles(binderId, files, new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void v) {
                logMeetEvent("LiveMeetManager", "shareBinderFiles() onCompleted");
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postShareEvent();
            }

            @Override
            public void onFailed(MeetError error) {
                logMeetFormatted("LiveMeetManager", "shareBinderFiles() onFailed, error={}", error);
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * Same flow as shareFileUri for a file the provider already holds.
     */
    private void shareExistedFile(final CompletionCallback<Void> callback) {
        logMeetEvent("LiveMeetManager", "shareExistedFile()");
        getFileShareProvider().shareExistedFile(new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void v) {
                logMeetEvent("LiveMeetManager", "shareExistedFile() onCompleted");
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postShareEvent();
            }

            @Override
            public void onFailed(MeetError error) {
                logMeetFormatted("LiveMeetManager", "shareExistedFile() onFailed, error={}", error);
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * An empty location or number keeps the value saved before; commit() writes to disk before
     * returning.
     */
    public static void saveLastCallIn(Context context, String location, String number) {
        SharedPreferences pref = context.getSharedPreferences("last_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        if (!TextUtils.isEmpty(location)) {
            editor.putString("last_call_in_location", location);
        }
        if (!TextUtils.isEmpty(number)) {
            editor.putString("last_call_in_num", number);
        }
        editor.commit();
    }

    /**
     * Leaves without ending. A leave failure is handled exactly like success, with cleanup, event
     * 257 with the meet id and onCompleted, so callers never see a leave error.
     */
    private void leaveMeetInternal(CompletionCallback<Void> callback) {
        if (!isMeetInProgress()) {
            Log.e("LiveMeetManager", "Leave meet failed, meet not in progress");
            return;
        }
        Log.i("LiveMeetManager", "Leave meet begin");

        logMeetEvent("LiveMeetManager", "leaveMeet()");
        final com.belrazo.meetsdk.session.SessionProvider ssnProvider = getSession();
        // The id is captured before leaving because cleanup() clears the session.
        final String sessionId = getMeetId();
        ssnProvider.leave(new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                // cleanup() runs before the event is posted, so subscribers already see no meet in
                // progress.
                cleanup();
                // notify meet
                EventBusHelper.SingleObjectEvent event = new EventBusHelper.SingleObjectEvent(257);
                // send meet id
                event.value = sessionId;
                EventBusHelper.post(event);

                Log.i("LiveMeetManager", "Leave meet successfully!");

                logMeetEvent("LiveMeetManager", "leaveMeet() onCompleted");

                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                logMeetFormatted("LiveMeetManager", "leaveMeet() onFailed, error={}", error);

                // Failure still cleans up, so the local state never keeps a session the server may
                // have dropped.
                cleanup();
                // notify meet
                EventBusHelper.SingleObjectEvent event = new EventBusHelper.SingleObjectEvent(257);
                // send meet id
                event.value = sessionId;
                EventBusHelper.post(event);

                Log.i("LiveMeetManager", "Leave meet failed and error is " + error);

                // onCompleted, not onFailed, is called here too.
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }
        });
    }

    /**
     * Same flow as shareFileUri; startShareGeoLocation passes its arguments by position, so path,
     * fileName, width, height, thumbnailPath and urls receive name, address, latitude, longitude,
     * locationId and extInfo.
     */
    private void shareGeoLocation(String path, String fileName, long width, long height, String thumbnailPath,
                                   Map<String, String> urls, final CompletionCallback<Void> callback) {
        logMeetFormatted("LiveMeetManager", "shareGeoLocation(), path={}, fileName={}, width={}, height={}, thumbnailPath={}",
                path, fileName, width, height, thumbnailPath);
        getFileShareProvider().shareGeoLocation(path, fileName, width, height, thumbnailPath, urls, new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                logMeetEvent("LiveMeetManager", "shareGeoLocation() onCompleted");

                if (callback != null) {
                    callback.onCompleted(null);
                }
                postShareEvent();
            }

            @Override
            public void onFailed(MeetError error) {
                logMeetFormatted("LiveMeetManager", "shareGeoLocation() onFailed, error={}", error);

                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * Same flow as shareFileUri for a file given by URL and name.
     */
    private void shareUrlFile(String url, String fileName, final CompletionCallback<Void> callback) {
        logMeetFormatted("LiveMeetManager", "shareUrlFile(), url={}, fileName={}", url, fileName);
        getFileShareProvider().shareUrlFile(url, fileName, new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                logMeetEvent("LiveMeetManager", "shareUrlFile() onCompleted");

                if (callback != null) {
                    callback.onCompleted(null);
                }
                postShareEvent();
            }

            @Override
            public void onFailed(MeetError error) {
                logMeetFormatted("LiveMeetManager", "shareUrlFile() onFailed, error={}", error);

                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * Asks the UI through events rather than joining: 1030 when audio is on and video is neither
     * joined nor joining, 1031 when audio is off, my video is off and a video provider exists, and
     * nothing while my video is on.
     */
    private void checkToJoinOrLeaveVideo() {
        Log.d("LiveMeetManager", "checkToJoinOrLeaveVideo");
        if (isAudioEnabled()) {
            if (!hasVideoProvider() && !isVideoJoining()) {

                EventBusHelper.MeetingEvent event = new EventBusHelper.MeetingEvent(1030);
                event.meeting = null;
                EventBusHelper.post(event);
            }
        } else if (!isSharing()) {
            // Reached only when audio is off and my own video is off.
            Log.w("LiveMeetManager", "checkToJoinOrLeaveVideo my video isn't started, leaveVideo");
            if (hasVideoProvider()) {
                EventBusHelper.MeetingEvent event = new EventBusHelper.MeetingEvent(1031);
                event.meeting = null;
                EventBusHelper.post(event);
            }
        } else {
            Log.w("LiveMeetManager", "checkToJoinOrLeaveVideo my video is started");
        }
    }

    /**
     * Same flow as shareFileUri for a picked video, using its file path and name.
     */
    private void shareVideoFileInfo(VideoPicker.VideoInfo videoInfo, final CompletionCallback<Void> callback) {
        logMeetEvent("LiveMeetManager", "shareVideoFile() " + videoInfo);
        getFileShareProvider().shareVideo(videoInfo.filePath, videoInfo.fileName, new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                logMeetEvent("LiveMeetManager", "shareVideoFile() onCompleted");

                if (callback != null) {
                    callback.onCompleted(null);
                }
                postShareEvent();

            }

            @Override
            public void onFailed(MeetError error) {
                logMeetFormatted("LiveMeetManager", "shareVideoFile() onFailed, error={}", error);
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * Same flow as shareFileUri for a video given by path or URL and a name.
     */
    private void shareVideoFileByPath(String filePath, String fileName, final CompletionCallback<Void> callback) {
        logMeetFormatted("LiveMeetManager", "shareVideoFile(), filePath={}, fileName={}", filePath, fileName);
        getFileShareProvider().shareVideoFile(filePath, fileName, new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                logMeetEvent("LiveMeetManager", "shareVideoFile() onCompleted");
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postShareEvent();
            }

            @Override
            public void onFailed(MeetError error) {
                logMeetFormatted("LiveMeetManager", "shareVideoFile() onFailed, error={}", error);
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * Resets every per-meet field so the next start or join begins fresh; it runs after a leave,
     * an end, a session end, a 403 end failure and a leave failure.
     */
    private void cleanup() {
        Log.i("LiveMeetManager", "cleanup");

        // The toast state is reset with the toast, so a first toast in the next meet is not
        // dropped as a repeat.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        // Start time and toast timing go back to zero for the next meet.
        lastActivityTime = 0;
        lastJoinTime = 0;
        lastToastMessage = null;

        // The render view is detached from its owner before the reference is dropped.
        if (videoView != null) {
            videoView.setOwnerView(null);
            videoView = null;
        }

        // The call provider is dropped; the next call path creates a new one.
        callManager = null;
        resetVideoFlag();
        resetAudioFlag();

        // The screen share service is stopped on every cleanup.
        stopScreenShareService();


        // The meet service is stopped only when enable_meet_service is set, the same condition
        // under which it was started.
        if (ConfigManager.getInstance().getBoolean(R.bool.enable_meet_service))
            stopMeetService();

        videoJoined = false;

        eventSuppressed = false;

        audioRouted = false;

        callState = null;
        participants = null;

        AnnotationStore.getInstance().clear();

        // Cached voip states belong to this meet only.
        participantCache.clear();

        videoStatus = VideoStatus.VideoStatusUnspecified;

        attending = false;

        exiting = false;

        audioProvider = null;

        annotationController = null;

        // The audio device is released here, while leaveAudio only stops it.
        if (audioDevice != null) {
            audioDevice.release();
            audioDevice = null;
        }

        // releaseWakeLock drops the lock; the block below then releases it again only if still
        // held, catching any error, and forgets it.
        releaseWakeLock();

        videoProvider = null;

        screenShareProvider = null;

        filePresenter = null;

        coBrowse = null;

        isVoipConnecting = false;

        cameraFacing = CameraController.Facing.Front;
        // Once this is null, isMeetInProgress() is false and every session-guarded method takes
        // its no-session path.
        sessionProvider = null;

        // Unregisters foreground callbacks so background changes no longer touch video.
        foreground.removeCallback(this);
        overlay = null;
        MeetFloatViewManager.getInstance().hideFloatView(); // the meet is over for this user

        // setAutoJoin does nothing.
        setAutoJoin(false);
        resetChatMessageCount();
        inviteeGroups.clear();
        // The lock may already be released above; isHeld() guards the second release and the catch
        // logs any failure.
        if (wakeLock != null) {
            try {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            } catch (Throwable th) {
                Log.e("LiveMeetManager", "failed to release wake lock: e={}", th);
            } finally {
                // make sure we don't keep a reference to it
                wakeLock = null;
            }
        }
        powerManager = null;
        active = true;
        audioMuted = false;
        active = false;
        meetActive = false;
        inviteController = null;

        // Reads the static instance, which is this object once initialize() has run.
        LiveMeetManager.getInstance().forceLeave = false;
    }


    /**
     * Same flow as shareFileUri for a web note given by path and name.
     */
    private void shareWebNote(String filePath, String fileName, final CompletionCallback<Void> callback) {
        logMeetFormatted("LiveMeetManager", "shareWebNote(), filePath={}, fileName={}", filePath, fileName);
        getFileShareProvider().shareWebNote(filePath, fileName, new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                logMeetEvent("LiveMeetManager", "shareWebNote() onCompleted");

                if (callback != null) {
                    callback.onCompleted(null);
                }
                postShareEvent();
            }

            @Override
            public void onFailed(MeetError error) {
                logMeetFormatted("LiveMeetManager", "shareWebNote() onFailed, error={}", error);

                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }


    /**
     * Stores the co-browse and posts 528 so the UI can show it.
     */
    private void setCurrentPresenter(CoBrowseSession coBrowse) {
        this.coBrowse = coBrowse;

        EventBusHelper.QuadEvent event = new EventBusHelper.QuadEvent(528);

        EventBusHelper.post(event);
    }

    /**
     * Same flow as shareFileUri for a whiteboard of the given size and name.
     */
    private void shareWhiteBoard(long width, long height, String fileName, final CompletionCallback<Void> callback) {
        logMeetFormatted("LiveMeetManager", "shareWhiteBoard(), width={}, height={}, fileName={}", width, height, fileName);
        getFileShareProvider().shareWhiteBoard(width, height, fileName, new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                logMeetEvent("LiveMeetManager", "shareWhiteBoard() onCompleted");

                if (callback != null) {
                    callback.onCompleted(null);
                }
                postShareEvent();
            }

            @Override
            public void onFailed(MeetError error) {
                logMeetFormatted("LiveMeetManager", "shareWhiteBoard() onFailed, error={}", error);

                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * A null page logs and returns without calling back. Otherwise a new uploader bound to the
     * page locks it when lock is true and unlocks it when false, reporting to the callback.
     */
    public void lockWebEditor(Page page, boolean lock, final com.belrazo.binder.model.interactor.Callback<Void> callback) {
        if (page == null) {
            Log.w("LiveMeetManager", "lockWebEditor(), <page> cannot be null!");
            return;
        }

        // A new uploader is made for each call.
        final ImageUploaderImpl interactor = new ImageUploaderImpl();

        interactor.init(page, null);

        if (lock == true) {
            interactor.lock(callback);
        } else {
            interactor.unlock(callback);
        }
    }

    /**
     * Only creates the power service handle and the proximity screen-off wake lock, on demand;
     * acquireWakeLock2 is what acquires it.
     */
    public void acquireWakeLock() {
        if (powerManager == null) {
            powerManager = (PowerManager) AppContext.getContext().getSystemService(Context.POWER_SERVICE);
        }

        if (wakeLock == null) {
            // The lock is created once and reused until cleanup() drops it.
            wakeLock = powerManager.newWakeLock(
                    PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "Belrazo:MXMeet");
        }
    }

    /**
     * Fails with 259 outside a session; otherwise the session mutes everyone and reports to the
     * callback.
     */
    public void muteAll(final CompletionCallback<Void> callback)
    {
        logMeetEvent("LiveMeetManager", "muteAll()");

        // A null callback is allowed; nothing is reported then.
        if (getSession() == null) {
            Log.w("LiveMeetManager", "muteAll failed for session provider is null!");
            if (callback != null) {
                callback.onFailed(MeetErrors.create(259));
            }
            return;
        }
        getSession().muteAll(callback);
    }

    /**
     * The handler is made once; it is attached only if the session and its meet interactor exist
     * at the time of that first call.
     */
    public void registerInviteListener() {
        // While the field is set, later calls do nothing, including attaching.
        if (inviteController == null) {
            inviteController = new com.belrazo.binder.model.interactor.MeetInteractor.InviteHandler() {
                @Override
                public void onInviteRequested(String username, final com.belrazo.binder.model.interactor.MeetInteractor.InviteResponder handler) {
                    // When this broadcasting user may save meet files and saving is enabled,
                    // MeetEvent 5001 is posted and the responder is not answered here; otherwise
                    // the invite is approved at once.
                    if (hasFilesToSave() && FeatureFlags.isSaveMeetFilesEnabled() && isBroadcasting()) {
                        MeetEvent event = MeetEvent.of(5001);
                        org.greenrobot.eventbus.EventBus.getDefault().post(event);
                    } else {
                        if (handler != null) {
                            handler.handle(true);
                        }
                    }
                }
            };

            // The same handler object is reused for the life of the meet.
            if (getSession() != null && getSession().getMeetInteractor() != null) {
                getSession().getMeetInteractor().setInviteHandler(inviteController);
            }
        }
    }

    /**
     * invitees must be non-null; users go by their ids and their unique ids (a contact typed in by
     * address has that as its unique id), the other lists are passed through unchanged.
     */
    public void inviteInvitees(InviteesVO invitees, String message, final CompletionCallback<Void> callback) {
        // A copy is made so the unique ids can be appended without changing the caller's list.
        List<String> users = new ArrayList<>(invitees.getUserIds());
        if (invitees.getUniqueIds() != null) users.addAll(invitees.getUniqueIds());
        inviteToMeet(users, invitees.getEmails(),
                invitees.getShareLinkEmails(),
                invitees.getTeamIds(),
                invitees.getChannels(),
                invitees.getRoles(),
                message,
                callback);
    }

    /**
     * The null-session rule is the same as in muteAll, including error 259.
     */
    public void mutePeers(List<Participant> peers, final CompletionCallback<Void> callback) {
        // Same rule for this call as muteAll, including error 259.
        logMeetEvent("LiveMeetManager", "mutePeers()");
        if (getSession() == null) {
            Log.w("LiveMeetManager", "mutePeers failed for session provider is null!");
            if (callback != null) {
                callback.onFailed(MeetErrors.create(259));
            }
            return;
        }
        getSession().mutePeers(peers, callback);
    }


    /**
     * Saves the CallSettings proximity and video switches, turns both off, and posts 1799;
     * resumeMediaState undoes this.
     */
    public void suspendMediaState() {
        mediaStateSaved = true;
        isProximityOn = com.belrazo.binder.core.CallSettings.getInstance().getConfig().proximityEnabled;
        savedVideoEnabled = com.belrazo.binder.core.CallSettings.getInstance().getConfig().videoEnabled;

        com.belrazo.binder.core.CallSettings.getInstance().getConfig().proximityEnabled = false;
        com.belrazo.binder.core.CallSettings.getInstance().getConfig().videoEnabled = false;

        // The UI is told after the switches change, so it reads the new values.
        EventBusHelper.post(new EventBusHelper.ValueEvent(1799));
    }

    /**
     * Outside a session this logs and returns without calling the callback.
     */
    public void inviteToMeet(
            List<String> users,
            List<String> emails,
            List<String> shareLinkEmails,
            List<String> teams,
            List<String> channels,
            Map<String, List<String>> roles,
            String message,
            final CompletionCallback<Void> callback) {

        logMeetEvent("LiveMeetManager", "inviteToMeet()");

        // Checked first, so inviteeGroups is left unchanged when there is no session.
        if (getSession() == null) {
            Log.w("LiveMeetManager", "Invite to meet failed for session provider is null!");
            return;
        }
        // Users are grouped under the fixed key "key_no_org". Role keys are merged in, so a role
        // named the same as an earlier entry replaces it. The map is emptied only by cleanup().
        if (users != null && !users.isEmpty()) {
            inviteeGroups.put("key_no_org", new ArrayList<>(users));
        }
        if (roles != null && !roles.isEmpty()) {
            inviteeGroups.putAll(roles);
        }
        // The lists go to the session unchanged; the roster handler later compares entering users
        // against the groups stored above.
        getSession().invite(users, emails, shareLinkEmails, teams, channels, roles, message, callback);
    }

    /**
     * Passes the user's choice about saving meet files to the session's meet interactor; it does
     * nothing outside a session or without an interactor.
     */
    public void notifySaveMeetFiles(boolean saved) {
        Log.i("LiveMeetManager", "notifySaveMeetFilesHandler: result={}", saved);
        if (getSession() != null) {
            com.belrazo.binder.model.interactor.MeetInteractor interactor = getSession().getMeetInteractor();
            if (interactor != null) {
                interactor.onSaveMeetFilesResult(saved);
            }
        }
    }

    /**
     * Reads a global feature flag; it does not depend on the session.
     */
    public boolean isMediaEnabled() {
        return FeatureFlags.isMediaEnabled();
    }

    public void showConnecting() {
        FragmentLauncher.showMessage(AppContext.getContext(), AppContext.getString(R.string.Connecting));
    }

    /**
     * Without a prior suspend, both switches are turned on rather than left as they were; the
     * saved state is then discarded and 1798 is posted.
     */
    public void resumeMediaState() {
        if (mediaStateSaved) {
            com.belrazo.binder.core.CallSettings.getInstance().getConfig().proximityEnabled = isProximityOn;
            com.belrazo.binder.core.CallSettings.getInstance().getConfig().videoEnabled = savedVideoEnabled;
        } else {
            // Reached when no suspend preceded this call.
            com.belrazo.binder.core.CallSettings.getInstance().getConfig().proximityEnabled = true;
            com.belrazo.binder.core.CallSettings.getInstance().getConfig().videoEnabled = true;
        }
        mediaStateSaved = false;
        EventBusHelper.post(new EventBusHelper.ValueEvent(1798));
    }

    /**
     * False, with an error log, outside a session.
     */
    public boolean isAttendee() {
        if (getSession() == null) {
            Log.e("LiveMeetManager", "isAttendee failed for session provider is null!");
            return false;
        }
        return getSession().isAttendee();
    }

    /**
     * Called when video drops: clears the provider and sets the status to Left, stops the video
     * lifecycle, clears my video flag, and posts 1033 with false.
     */
    public void onVideoDisconnected(MeetError error) {
        Log.e("LiveMeetManager", "VideoDisconnected and error is " + error);

        videoProvider = null;
        videoStatus = VideoStatus.VideoStatusLeft;

        if (VideoLifecycle.getInstance() != null) {
            VideoLifecycle.getInstance().stop();
        }

        videoJoined = false;

        EventBusHelper.MeetingEvent event = new EventBusHelper.MeetingEvent(1033);
        event.extra = Boolean.FALSE;
        EventBusHelper.post(event);

        // Code 1286 also shows the network connectivity toast.
        if (error != null && error.getCode() == 1286) {
            FragmentLauncher.showToast(AppContext.getContext(), R.string.Unable_To_Join_Video_Please_Check_Your_Network_Connectivity);
        }
    }

    /**
     * Outside a session fails with 274; without a file share provider there is nothing to end and
     * the call completes at once.
     */
    public void endFilePresenting(final CompletionCallback<Void> callback) {
        logMeetEvent("LiveMeetManager", "endFilePresenting()");

        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }
        // Checked after the session so a missing session still reports an error.
        if (getFileShareProvider() == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }
        getFileShareProvider().endPresenting(new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                logMeetEvent("LiveMeetManager", "endFilePresenting() onCompleted");

                filePresenter = null;
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                logMeetFormatted("LiveMeetManager", "endFilePresenting() onFailed, error={}", error);

                // Code 260 on failure is treated as done: the provider is dropped and onCompleted
                // is called.
                if (error.getCode() == 260) {
                    filePresenter = null;
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                }
            }
        });
    }

    /**
     * True while the session's audio component runs, whether or not this side joined it.
     */
    public boolean isAudioSharing() {
        if (getSession() == null) {
            return false;
        }
        return getSession().isComponentStarted(MeetComponent.Type.Audio);
    }

    /**
     * True while the session's co-browse component runs, whether or not a local co-browse is held.
     */
    public boolean isCoBrowsing() {
        return sessionProvider != null && sessionProvider.isComponentStarted(MeetComponent.Type.CoBrowse);
    }

    /**
     * The call provider is created and the callback registered before the call starts.
     */
    public void startAudioCall(String conversationId, User callee, CallConfig.CallOptions type, final ApiCallback<CallSession> callback) {
        Log.i("LiveMeetManager", "startAudioCall");

        // After this call the call provider is set, so the next line can use it.
        initCallManager(callback);
        callManager.startCall(null, callee, conversationId, type, callback);
    }

    /**
     * Outside a session nothing happens and the callback is not called.
     */
    public void updatePage(BinderTodo todo, final com.belrazo.binder.model.interactor.Callback<Void> callback) {
        if (getSession() != null) {
            getSession().updateTodo(todo, callback);
        }
    }

    /**
     * True while the file presenting component runs.
     */
    public boolean isFilePresenting() {
        if (getSession() == null) {
            return false;
        }
        return getSession().isComponentStarted(MeetComponent.Type.FilePresenting);
    }

    /**
     * Instance form of the static isMeetInProgress.
     */
    public boolean isInMeet() {
        return isMeetInProgress();
    }

    /**
     * Reports my own video, not a screen share.
     */
    public boolean isSharing() {
        return videoJoined;
    }

    /**
     * False outside a session; otherwise the session's own audio-on state.
     */
    public boolean isAudioEnabled() {
        if (null == getSession()) {
            return false;
        }

        return getSession().isAudioOn();
    }

    /**
     * Returns the joined VoIP call, the same object as getAudioProvider.
     */
    public AudioProvider getShareProvider() {
        return audioProvider;
    }

    /**
     * False outside a session; otherwise the session's own video-on state.
     */
    public boolean isVideoEnabled() {
        if (null == getSession()) {
            return false;
        }

        return getSession().isVideoOn();
    }
    /**
     * Outside a session this logs and returns; otherwise the session requests the recording link
     * with the request.
     */
    public void fetchRecordingUrl(RecordingRequest request) {
        if (null == getSession()) {
            Log.w("LiveMeetManager", "fetchMeetRecordingPublicViewUrl failed for session provider is null!");
            return;
        }

        getSession().requestRecordingUrl(request);
    }

    /**
     * True only while the session's file presenter exists and is presenting.
     */
    public boolean isRecordingAllowed() {
        if (null != getSession()) {
            FileShareProvider filePresenter = getSession().getFilePresenter();
            if (null != filePresenter) {
                return filePresenter.isFilePresenting();
            }
        }

        return false;
    }

    /**
     * Lists runtime permissions that are still missing: microphone and phone state when a call is
     * active, and camera when screen share is permitted, each only if the session lacks it. For
     * example, an active call with audio already granted and camera missing returns only CAMERA.
     */
    public List<String> requestPermissions() {
        Log.d("LiveMeetManager", "requestPermissions: ");
        List<String> permissions = new ArrayList<>(2);
        SessionProvider provider = getSession();

        // Outside a session both checks fail and the list is empty.
        if (isCallActive() && provider != null && !provider.hasAudioPermission()) {
            Log.d("LiveMeetManager", "requestPermissions: require RECORD_AUDIO permission");
            permissions.add(Manifest.permission.RECORD_AUDIO);
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }

        // The camera test is tied to the screen share permission flag, not to video.
        if (isScreenSharePermitted() && provider != null && !provider.hasCameraPermission()) {
            Log.d("LiveMeetManager", "requestPermissions: require CAMERA permission");
            permissions.add(Manifest.permission.CAMERA);
        }

        return permissions;
    }

    public boolean isRecording() {
        if (null == getSession())
            return false;

        return getSession().isRecording();
    }

    /**
     * Used here as the test for the side that ends the meet on leave and pushes meet settings
     * after start.
     */
    public boolean isBroadcasting() {
        if (null == getSession()) {
            return false;
        }
        return getSession().isBroadcasting();
    }

    /**
     * The call manager's session is checked first; when it exists, its answer is returned and the
     * UC session is not looked at.
     */
    public boolean isInCall() {
        CallSession session;
        // CallManager
        session = CallManager.getInstance().getSession();
        if (session != null) {
            return session.isInCall();
        }
        // UC call
        session = UcCallManager.getInstance().getSession();
        if (session != null) {
            return session.isInCall();
        }

        return false;
    }
    /**
     * Refuses with 274 outside a session and 2050 while a co-browse is held. On success it sets
     * cameraOn, reports, stores the co-browse, and starts it at once when recording has started.
     */
    public void startCoBrowse(CoBrowseSession.Factory factory, final CompletionCallback<Void> callback) {
        // factory must be non-null, since its type is read for the log before any check.
        logMeetEvent("LiveMeetManager", "startCoBrowse(" + factory.type + ")");
        SessionProvider sessionProvider = getSession();
        if (sessionProvider == null) {
            Log.i("LiveMeetManager", "start co-browse failed, not in session!");
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }

        // Unlike joinCoBrowse, an existing co-browse is an error here.
        if (coBrowse != null) {
            Log.i("LiveMeetManager", "start co-browse failed, already in co-browse!");
            if (callback != null) {
                callback.onFailed(MeetErrors.create(2050));
            }
            return;
        }

        try {
            Log.i("LiveMeetManager", "start co-browse...");
            sessionProvider.startCoBrowse(factory, coBrowseListener, new CompletionCallback<CoBrowseSession>() {
                @Override
                public void onCompleted(CoBrowseSession coBrowseSession) {
                    Log.d("LiveMeetManager", "start co-browse successfully!");
                    logMeetEvent("LiveMeetManager", "startCoBrowse() onCompleted");
                    // cameraOn marks this side as the starter, so its stop switches back to full
                    // screen.
                    cameraOn = true;

                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                    setCurrentPresenter(coBrowseSession);
                    // The start call's own result is ignored.
                    if (LiveMeetManager.this.getRecordingState() == SessionProvider.RecordingState.Started) {
                        coBrowseSession.start(null);
                    }
                }

                @Override
                public void onFailed(MeetError meetError) {
                    Log.i("LiveMeetManager", "start co-browse failed, error=" + meetError);
                    logMeetFormatted("LiveMeetManager", "startCoBrowse() onFailed, error={}", meetError);
                    if (callback != null) {
                        callback.onFailed(meetError);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Local teardown runs right after the stop is requested rather than in its callback, so the
     * provider is gone before this returns. A 260 failure counts as success.
     */
    public void quitScreenShare(CompletionCallback<Void> completionCallback) {
        logMeetEvent("LiveMeetManager", "quitScreenShare()");
        if (null == getSession()) {
            if (completionCallback != null) {
                completionCallback.onFailed(MeetErrors.create(274));
            }
            Log.e("LiveMeetManager", "Not in session, stop screen share failed!");
            return;
        }

        // No local share means nothing to stop, and the call completes at once.
        if (null == getScreenShare()) {
            if (null != completionCallback) {
                completionCallback.onCompleted(null);
            }
            return;
        }

        getScreenShare().stop(new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void data) {
                Log.i("LiveMeetManager", "Stop screen share successfully!");
                logMeetEvent("LiveMeetManager", "quitScreenShare() onCompleted");
                if (null != completionCallback) {
                    completionCallback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(MeetError meetError) {
                Log.e("LiveMeetManager", "Stop screen share failed and error code is " + meetError.getCode() + ", error message is " + meetError.getMessage());
                logMeetFormatted("LiveMeetManager", "quitScreenShare() onFailed, error={}", meetError);
                // Code 260 is reported as success; other codes are passed on.
                if (meetError.getCode() == 260) {
                    if (null != completionCallback) {
                        completionCallback.onCompleted(null);
                    }
                } else {
                    if (null != completionCallback) {
                        completionCallback.onFailed(meetError);
                    }
                }
            }
        });
        // Runs before the stop result arrives; any later stop or disconnect callbacks then find no
        // provider and do nothing.
        onScreenshareStopped(null);
    }

    /**
     * Stops a running screen share with forceStop; the session checks and the handling of 260
     * match quitScreenShare.
     */
    public void forceEndShareByHost(final CompletionCallback<Void> callback) {
        logMeetEvent("LiveMeetManager", "forceEndShareByHost()");
        if (null == getSession()) {
            if (null != callback) {
                callback.onFailed(MeetErrors.create(274));
            }
            Log.e("LiveMeetManager", "Not in session, force end screen share failed!");
            return;
        }

        // No local share means nothing to force-stop.
        if (null == getScreenShare()) {
            if (null != callback) {
                callback.onCompleted(null);
            }
            return;
        }

        // On failures other than 260 the local provider is kept.
        getScreenShare().forceStop(new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void data) {
                logMeetEvent("LiveMeetManager", "forceEndShareByHost() onCompleted");
                // Unlike quitScreenShare, local teardown here waits for the force-stop result and
                // is skipped on any failure other than 260.
                onScreenshareStopped(null);
                Log.i("LiveMeetManager", "Force end screen share successfully!");
                if (null != callback) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(MeetError meetError) {
                Log.e("LiveMeetManager", "Force end screen share failed and error code is " + meetError.getCode() + ", error message is " + meetError.getMessage());
                logMeetFormatted("LiveMeetManager", "forceEndShareByHost() onFailed, error={}", meetError);
                if (meetError.getCode() == 260) {
                    onScreenshareStopped(null);
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onFailed(meetError);
                    }
                }
            }
        });
    }

    /**
     * Start screen share.
     *
     * @param data               the data for starting the screen share.
     * @param completionCallback the callback for start screen share.
     */
    public void startScreenShare(Object data, final CompletionCallback<Void> completionCallback) {
        // Refuses with 274 outside a session and 514 while a share is held. Stop and disconnect
        // callbacks both lead to onScreenshareStopped, and on success cameraOn is set before
        // onScreenshareStarted stores the share.
        logMeetEvent("LiveMeetManager", "startScreenShare()");
        if (null == getSession()) {
            if (completionCallback != null) {
                completionCallback.onFailed(MeetErrors.create(274));
            }
            return;
        }

        // A share already held is an error here, unlike joinScreenShare, which completes at once.
        if (null != getScreenShare()) {
            if (completionCallback != null) {
                completionCallback.onFailed(MeetErrors.create(514));
            }
            return;
        }

        try {
            Log.i("LiveMeetManager", "start screen share begin.");
            // data is passed to the session unchanged.
            getSession().startScreenShare(data, new ScreenShare.Listener() {
                @Override
                public void onScreenShareDisconnected(ScreenShare screenShare, MeetError meetError) {
                    Log.e("LiveMeetManager", "startScreenShare=>onScreenShareDisconnected and error is " + meetError);
                    onScreenshareStopped(meetError);
                }

                @Override
                public void onScreenShareStopped(ScreenShare screenShare) {
                    Log.i("LiveMeetManager", "startScreenShare->onScreenShareStopped ");
                    onScreenshareStopped(null);
                }
            }, new CompletionCallback<ScreenShare>() {
                @Override
                public void onCompleted(ScreenShare screenShare) {
                    Log.i("LiveMeetManager", "startScreenShare successfully!");
                    logMeetEvent("LiveMeetManager", "startScreenShare() onCompleted");
                    if (completionCallback != null) {
                        completionCallback.onCompleted(null);
                    }
                    // cameraOn is set after the callback runs but before the provider is stored.
                    cameraOn = true;
                    onScreenshareStarted(screenShare);
                }

                @Override
                public void onFailed(MeetError meetError) {
                    Log.i("LiveMeetManager", "startScreenShare failed error=" + meetError);
                    logMeetFormatted("LiveMeetManager", "startScreenShare() onFailed, error={}", meetError);
                    if (completionCallback != null) {
                        completionCallback.onFailed(meetError);
                    }
                    // When starting fails while a screen share component is running, the share is
                    // not hidden and video is off, this side joins that share instead.
                    if (isScreenSharingStarted()
                            && !isVideoEnabled()
                            && !closing) {
                        joinScreenShare(null);
                    }
                }
            });

            // The annotation setup runs right after the request, without waiting for its result.
            if (getSession().getAnnotationManager() != null) {
                getSession().getAnnotationManager().setFloatViewClassNames(floatViewClassNames);
                getSession().getAnnotationManager().setScreenShareListener(screenShareListener);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds parameters holding only the topic and starts through startMeet.
     */
    public void startMeetWithUsers(String topic, List<String> users, final MeetCallback callback) {
        final SessionConfig.Params config = new SessionConfig.Params();
        config.topic = topic;
        startMeet(config, users, callback);
    }

    /**
     * Adds a nickname, showMeetPage and mute-on-join to the topic; the session manager's default
     * broadcast setting is applied only when defaultSdrBroadcast is true.
     */
    public void startMeetWithOptions(String topic, List<String> users, String nickName,
                                     boolean defaultSdrBroadcast, boolean showMeetPage, boolean muteAudioWhenJoin,
                                     final MeetCallback callback) {
        final SessionConfig.Params config = new SessionConfig.Params();
        config.topic = topic;
        config.nickName = nickName;
        config.showMeetPage = showMeetPage;
        // When false, sdrBroadcast keeps its default from the Params constructor.
        if (defaultSdrBroadcast) {
            config.sdrBroadcast = SessionManager.getInstance().getDefaultSdrBroadcast();
        }
        config.muteAudioWhenJoin = muteAudioWhenJoin;
        startMeet(config, users, callback);
    }

    /**
     * Builds parameters with the topic and passes enableDownloadMeetFiles in showMeetPage.
     */
    public void startMeetWithSettings(String topic, List<String> users,
                                      boolean enableDownloadMeetFiles, final MeetCallback callback) {
        final SessionConfig.Params config = new SessionConfig.Params();
        config.topic = topic;
        // The flag is stored in showMeetPage.
        config.showMeetPage = enableDownloadMeetFiles;
        startMeet(config, users, callback);
    }

    /**
     * Starts with needPreCheck true.
     */
    public void startMeet(SessionConfig.Params config, List<String> users, MeetCallback callback) {
        startMeetSession(config, users, true, callback);
    }

    /**
     * The session key goes in as the topic, registed goes into showMeetPage and name into
     * nickName; no users are passed.
     */
    public void startMeetByKey(String sessionKey, String name, boolean registed, MeetCallback callback) {
        SessionConfig.Params config = new SessionConfig.Params();
        config.topic = sessionKey;
        config.showMeetPage = registed;
        config.nickName = name;
        startMeet(config, null, callback);
    }

    /**
     * Fills in anonymity, user id and roster name when they are missing, then runs the shared
     * precondition check before starting.
     */
    public void startMeetSession(SessionConfig.Params config, List<String> users, final boolean needPreCheck, final MeetCallback callback) {
        // The meet is anonymous exactly when no account is logged in.
        config.anonymous = !BelrazoCore.getInstance().getAccount().isLoggedIn();
        if (TextUtils.isEmpty(config.userId)) {
            config.userId = AppSettings.getInstance().getUserId();
        }
        if (TextUtils.isEmpty(config.name)) { // the user's name on the roster
            config.name = DisplayNames.getName(SessionManager.getInstance().getCurrentUser());
        }
        Log.d("LiveMeetManager", "startMeet: config={}", config);
        // The check's outcome does not change the result, since its error path also continues to
        // start the session.
        PreconditionChecker.getInstance().check(new Callback<Void>() {
            @Override
            public void onCompleted(Void val) {
                // needPreCheck arrives in startSession's speakerOn parameter, which startSession
                // only logs.
                startSession(config, needPreCheck, callback);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                // An error from the check still starts the session.
                onCompleted(null);
            }
        });
    }

    /**
     * Starts MeetService with the START action; stopMeetService sends the END action the same way.
     */
    public void startMeetService(Context context) {
        Log.i("LiveMeetManager", "startMeetService()");
        Intent intent = new Intent(context, MeetService.class);
        intent.setAction("belrazo.intent.action.START_MEET");
        context.startService(intent);
    }

    /**
     * Called only during a session. Returns null when there is no meet binder; otherwise the
     * topic, a space and the start time formatted for the locale, with date, year and time.
     */
    public String genMeetFilesFolderName() {
        UserBinder threadObj = getSession().getMeetBinder();
        if (threadObj == null) {
            Log.w("LiveMeetManager", "genFolderNameForMeetFiles: invalid meet object!");
            return null;
        }

        Context context = AppContext.getContext();
        // The extra date flags come from UiUtils and are added to date, time and year.
        String dateValue = DateUtils.formatDateTime(context, threadObj.getMeetStartTime(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | UiUtils.getDateFlags(context));
        // For example, topic "Weekly" gives "Weekly " followed by the formatted start date and
        // time.
        return String.format("%s %s", threadObj.getMeetTopic(), dateValue);
    }

    /**
     * Null, with a warning, outside a session.
     */
    public BinderInfo getBinder() {
        if (null == getSession()) {
            Log.w("LiveMeetManager", "getBinderObject failed for session provider is null!");
            return null;
        }

        return getSession().getBinderInfo();
    }

    /**
     * False outside a session; otherwise the session's own active state.
     */
    public boolean isMeetActive() {
        return (null != getSession()) ? getSession().isActive() : false;
    }

    /**
     * Reads the meet's status by session key. An empty key, a missing SDK client, or a success
     * without data ends without any callback.
     */
    public void getMeetStatus(String sessionKey, final Callback<Integer> callback) {
        if (TextUtils.isEmpty(sessionKey)) {
            Log.w("LiveMeetManager", "getMeetInfo(), <sessionKey> cannot be empty!");
            return;
        }

        SdkClient client = SdkFactory.getClient();
        if (null != client) {
            JsonRequest request = new JsonRequest("READ_MEET_INFO");
            request.setRequestId(UUID.randomUUID().toString());
            request.addParam("session_key", sessionKey);
            Log.i("LiveMeetManager", "getMeetInfo(), req={}", request);
            client.sendRequest(request, new SdkClient.ResponseHandler() {
                @Override
                public void onResponse(JsonResponse isdkResponse, String requestId) {
                    Log.i("LiveMeetManager", "getMeetInfo, response={}", isdkResponse);
                    if (isdkResponse.getType() == JsonResponse.Type.SUCCESS) {
                        final JsonResponseData payload = isdkResponse.getData();
                        if (null != payload) {
                            // The status is passed on as an int without interpretation.
                            int status = payload.getInt("meet_status");
                            if (null != callback) {
                                callback.onCompleted(status);
                            }
                        }
                    } else {
                        if (null != callback) {
                            callback.onError(isdkResponse.getErrorCode(), isdkResponse.getErrorMessage());
                        }
                    }
                }
            });
        } else {
            Log.e("LiveMeetManager", "Binder SDK is not ");
        }
    }

    /**
     * Starts a scheduled meet from a binder without auto-join.
     */
    public void startMeetFromBinder(UserBinder binder, SessionConfig.Params config, MeetCallback callback) {
        startScheduledMeet(binder, config, false, callback);
    }

    /**
     * The layout mode of the current video, or null without video.
     */
    public VideoProvider.Camera getMeetLayout() {
        VideoProvider provider = getVideoProvider();
        if (provider == null) {
            return null;
        }

        return provider.getLayoutInfo().getMode();
    }

    /**
     * Rejects a null or non-meet binder with code 0; otherwise loads the binder and lets
     * ScheduledMeetListener continue with the config and autoJoin.
     */
    public void startScheduledMeet(UserBinder binder, SessionConfig.Params config, boolean autoJoin, final MeetCallback callback) {
        if (binder == null || !binder.isMeet()) {
            Log.w("LiveMeetManager", "startScheduledMeet(), the parameter is invalid!");
            if (callback != null) {
                callback.onError(0, "Meet Binder is invalid!");
            }
            return;
        }

        BinderInteractor interactor = new BinderInteractorImpl();
        // The listener is set before loading so it hears the load result.
        interactor.setListener(new ScheduledMeetListener(this, interactor, config, binder, autoJoin, callback));
        interactor.loadBinder(binder, null);
    }

    /**
     * An empty list outside a session, while getPages and getPageItems return null there.
     */
    public List<Participant> getParticipants() {
        if (null == getSession())
            return new ArrayList<>();

        return getSession().getParticipants();
    }

    /**
     * Null, with a warning, outside a session.
     */
    public List<File2> getPages() {
        if (null == getSession()) {
            Log.w("LiveMeetManager", "getAllPages failed for session provider is null!");
            return null;
        }

        return getSession().getPageFiles();
    }

    /**
     * Null, with a warning, outside a session.
     */
    public List<Entity> getPageItems() {
        if (null == getSession()) {
            Log.w("LiveMeetManager", "getAllPages failed for session provider is null!");
            return null;
        }

        return getSession().getPageEntities();
    }

    /**
     * Fails with 274 outside a session; otherwise the session reclaims host and reports to the
     * callback.
     */
    public void reclaimHost(CompletionCallback<Void> callback) {
        logMeetEvent("LiveMeetManager", "reclaimHost()");
        if (getSession() == null) {
            Log.e("LiveMeetManager", "reclaimHost failed for session provider is null!");
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }

        getSession().reclaimHost(callback);
    }

    public CoBrowseSession getCoBrowse() {
        return coBrowse;
    }

    /**
     * Fails with 274 outside a session. Without a co-browse it completes at once, and a 260
     * failure also counts as success.
     */
    public void quitCoBrowse(final CompletionCallback<Void> callback) {
        logMeetEvent("LiveMeetManager", "quitCoBrowse()");

        if (sessionProvider == null) {
            Log.i("LiveMeetManager", "quit co-browse failed: not in session!");
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }

        // The field itself is cleared in stopCoBrowse, not here.
        if (coBrowse != null) {
            Log.d("LiveMeetManager", "quit co-browse...");
            coBrowse.stop(new CompletionCallback<Void>() {
                @Override
                public void onCompleted(Void data) {
                    Log.i("LiveMeetManager", "quit co-browse successfully!");
                    logMeetEvent("LiveMeetManager", "quitCoBrowse() onCompleted");
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onFailed(MeetError meetError) {
                    Log.e("LiveMeetManager", "quit co-browse failed, error=" + meetError);
                    logMeetFormatted("LiveMeetManager", "quitCoBrowse() onFailed, error={}", meetError);
                    // Code 260 is reported as success; other codes are passed on.
                    if (meetError.getCode() == 260) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(meetError);
                        }
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onCompleted(null);
            }
        }
    }

    /**
     * Fails with 274 outside a session; without a provider it completes at once. A 260 failure
     * counts as success.
     */
    public void quitFileShare(final CompletionCallback<Void> callback) {
        logMeetEvent("LiveMeetManager", "quitFileShare()");
        if (null == getSession()) {
            if (null != callback) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }

        if (null == getFileShareProvider()) {
            if (null != callback) {
                callback.onCompleted(null);
            }
            return;
        }

        // The stop result arrives later; the provider reference is dropped below without waiting
        // for it.
        getFileShareProvider().stop(new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void data) {
                logMeetEvent("LiveMeetManager", "quitFileShare() onCompleted");
                if (null != callback) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(MeetError meetError) {
                logMeetFormatted("LiveMeetManager", "quitFileShare() onFailed, error={}", meetError);
                if (meetError.getCode() == 260) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onFailed(meetError);
                    }
                }
            }
        });
        // Cleared right after the stop request, so the next share joins file share again.
        this.filePresenter = null;
    }

    public void resetChatMessageCount() {
        chatMessageCount.set(0);
    }
    /**
     * Clears videoOn in the pending media flags; it does nothing while no flags are set.
     */
    public void resetVideoFlag() {
        if (callState != null) {
            Log.i("LiveMeetManager", "reset 'video on' flag.");
            callState.videoOn = false;
        }
    }

    /**
     * The pattern used by every start-share method: 274 outside a session, join file share first
     * when no provider is held, then share, with a join failure passed to the callback.
     */
    public void startShareAgentFiles(final Agent agent, final AgentFolder folder, final CompletionCallback<Void> callback) {
        Log.d(TAG, "startShareAgentFiles");
        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }

        // Already joined shares at once, without joining.
        if (this.getFileShareProvider() == null) {
            this.joinFileShare(new CompletionCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Start share agent files, join file share successfully!");
                    shareAgentFiles(agent, folder, callback);
                }

                @Override
                public void onFailed(MeetError meetError) {
                    if (callback != null) {
                        callback.onFailed(meetError);
                    }
                    Log.e(TAG, "start share agent files failded, join file share failed and error code is " + meetError.getCode() + ", error message is " + meetError.getMessage());
                }
            });
        } else {
            shareAgentFiles(agent, folder, callback);
        }
    }


    /**
     * Null until file share is joined.
     */
    public FileShareProvider getFileShareProvider() {
        return filePresenter;
    }


    /**
     * Rejoins VoIP saved by saveAndLeaveVoip, with the speaker on and the saved mute state.
     */
    public void restoreVoip() {
        boolean isSavedMuted = Preferences.getBoolean(KEY_SAVED_MUTE_STATUS, false);
        String sessionId = Preferences.getString(KEY_SAVED_SESSION_ID, "");

        // The keys are removed before any check, so a saved state is used at most once even when
        // the session no longer matches.
        Preferences.remove(KEY_SAVED_MUTE_STATUS);
        Preferences.remove(KEY_SAVED_SESSION_ID);

        if (getSession() != null) {
            Log.i(TAG, "restoreVoip: sessionId={}", sessionId);
            // Only the same session may be restored; an empty saved id never matches.
            if (sessionId != null && !TextUtils.isEmpty(sessionId) && sessionId.equals(getSession().getSessionId())) {
                Participant myself = getSession().getMyRoster();
                if (myself != null) {
                    Log.i(TAG, "restoreVoip: myself={}", myself);
                    // VoIP is joined only while my roster has no audio at all.
                    if (myself.getAudioStatus() == Participant.AudioStatus.None) {
                        // The audio mode is set back to normal before rejoining.
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                        joinAudioWithVoip(isSavedMuted, true, null);
                    }
                }
            }
        }
    }

    /**
     * Same pattern as startShareAgentFiles for binder files, with an extra error log when there is
     * no session.
     */
    public void startShareBinderFiles(final String binderId, final List<BinderFile> files, final CompletionCallback<Void> callback) {
        Log.d(TAG, "startShareBinderFiles");
        if (getSession() == null) {
            Log.e(TAG, "startShareBinderFiles sessionProvider is invalid");
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }

        if (this.getFileShareProvider() == null) {
            this.joinFileShare(new CompletionCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Start share binder files, join file share successfully!");
                    shareBinderFiles(binderId, files, callback);
                }

                @Override
                public void onFailed(MeetError meetError) {
                    if (callback != null) {
                        callback.onFailed(meetError);
                    }
                    Log.e(TAG, "start share binder files failded, join file share failed and error code is " + meetError.getCode() + ", error message is " + meetError.getMessage());
                }
            });
        } else {
            shareBinderFiles(binderId, files, callback);
        }
    }

    /**
     * Null outside a session; otherwise the host roster cast to CoBrowseTab, read under the lock.
     */
    public CoBrowseTab getHostRoster() {
        // The same lock guards getMyRoster.
        synchronized (lock) {
            if (sessionProvider == null) {
                Log.e(TAG, "getHostRoster failed for session provider is null!");
                return null;
            }
            return (CoBrowseTab) sessionProvider.getHostRoster();
        }
    }

    /**
     * False outside a session; otherwise whether the screen share component runs, with one
     * exception below.
     */
    public boolean isScreenSharingStarted() {
        SessionProvider session = getSession();
        if (session == null) {
            return false;
        }
        // When the session reports video on and no local share is held, this returns false even if
        // the component runs.
        if (isVideoEnabled() && getScreenShare() == null) {
            Log.d(TAG, "isScreenSharingStarted, false as ScreenShareProvider does not exist");
            return false;
        }
        return session.isComponentStarted(MeetComponent.Type.ScreenShare);
    }

    /**
     * Looks up meet status for one of the user's local accounts. An account not found gives 404,
     * and a missing SDK client gives no callback.
     */
    public void retrieveMeetBinder(String uniqueId, String meetId, Callback<Meeting> callback) {
        // Accounts are listed fresh on each call.
        List<AccountEntity> accounts = new AccountListInteractor().listAccounts();
        AccountEntity targetAccount = null;
        // check if the account exists, if not report a 404 error
        for (AccountEntity account : accounts) {
            if (TextUtils.equals(uniqueId, account.getUserId())) {
                targetAccount = account;
                break;
            }
        }
        // uniqueId must match an account's user id exactly.
        if (targetAccount == null) {
            Log.w(TAG, "retrieveMeetBinder: invalid account!");
            if (callback != null) {
                callback.onError(404, "account not found");
            }
            return;
        }
        final String cmd = "QUERY_MEET_STATUS_BY_ACCOUNT";
        JsonRequest request = new JsonRequest(cmd);
        request.setRequestId(UUID.randomUUID().toString());
        // Only non-empty ids are added to the request.
        if (!TextUtils.isEmpty(targetAccount.getObjectId()))
            request.addDataItem("account_id", targetAccount.getObjectId());
        if (!TextUtils.isEmpty(meetId))
            request.addDataItem("meet_key", meetId);

        SdkClient sdkClient = SdkFactory.getClient();
        if (sdkClient != null) {
            // A success response without data completes with null.
            sdkClient.sendRequest(request, (response, obj) -> {
                if (response.isSuccess()) {
                    Meeting o = null;
                    JsonResponseData respContent = response.getData();
                    if (respContent != null) {
                        o = new Meeting(respContent.getString("board_id"));
                        String status = respContent.getString("meet_status");
                        int rsvpStatus = respContent.getInt("rsvp_status");
                        Log.d(TAG, "retrieveMeetBinder: status={}", status);
                        // "MEET_ENDED" marks the meeting ended; any other status leaves it
                        // unmarked, and the RSVP status is set either way.
                        if ("MEET_ENDED".equals(status)) {
                            o.setMeetEnded(true);
                        }
                        o.setRsvpStatus(rsvpStatus);
                    }
                    if (callback != null) {
                        callback.onCompleted(o);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            });
        } else {
            Log.e(TAG, "retrieveMeetBinder: invalid sdk");
        }
    }

    /**
     * Same pattern as startShareAgentFiles for a file the provider already holds.
     */
    public void startShareExistedFiles(final CompletionCallback<Void> callback) {
        Log.d(TAG, "startShareExistedFiles");
        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }
        if (this.getFileShareProvider() == null) {
            this.joinFileShare(new CompletionCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Start share existed files, join file share successfully!");
                    shareExistedFile(callback);
                }

                @Override
                public void onFailed(MeetError meetError) {
                    if (callback != null) {
                        callback.onFailed(meetError);
                    }
                    Log.e(TAG, "start share existed files failed, join file share failed and error code is " + meetError.getCode() + ", error message is " + meetError.getMessage());
                }
            });
        } else {
            shareExistedFile(callback);
        }
    }

    /**
     * Busy while audio is on, a screen share is started, or a co-browse runs.
     */
    public boolean isMeetBusy() {
        return isAudioEnabled() || isScreenSharingStarted() || isCoBrowsing();
    }

    /**
     * withVideo is passed on as fetch_latest in the binder query.
     */
    public void loadUserBinder(String meetId, boolean withVideo, Callback<UserBinder> callback) {
        retrieveMeetBinder(meetId, withVideo, false, callback);
    }

    /**
     * Same pattern as startShareAgentFiles; see shareGeoLocation for how the arguments map.
     */
    public void startShareGeoLocation(final String name, final String address, final long latitude, final long longitude, final String locationId, final Map<String, String> extInfo, final CompletionCallback<Void> callback) {
        Log.d(TAG, "startShareGeoLocation");
        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }

        if (this.getFileShareProvider() == null) {
            this.joinFileShare(new CompletionCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Start share geo location, join file share successfully!");
                    // Arguments are passed on in the same positions.
                    shareGeoLocation(name, address, latitude, longitude, locationId, extInfo, callback);
                }

                @Override
                public void onFailed(MeetError meetError) {
                    if (callback != null) {
                        callback.onFailed(meetError);
                    }
                    Log.e(TAG, "start share geo location failded, join file share failed and error code is " + meetError.getCode() + ", error message is " + meetError.getMessage());
                }
            });
        } else {
            shareGeoLocation(name, address, latitude, longitude, locationId, extInfo, callback);
        }
    }

    public boolean hasVideoProvider() {
        return videoProvider != null;
    }

    /**
     * Same pattern as startShareAgentFiles for a file given by URL and title.
     */
    public void startShareUrlFile(final String url, final String title, final CompletionCallback<Void> callback) {
        Log.d(TAG, "startShareUrlFile");
        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }

        if (this.getFileShareProvider() == null) {
            this.joinFileShare(new CompletionCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Start share url files, join file share successfully!");
                    shareUrlFile(url, title, callback);
                }

                @Override
                public void onFailed(MeetError meetError) {
                    if (callback != null) {
                        callback.onFailed(meetError);
                    }
                    Log.e(TAG, "start share url files failded, join file share failed and error code is " + meetError.getCode() + ", error message is " + meetError.getMessage());
                }
            });
        } else {
            shareUrlFile(url, title, callback);
        }
    }

    /**
     * True only between joinVideo's request and its result.
     */
    public boolean isVideoJoining() {
        return videoStatus == VideoStatus.VideoStatusJoining;
    }

    public void saveAndLeaveVoip() {
        if (getSession() == null || getSession().getSessionId() == null) {
            return;
        }
        Participant myself = getSession().getMyRoster();
        if (myself != null) {
            Log.i(TAG, "saveAndLeaveVoip: myself={}", myself);
            // Without audio nothing is saved, so a later restoreVoip finds no session id and does
            // nothing.
            if (myself.getAudioStatus() != Participant.AudioStatus.None) {
                Preferences.putBoolean(KEY_SAVED_MUTE_STATUS, (myself.getAudioStatus() == Participant.AudioStatus.Mute));
                Preferences.putString(KEY_SAVED_SESSION_ID, getSession().getSessionId());
                leaveAudio(null);
            }
        }
    }

    /**
     * fileInfo must be non-null. The path check comes before the session check, so an invalid
     * video fails with 772 even outside a session.
     */
    public void startShareVideoFile(final VideoPicker.VideoInfo fileInfo, final CompletionCallback<Void> callback) {
        // Code 772 marks an invalid input here and in the other share checks.
        if (VideoUtils.isInvalidVideo(fileInfo.getPath())) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(772));
            }
            return;
        }

        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }

        if (this.getFileShareProvider() == null) {
            this.joinFileShare(new CompletionCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Start share video file, join file share successfully!");
                    shareVideoFileInfo(fileInfo, callback);
                }

                @Override
                public void onFailed(MeetError meetError) {
                    if (callback != null) {
                        callback.onFailed(meetError);
                    }
                    Log.e(TAG, "start share video file failded, join file share failed and error code is " + meetError.getCode() + ", error message is " + meetError.getMessage());
                }
            });
        } else {
            shareVideoFileInfo(fileInfo, callback);
        }
    }

    /**
     * called when the app goes to the background
     */
    @Override
    public void onBecameBackground() {
        // Video is left while the app is in the background; if my video was on, its camera mode is
        // saved and the background flag set so it can be reopened.
        Log.d(TAG, "onBecameBackground: ");
        logMeetEvent(TAG, "onBecameBackground()");

        // The thumbnail layout is saved before quitVideo drops the view.
        if (videoView != null) {
            thumbsMode = videoView.getViewMode();
        }

        // Without a video provider only the float view step below runs.
        if (this.hasVideoProvider()) {
            if (isSharing()) {
                // getMeetLayout reads the provider, so it must run before quitVideo drops it.
                setSharingProvider(getMeetLayout());
                setScreenSharing(true);
            }

            // The view is dropped here too, so onBecameForeground creates a new one when it
            // rejoins.
            quitVideo();
        }

        // show the float view while the meet goes on in the background
        if (isMeetInProgress() && !allOthersLeft()) {
            Log.d(TAG, "onBecameBackground showFloatView=");
            MeetFloatViewManager.getInstance().showFloatView();
        }
    }

    /**
     * Returns the current audio device, or null when audio is not joined.
     */
    public AudioDevice getProximityController() {
        return audioDevice;
    }

    /**
     * Returns the screen share hidden flag set by setScreenShareHidden.
     */
    public boolean isVideoHiddenState() {
        return closing;
    }

    /**
     * The URL is checked first with 772, then the session with 274; the URL is shared through
     * shareVideoFileByPath in place of a path.
     */
    public void startShareVideoLink(final String url, final String name, final CompletionCallback<Void> callback) {
        Log.d(TAG, "startShareVideoFile");
        // The URL is validated before the session is checked.
        if (VideoUtils.isInvalidVideoUrl(url)) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(772));
            }
            return;
        }

        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }

        if (this.getFileShareProvider() == null) {
            this.joinFileShare(new CompletionCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Start share video file, join file share successfully!");
                    // The URL goes into the path parameter.
                    shareVideoFileByPath(url, name, callback);
                }

                @Override
                public void onFailed(MeetError meetError) {
                    if (callback != null) {
                        callback.onFailed(meetError);
                    }
                    Log.e(TAG, "start share video file failded, join file share failed and error code is " + meetError.getCode() + ", error message is " + meetError.getMessage());
                }
            });
        } else {
            shareVideoFileByPath(url, name, callback);
        }
    }

    /**
     * called when the app comes back to the foreground
     */
    @Override
    public void onBecameForeground() {
        // Rejoins video when its component runs or my video was on before; after the join, it
        // reopens the saved camera and restores the thumbnail layout.
        Log.d(TAG, "onBecameForeground: ");
        logMeetEvent(TAG, "onBecameForeground()");

        // Nothing is joined while a video provider still exists.
        if ((isVideoActive() || isScreenSharing()) && !hasVideoProvider()) {
            joinVideo(new CompletionCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    // The saved camera is reopened only when my video was on before going to the
                    // background.
                    if (isScreenSharing() && getSharingProvider() != null) {
                        turnOnMyVideo(getSharingProvider(), new CompletionCallback<Void>() {
                            @Override
                            public void onCompleted(Void aVoid) {
                            }

                            @Override
                            public void onFailed(MeetError meetError) {
                                Log.e(TAG, "Reopen camera failed after switching from background");
                            }
                        });
                        // The flag is cleared once the reopen is requested, whatever its result.
                        setScreenSharing(false);
                    }
                    // joinVideo created a new view, so the saved layout is put on it.
                    if (videoView != null) {
                        videoView.setViewMode(thumbsMode);
                    }
                }

                @Override
                public void onFailed(MeetError meetError) {
                    Log.e(TAG, "joinVideo() after switching back from background, errorCode={}, errorMessage={}", meetError.getCode(), meetError.getMessage());
                }
            });
        }

        // The float view is hidden only during a meet and only when audio has been routed.
        if (isMeetInProgress()) {
            if (audioRouted) {
                MeetFloatViewManager.getInstance().hideFloatView();
            }
        }
    }

    /**
     * Empty string outside a session or without a meet interactor.
     */
    public String getSessionId() {
        if (getSession() == null)
            return "";

        MeetInteractor meetInteractor = getSession().getMeetInteractor();
        return (meetInteractor != null) ? meetInteractor.getSessionId() : "";
    }

    /**
     * Fails with code 1 outside a session. When audio is already joined, onAlreadyJoined is
     * reported and nothing is joined. onAlreadyJoined is also the success signal after a new join.
     */
    public void joinAudioWithVoip(final boolean isMuted, final boolean isSpeakerOn, final VoipCallback callback) {
        logMeetFormatted(TAG, "joinAudioWithVoip(), isMuted={}, speakOn={}", isMuted, isSpeakerOn);
        // This code differs from the 274 used by the other session checks.
        if (getSession() == null) {
            Log.e(TAG, "Not in session, joinAudio failed!");
            if (callback != null) {
                callback.onFailed(MeetErrors.create(1));
            }
            return;
        }
        // The VoIP provider's presence is the joined test.
        if (getAudioProvider() != null) {
            Log.e(TAG, "Already joined voip, join voip failed!");
            if (callback != null) {
                callback.onAlreadyJoined();
            }
            return;
        }
        Log.i(TAG, "joinAudio");
        try {
            // isMuted sets the initial mute state of the join.
            getSession().joinVoip(isMuted, new VoipCall.Listener() {
                @Override
                public void onParticipantsUpdated(VoipCall call, List<VoipCall.ParticipantState> list) {
                    if (list == null)
                        return;
                    // Later entries for the same participant id overwrite earlier ones.
                    for (VoipCall.ParticipantState participant : list) {
                        participantCache.put(participant.participant.getParticipantId(), participant);
                    }
                    // An empty update changes nothing and posts no event.
                    if (!list.isEmpty()) {
                        EventBusHelper.ValueEvent event = new EventBusHelper.ValueEvent(1797);
                        event.setData(list);
                        EventBusHelper.post(event);
                    }
                }

                @Override
                public void onAudioJoined(VoipCall call) {
                    // Event 1794 is posted here and again in the completion below.
                    EventBusHelper.post(new EventBusHelper.ValueEvent(1794));
                }

                @Override
                public void onSpeakersChanged(VoipCall call, List<Participant> list) {
                    EventBusHelper.ValueEvent event = new EventBusHelper.ValueEvent(1802);
                    event.setData(list);
                    EventBusHelper.post(event);
                    // No speaker toast during a phone or UC call.
                    if (isInCall())
                        return;
                    announceSpeakers(list);
                }

                @Override
                public void onAudioStateChanged(VoipCall call) {
                    EventBusHelper.post(new EventBusHelper.ValueEvent(1800));
                }

                @Override
                public void onAudioLeft(VoipCall call, MeetError error) {
                    Log.e(TAG, "onAudioLeft and error is " + error);
                    // The provider is dropped so a later join is possible; event 1795 carries the
                    // error.
                    audioProvider = null;

                    EventBusHelper.ValueEvent ev = new EventBusHelper.ValueEvent(1795);
                    ev.value = error;
                    EventBusHelper.post(ev);
                }
            }, new CompletionCallback<VoipCall>() {
                @Override
                public void onCompleted(VoipCall call) {
                    logMeetEvent(TAG, "joinAudioWithVoip() onCompleted");
                    // The audio request flag is used up by this join.
                    resetAudioFlag();

                    // The call is stored as the AudioProvider it must be.
                    audioProvider = (AudioProvider) call;
                    EventBusHelper.post(new EventBusHelper.ValueEvent(1794));

                    // The session controller is looked up by meet id; it decides proximity below.
                    MeetSessionControllerImpl meetSession = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(getMeetId(), "MeetSessionController");
                    // Any previous device is released before a new one is made, so only one routes
                    // audio.
                    if (audioDevice != null) {
                        audioDevice.release();
                    }
                    audioDevice = new AudioDevice(AppContext.getContext(), true, UiUtils.isTablet(AppContext.getContext()));
                    // Proximity monitoring follows the controller's config; without a controller
                    // it is on.
                    if (meetSession == null || meetSession.getMeetSessionConfig().isProximityMonitoringEnabled()) {
                        audioDevice.setProximityListener(LiveMeetManager.this);
                    }
                    audioDevice.setScoStateListener(new AudioDevice.ScoStateListener() {
                        @Override
                        public void onScoStateChanged(int state) {
                            logMeetMessage("SCO Audio state updated: " + state);
                        }
                    });
                    // Speaker follows the argument, and routing is turned off when the speaker is
                    // off.
                    audioDevice.setSpeakerOn(isSpeakerOn);
                    if (!isSpeakerOn) {
                        audioDevice.setRoutingEnabled(false);
                    }

                    // The success callback is onAlreadyJoined.
                    if (callback != null) {
                        callback.onAlreadyJoined();
                    }
                }

                @Override
                public void onFailed(MeetError meetError) {
                    Log.e(TAG, "joinAudioWithVoip failed and error=" + meetError);
                    logMeetFormatted(TAG, "joinAudioWithVoip() onFailed, error={}", meetError);
                    // A failed join also uses up the audio request flag.
                    resetAudioFlag();

                    if (callback != null) {
                        callback.onFailed(meetError);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same check order and file share join as startShareWebNote's siblings; an invalid URL fails
     * with 772 before the session check.
     */
    public void startShareWebNote(final String url, final String title, final CompletionCallback<Void> callback) {
        Log.d(TAG, "startShareWebNote");

        // Checked before the session, so a bad URL fails with 772 even outside a meet.
        if (InputChecks.isInvalidInput(url)) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(772));
            }
            return;
        }

        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }

        if (getFileShareProvider() == null) {
            // join file share firstly.
            joinFileShare(new CompletionCallback<Void>() {
                @Override
                public void onCompleted(Void entity) {
                    Log.i(TAG, "Start share web note, join file share successfully!");

                    shareWebNote(url, title, callback);
                }

                @Override
                public void onFailed(MeetError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }

                    Log.e(TAG, "start share web note failded, join file share failed and error code is " + error.getCode() + ", error message is "
                            + error.getMessage());
                }
            });
        } else {
            shareWebNote(url, title, callback);
        }
    }


    /**
     * Empty string outside a session, so callers can compare it without a null check.
     */
    public String getMeetId() {
        if (getSession() == null) {
            return "";
        }

        return getSession().getMeetId();
    }

    /**
     * Creates the call provider on demand and joins the meet's call.
     */
    public void joinAudioCall(Meet meet, ApiCallback<CallSession> apiCallback) {
        Log.i(TAG, "joinAudioCall");
        // Unlike startAudioCall, no callback is registered with the session registry here.
        if (callManager == null) {
            callManager = new CallProviderImpl();
        }
        callManager.joinCall(meet, apiCallback);
    }


    /**
     * Same flow as startShareWebNote but without input validation. The whiteboard is sized to the
     * screen size read at share time, after any join has completed.
     */
    public void startShareWhiteBoard(final String title, final CompletionCallback<Void> callback) {
        // Fails with 274 outside a session, then joins file share first when needed.
        Log.d(TAG, "startShareWhiteBoard");

        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }

        if (getFileShareProvider() == null) {
            // join file share firstly.
            joinFileShare(new CompletionCallback<Void>() {
                @Override
                public void onCompleted(Void entity) {
                    Log.i(TAG, "Start share WhiteBoard, join file share successfully!");
                    // The screen size is read only once the join has completed.
                    int[] screenSize = UiUtils.getScreenSize(application);

                    shareWhiteBoard(screenSize[0], screenSize[1], title, callback);
                }

                @Override
                public void onFailed(MeetError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }

                    Log.e(TAG, "start share WhiteBoard failded, join file share failed and error code is " + error.getCode() + ", error message is "
                            + error.getMessage());
                }
            });
        } else {
            int[] screenSize = UiUtils.getScreenSize(application);

            shareWhiteBoard(screenSize[0], screenSize[1], title, callback);
        }
    }

    /**
     * Without a session completes with null. A linked client wraps the local meet binder;
     * otherwise the meet is looked up anonymously, and every failure completes with null rather
     * than calling onError.
     */
    public void getMeetObj(final Callback<Meet> callback) {
        if (getSession() == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }
        final String meetId = getSession().getMeetId();
        Log.i(TAG, "getMeetObj: meetId={}", meetId);

        // A linked client has the meet binder locally.
        if (ChatClientInternal.isLinked()) {
            if (callback != null) {
                callback.onCompleted(new MeetImpl(getSession().getMeetBinder()));
            }
        } else if (callback != null) {
            // Without a callback nothing is fetched.
            SessionManager.getInstance().getAnonymousUser(new Callback<String>() {

                @Override
                public void onCompleted(String userKey) {
                    InteractorFactory.getInstance().makeUserBindersInteractor()
                            .queryMeetAnonymous(meetId, userKey, new Callback<UserBinder>() {

                                @Override
                                public void onCompleted(UserBinder userBinder) {
                                    Log.i(TAG, "queryMeetAnonymous: userBinder = {}",
                                            userBinder);
                                    if (callback != null) {
                                        callback.onCompleted(new MeetImpl(userBinder));
                                    }
                                }

                                @Override
                                public void onError(int errCode, String msg) {
                                    Log.e(TAG, "queryMeetAnonymous: errCode {} errMsg {} ",
                                            errCode, msg);
                                    // A lookup error completes with null too.
                                    if (callback != null) {
                                        callback.onCompleted(null);
                                    }
                                }
                            });
                }

                @Override
                public void onError(int errCode, String msg) {
                    Log.e(TAG, "getAnonymousUser: errCode {} errMsg {} ", errCode, msg);
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }
            });
        }
    }

    /**
     * Joins the session chat once; each added message raises the badge counter after prepare().
     */
    public void joinChat() {
        logMeetEvent(TAG, "joinChat()");
        if (getSession() == null) {
            Log.e(TAG, "Session not joined and join chat failed!");
            return;
        }

        // A chat already held is not joined again.
        if (chat != null) {
            Log.e(TAG, "Already joined chat and join chat failed!");
            return;
        }


        try {
            // Removed messages post 2060 with the list; added messages post 2058.
            getSession().joinChat(new MeetChat.Listener() {
                @Override
                public void onMessagesRemoved(MeetChat meetChat, List<MeetChatMessage> list) {
                    EventBusHelper.ObjectEvent objectEvent = new EventBusHelper.ObjectEvent(2060);
                    objectEvent.value = list;
                    EventBusHelper.post(objectEvent);
                }

                @Override
                public void onMessagesAdded(MeetChat meetChat, List<MeetChatMessage> list) {
                    if (list != null) {
                        for (MeetChatMessage chatContent : list) {
                            // Each message is prepared before it is counted and posted.
                            chatContent.prepare();
                            chatMessageCount.incrementAndGet();
                        }
                    }
                    // The event is posted even when the list is null.
                    EventBusHelper.ObjectEvent objectEvent = new EventBusHelper.ObjectEvent(2058);
                    objectEvent.value = list;
                    EventBusHelper.post(objectEvent);
                }
            }, new CompletionCallback<MeetChat>(){

                @Override
                public void onCompleted(MeetChat entity) {
                    Log.i(TAG, "Join chat successfully!");
                    logMeetEvent(TAG, "joinChat() onCompleted");

                    // The chat is stored only on success; a failure leaves it null so a later
                    // joinChat can try again.
                    LiveMeetManager.this.chat = entity;
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.e(TAG, "Join chat failed and error code is " + error.getCode() + ", error message is " + error.getMessage());
                    logMeetFormatted(TAG, "joinChat() onFailed, error={}", error);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Outside a session the digit is dropped with a warning.
     */
    public void sendDtmfCode(char digit) {
        if (getSession() != null) {
            getSession().sendDtmf(digit);
        } else {
            Log.w(TAG, "sendDtmfCode: session provider is invalid");
        }
    }

    /**
     * The path resolved from the URI is checked first with 772, then the session with 274, then
     * file share is joined when needed.
     */
    public void shareUriFile(final Uri uri, final CompletionCallback<Void> callback) {
        Log.d(TAG, "startShareWithFile() uri=" + uri);

        // The path is resolved through the app context before the check.
        if (InputChecks.isInvalidPath(UriUtils.getPath(AppContext.getContext(), uri))) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(772));
            }
            return;
        }

        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }

        if (getFileShareProvider() == null) {
            // join file share firstly.
            joinFileShare(new CompletionCallback<Void>() {
                @Override
                public void onCompleted(Void entity) {
                    Log.i(TAG, "Start share files, join file share successfully!");

                    shareFileUri(uri, callback);
                }

                @Override
                public void onFailed(MeetError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }

                    Log.e(TAG, "start share files failded, join file share failed and error code is " + error.getCode() + ", error message is "
                            + error.getMessage());
                }
            });
        } else {
            shareFileUri(uri, callback);
        }
    }

    /**
     * Returns the time stored by setLastActivityTime, or 0 after cleanup().
     */
    public long getStartTime() {
        return lastActivityTime;
    }

    /**
     * Fails with 274 outside a session. An existing co-browse completes at once, unlike
     * startCoBrowse, which fails with 2050.
     */
    public void joinCoBrowse(final CompletionCallback<Void> callback) {
        logMeetEvent(TAG, "joinCoBrowse");
        SessionProvider session = getSession();
        if (session == null) {
            Log.i(TAG, "join co-browse failed, not in session!");
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }

        // A held co-browse counts as already joined.
        if (coBrowse != null) {
            Log.i(TAG, "join co-browse failed, already in co-browse!");
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }

        try {
            Log.i(TAG, "join co-browse...");
            // Joins with my display name and user id.
            final String displayName = DisplayNames.getName(LiveMeetManager.getInstance().getMyRoster());
            final String uid = AppSettings.getInstance().getUserId();
            // The shared stop listener routes any later stop to stopCoBrowse.
            session.joinCoBrowse(CoBrowseSession.Factory.create(displayName, uid), coBrowseListener,
                    new CompletionCallback<CoBrowseSession>() {

                        @Override
                        public void onCompleted(CoBrowseSession entity) {
                            Log.d(TAG, "join co-browse successfully!");
                            logMeetEvent(TAG, "joinCoBrowse() onCompleted");

                            if (callback != null) {
                                callback.onCompleted(null);
                            }

                            // The callback runs before the co-browse is stored and 528 posted.
                            setCurrentPresenter(entity);
                        }

                        @Override
                        public void onFailed(MeetError error) {
                            Log.i(TAG, "join co-browse failed, error=" + error);
                            logMeetFormatted(TAG, "joinCoBrowse() onFailed, error={}", error);
                            if (callback != null) {
                                callback.onFailed(error);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Read by onBecameForeground when deciding whether to hide the float view.
     */
    public void setAudioRouted(boolean routed) {
        this.audioRouted = routed;
    }

    /**
     * Same check order and on-demand file share join as startShareWebNote, sharing by path.
     */
    public void shareFile(final String filePath, final CompletionCallback<Void> callback) {
        // An invalid path fails with 772 before the session check.
        Log.d(TAG, "startShareWithFile");

        if (InputChecks.isInvalidInput(filePath)) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(772));
            }
            return;
        }

        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }

        if (getFileShareProvider() == null) {
            // join file share firstly.
            joinFileShare(new CompletionCallback<Void>() {
                @Override
                public void onCompleted(Void entity) {
                    Log.i(TAG, "Start share files, join file share successfully!");

                    shareFilePath(filePath, callback);
                }

                @Override
                public void onFailed(MeetError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }

                    Log.e(TAG, "start share files failded, join file share failed and error code is " + error.getCode() + ", error message is "
                            + error.getMessage());
                }
            });
        } else {
            shareFilePath(filePath, callback);
        }
    }

    /**
     * Results come back in three ways. A failed response goes to onError. A response with no
     * telephone_conf, or one that cannot be parsed, completes with null. Otherwise the parsed list
     * is returned. An empty sessionKey or a missing SDK client returns without calling the callback
     * at all.
     */
    public void getTelConf(final String sessionKey, final Callback<List<DialIn>> callback) {
        // An empty key returns with no callback.
        if (TextUtils.isEmpty(sessionKey)) {
            Log.w(TAG, "getMeetTelConf(), <sessionKey> cannot be empty!");
            return;
        }

        SdkClient binderSdk = SdkFactory.getClient();
        if (binderSdk != null) {
            JsonRequest req = new JsonRequest("READ_ORG_TELEPHONY_DOMAIN");
            req.setRequestId(UUID.randomUUID().toString());
            Log.i(TAG, "getMeetTelConf(), req={}", req);
            binderSdk.sendRequest(req, new SdkClient.ResponseHandler() {

                @Override
                public void onResponse(JsonResponse rsp, String s) {
                    Log.i(TAG, "getMeetTelConf(), response={}", rsp);
                    if (rsp.getType() == JsonResponse.Type.SUCCESS) {
                        JsonResponseData doc = rsp.getData();
                        if (doc != null) {
                            // An empty or missing telephone_conf completes with null below.
                            String telConfs = doc.getString("telephone_conf");
                            if (!TextUtils.isEmpty(telConfs)) {
                                try {
                                    JSONObject root = new JSONObject(telConfs);
                                    List<DialIn> telConfList = new ArrayList<>();
                                    // numbers is read as an array of objects, each giving one
                                    // dial-in entry.
                                    JSONArray tels = (JSONArray) root.opt("numbers");
                                    for (int i = 0; i < tels.length(); i++) {
                                        DialIn tel = new DialIn();
                                        JSONObject telJSON = tels.optJSONObject(i);
                                        // is_default and location use defaults when absent; a
                                        // missing number throws JSONException, which ends the
                                        // whole parse with null.
                                        tel.setDefault(telJSON.optBoolean("is_default"));
                                        tel.setLocation(telJSON.optString("location"));
                                        tel.setNumber(telJSON.getString("number"));
                                        telConfList.add(tel);
                                    }

                                    if (callback != null) {
                                        callback.onCompleted(telConfList);
                                    }
                                    // Returns so the null completion below does not also run.
                                    return;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    if (callback != null) {
                                        callback.onCompleted(null);
                                    }
                                    return;
                                }
                            }
                        }

                        // Reached for a success without data or without telephone_conf.
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(rsp.getErrorCode(), rsp.getErrorMessage());
                        }
                    }
                }
            });
        } else {
            Log.e(TAG, "Binder SDK is not ");
        }
    }

    /**
     * Outside a session fails with 274; a provider already held completes at once. On success the
     * provider is stored with the draw and annotation listeners and a chat filter that rejects
     * file types that are not allowed.
     */
    public void joinFileShare(final CompletionCallback<Void> callback) {
        Log.d(TAG, "joinFileShare start");
        logMeetEvent(TAG, "joinFileShare()");
        if (getSession() == null) {
            Log.e(TAG, "Join file presenting failed for has not joined session yet!");
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }

        // Already joined completes without joining again.
        if (getFileShareProvider() != null) {
            Log.w(TAG, "Join file presenting failed for has joined file presenting already!");
            getSession().log(TAG, "joinFileShare start, filePresentingProvider isn't null");
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }


        try {
            // Synchronous exceptions are printed below and no callback runs.
            getSession().joinFileShare(new MeetSession2.Listener() {

                @Override
                public void onClosed(MeetSession2 session) {
                    // Clears the provider and posts 518, so the next share joins file share again.
                    filePresenter = null;
                    EventBusHelper.QuadEvent event = new EventBusHelper.QuadEvent(518);
                    EventBusHelper.post(event);
                }

                @Override
                public void onRenderImageError() {
                    // Event 530 reports that an image could not be rendered.
                    EventBusHelper.post(new EventBusHelper.QuadEvent(530));
                }

            }, new CompletionCallback<MeetSession2>() {

                @Override
                public void onCompleted(MeetSession2 session) {
                    Log.i(TAG, "Join file presenting successfully!");

                    // The session is stored as the FileShareProvider it must be.
                    filePresenter = (FileShareProvider) session;
                    filePresenter.setFilePresentingListener(drawListener);
                    session.getAnnotationController().addListener(annotationListener);

                    // The filter decides which chat content may be shared.
                    filePresenter.setChatContentFilteredListener(new OnChatContentFilteredListener() {

                        @Override
                        public void onChatContentFiltered(ChatContent chat, ChatContentFilter filter) {
                            // A disallowed file type is refused and an alert is shown; an allowed
                            // one is accepted.
                            if (!UiUtils.isAllowedFileType(chat)) {
                                if (filter != null) {
                                    filter.handle(false);
                                }
                                MXAlertDialog.showAlert(AppContext.getContext(), AppContext.getString(R.string.file_type_not_allowed), new MXAlertDialog.OnButtonClickListener() {

                                    @Override
                                    public void onButtonClick() {
                                        // the alert only informs the user
                                    }
                                });
                            } else {
                                if (filter != null) {
                                    filter.handle(true);
                                }
                            }
                        }
                    });

                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.e(TAG, "Join file presenting failed and error code is " + error.getCode() + ", error message is " + error.getMessage());
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Outside a session logs and returns.
     */
    public void setHostTo(final Participant participant) {
        logMeetFormatted(TAG, "setHostTo(), participant={}", participant);
        if (getSession() == null) {
            Log.e(TAG, "setHostTo failed for session provider is null!");
            return;
        }

        Log.i(TAG, "set host to " + participant);
        getSession().setHostTo(participant);
    }

    /**
     * cameraId -1 fails with code 2. Otherwise the id indexes VideoProvider.Camera values, so 0
     * picks the first constant, and video is joined first when no provider exists.
     */
    public void turnOnMyVideo(int cameraId, final CompletionCallback<Void> cb) {
        // -1 marks no camera.
        if (cameraId == -1) {
            logMeetMessage("<cameraId> invalid!");
            if (cb != null) {
                cb.onFailed(new MeetError() {
                    @Override
                    public String getMessage() {
                        return "<cameraId> invalid!";
                    }

                    @Override
                    public int getCode() {
                        return 2;
                    }
                });
            }
            return;
        }

        // A null cb is replaced by a logging callback, so turnOnMyVideo always receives one.
        if (hasVideoProvider()) {
            // A null cb is replaced with a logging callback.
            turnOnMyVideo(VideoProvider.Camera.values()[cameraId], (cb == null) ?
                new CompletionCallback<Void>() {

                @Override
                public void onCompleted(Void entity) {
                    Log.i(TAG, "turnOnMyVideo(), success");
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.e(TAG, "turnOnMyVideo(), code={}, message={}", error.getCode(), error.getMessage());
                }
            } : cb);
        } else {
            // Video is joined first, then the camera is turned on from its completion.
            joinVideo(new CompletionCallback<Void>() {

                @Override
                public void onCompleted(Void entity) {
                    turnOnMyVideo(VideoProvider.Camera.values()[cameraId],
                        (cb == null) ? new CompletionCallback<Void>() {

                        @Override
                        public void onCompleted(Void entity) {
                            Log.i(TAG, "turnOnMyVideo(), success");
                        }

                        @Override
                        public void onFailed(MeetError error) {
                            Log.e(TAG, "turnOnMyVideo(), code={}, message={}", error.getCode(), error.getMessage());
                        }
                    } : cb);
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.e(TAG, "joinVideo(), errorCode={}, errorMessage={}", error.getCode(), error.getMessage());
                    if (cb != null) {
                        cb.onFailed(error);
                    }
                }
            });
        }
    }

    /**
     * Empty string outside a session.
     */
    public String getSessionKey() {
        if (getSession() == null) {
            return "";
        }

        return getSession().getSessionKey();
    }


    /**
     * Joins as a guest with no email and no token.
     */
    @Deprecated
    public void joinMeetAsGuest(final String meetId, String userName, final JoinCallback joinCallback) {
        // The string casts pick the right overload.
        this.joinSessionAsAnonymous(meetId, userName, (String) null, (String) null, joinCallback);
    }

        /**
     * Join the meet session by email.
     *
     * @param meetId       The meet ID you want to join.
     * @param userName     your user name.
     * @param email        your email address.
     * @param joinCallback The callback which will be called when joined the session successfully or failed..
     */
    public void joinSessionAsAnonymous(final String meetId, final String userName, final String email, final String token, final JoinCallback joinCallback) {
        // The email and user name are logged into the session log, which exists only while a meet
        // is held.
        logMeetFormatted("LiveMeetManager", "joinSessionAsAnonymousForApp(), meetId={}, userName={}, email={}", new Object[]{meetId, userName, email});
        // Fails with 258 while another meet runs.
        if (isMeetInProgress()) {
            if (joinCallback != null) {
                joinCallback.onError(258, "Another meet is in progress");
            }

        } else {
            // The owner's capability is fetched first; FetchOwnerCapCallback continues with the
            // name, email, meet id and token.
            MeetInteractor.getInstance().fetchOwnerCapability(meetId, false, new FetchOwnerCapCallback(this, userName, email, meetId, token, joinCallback));
        }
    }

    /**
     * A local binder lookup decides whether the account is reset before joining.
     */
    public void retrieveMeetBinder(final String meetId, final String userName, final boolean speakOn, final JoinCallback joinCallback, final VoipCallback cb) {
        // localOnly is true and fetch_latest is false for this lookup.
        this.retrieveMeetBinder(meetId, false, true, new Callback<UserBinder>() {
            public void onCompleted(UserBinder binder) {
                boolean inSameOrg = false;
                // inSameOrg is true when my org id equals the meet host's; it becomes forceReset
                // in prepareSession.
                if (binder != null && binder.getHost() != null) {
                    inSameOrg = TextUtils.equals(BelrazoCore.getInstance().getUserManager().getCurrentUser().getOrgId(), binder.getHost().getOrgId());
                }

                Log.i("LiveMeetManager", "retrieveMeetBinder: inSameOrg={}", new Object[]{inSameOrg});
                // Passes the meet id as account and the user name as sessionKey.
                LiveMeetManager.this.prepareSession(meetId, userName, speakOn, joinCallback, inSameOrg, cb);
            }

            public void onError(int errorCode, String message) {
                Log.e("LiveMeetManager", "retrieveMeetBinder: errorCode={}, message={}", new Object[]{errorCode, message});
                // A lookup error still joins, without reset.
                LiveMeetManager.this.prepareSession(meetId, userName, speakOn, joinCallback, false, cb);
            }
        });
    }

    /**
     * Joins with the given speaker choice and no user name.
     */
    public void joinMeetWithSpeaker(String meetId, boolean speakOn, JoinCallback joinCallback, VoipCallback cb) {
        this.retrieveMeetBinder(meetId, (String) null, speakOn, joinCallback, cb);
    }

    /**
     * Joins with the speaker on and the given user name.
     */
    public void joinMeetWithDetails(String meetId, String userName, JoinCallback joinCallback, VoipCallback cb) {
        this.retrieveMeetBinder(meetId, userName, true, joinCallback, cb);
    }

    /**
     * Joins with the speaker on and no user name.
     */
    public void joinMeet(String meetId, JoinCallback joinCallback, VoipCallback cb) {
        this.retrieveMeetBinder(meetId, (String) null, true, joinCallback, cb);
    }

    /**
     * Join the meet session with the use account.
     *
     * @param meetId       The meet ID you want to join.
     * @param joinCallback The callback which will be called when joined the session successfully or failed.
     */
    public void joinMeetWithAccount(String meetId, final String sessionKey, boolean speakOn, final JoinCallback joinCallback, VoipCallback cb) {
        // Kept final for the callbacks below.
        final String finalMeetId = meetId;
        logMeetFormatted("LiveMeetManager", "joinMeetWithAccount(), meetId={}, speakOn={}", new Object[]{meetId, speakOn});
        // When the requested meet is the one already running, the UI goes to full screen and
        // no new join is started; joinCallback hears the running session's key.
        if (LiveMeetManager.instance.getMeetId().equals(meetId)) {
            MeetFloatViewManager.getInstance().switchToFullScreen();
            if (joinCallback != null) {
                joinCallback.onStatusChanged(getSessionKey());
            }
            return;
        } else {
            // Preconditions are checked only when the meet differs from the running one.
            MeetError error = this.checkMeetPreconditions(null);
            if (error != null) {
                if (joinCallback != null) {
                    joinCallback.onError(error.getCode(), error.getMessage());
                }
                return;
            }
        }

        final boolean finalSpeakOn = speakOn;
        final VoipCallback cb_1 = cb;
        // The meet id and the token form the join info.
        MeetSession.JoinInfo joinInfo = new MeetSession.JoinInfo();
        joinInfo.meetId = meetId;
        // As reached from joinMeet, this token is the user name or null.
        joinInfo.token = sessionKey;

        try {
            Log.i("LiveMeetManager", "joinMeetWithAccount begin!");
            // The portal URL, SDK config, join info and this object's session listener go to the
            // factory.
            SessionFactory.getInstance().joinSessionWithAccount(this.application, "https://www.meet-portal.example", SdkFactory.getConfig(), joinInfo, this.sessionListener, new CompletionCallback<SessionProvider>() {
                public void onCompleted(SessionProvider session) {
                    Log.i("LiveMeetManager", "joinMeetWithAccount successfully!");
                    LiveMeetManager.logMeetEvent("LiveMeetManager", "joinMeetWithAccount() onCompleted");
                    // The same setup as startSession: foreground callback, session, listeners and
                    // proximity.
                    LiveMeetManager.this.foreground.addCallback(LiveMeetManager.this);
                    LiveMeetManager.this.sessionProvider = session;
                    session.setPresenterHostListener(LiveMeetManager.this.presenterHostListener);
                    session.setMeetExpiryListener(LiveMeetManager.this.meetExpiryListener);
                    LiveMeetManager.this.setProximityEnabled(true);
                    // The joinCallback hears the session key before the VoIP step.
                    if (joinCallback != null) {
                        joinCallback.onStatusChanged(session.getSessionKey());
                    }
                    // A VoipCheck is made for every successful join.
                    LiveMeetManager.this.overlay = LiveMeetManager.this.new VoipCheck(session, joinCallback, finalSpeakOn, cb_1);
                    NotificationCenter.getInstance().dismissForMeet(finalMeetId);
                    // hasHost is true when any participant reports isConversation().
                    boolean hasHost = false;
                    List<Participant> chats = LiveMeetManager.this.sessionProvider.getParticipants();
                    if (chats != null) {
                        Iterator iterator = chats.iterator();

                        while (iterator.hasNext()) {
                            Participant chat = (Participant) iterator.next();
                            if (chat != null && ((CoBrowseTab) chat).isConversation()) {
                                hasHost = true;
                                break;
                            }
                        }
                    }

                    BinderInfo mInfo = session.getBinderInfo();
                    // A personal room where no participant qualifies reports WAITING and keeps the
                    // check pending until clearPendingJoin runs it.
                    if (mInfo != null && mInfo.isPersonalRoom() && !hasHost) {
                        Log.i("LiveMeetManager", "joinMeetWithAccount: completed, it is personal room.");
                        if (joinCallback != null) {
                            joinCallback.onHostStatus(LiveMeetManager.HostStatus.WAITING);
                        }


                    } else {
                        // Otherwise the VoIP check runs now and is dropped.
                        LiveMeetManager.this.overlay.checkVoip();
                        LiveMeetManager.this.overlay = null;
                    }
                }

                public void onFailed(MeetError error) {
                    Log.e("LiveMeetManager", "JoinSessionWithAccountForApp failed and error code is " + error.getCode() + ", error message is " + error.getMessage());
                    LiveMeetManager.logMeetFormatted("LiveMeetManager", "joinMeetWithAccount() onFailed, error={}", new Object[]{error});
                    // A failed join uses up both media requests.
                    LiveMeetManager.this.resetAudioFlag();
                    LiveMeetManager.this.resetVideoFlag();
                    // Session errors for this meet show a dialog instead of reaching joinCallback.
                    if (MeetErrorUtils.isSessionError(finalMeetId, error.getCode())) {
                        MeetErrorDialogs.showSessionError();
                        return;
                    }

                    if (joinCallback != null) {
                        joinCallback.onError(error.getCode(), error.getMessage());
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Set true to make the MeetEvent handler ignore event 5001.
     */
    public void setSelfHidden(boolean set) {
        eventSuppressed = set;
    }

    /**
     * Turn off my video.
     * If you want to turn off camera, please use this method.
     *
     * @param cb the callback which will be called when turn off my video successfully or failed.
     */
    public void turnOffMyVideo(CompletionCallback<Void> cb) {
        // Fails with 274 outside a session and 1296 without video; videoJoined is cleared in every
        // branch.
        Log.i("LiveMeetManager", "turnOffMyVideo begin");
        logMeetEvent("LiveMeetManager", "turnOffMyVideo()");
        if (this.getSession() == null) {
            Log.e("LiveMeetManager", "turnOffMyVideo, mSessionProvider is null");
            // Cleared before the error is reported.
            this.videoJoined = false;
            if (cb != null) {
                cb.onFailed(MeetErrors.create(274));
            }

        } else if (this.getVideoProvider() == null) {
            Log.e("LiveMeetManager", "turnOffMyVideo, Has not joined video yet!");
            this.videoJoined = false;
            if (cb != null) {
                cb.onFailed(MeetErrors.create(1296));
            }

        } else {
            // The turn-off request goes to the local video; its result goes straight to cb.
            this.getVideoProvider().getLocalVideo().turnOff(cb);
            // Cleared and event 1032 posted with false without waiting for the result.
            this.videoJoined = false;
            EventBusHelper.MeetingEvent event = new EventBusHelper.MeetingEvent(1032);
            event.extra = false;
            EventBusHelper.post(event);
            Log.i("LiveMeetManager", "turnOffMyVideo successfully!");
        }
    }

    /**
     * Runs the pending VoIP check once, then drops it.
     */
    public void clearPendingJoin(){
        if(overlay != null){
            overlay.checkVoip();
            overlay=null;
        }
    }

    /**
     * Fails with 274 outside a session and 1296 without video.
     */
    public void turnOnMyVideo(final VideoProvider.Camera videoCaptureSource, final CompletionCallback<Void> cb) {
        Log.i("LiveMeetManager", "turnOnMyVideo begin");
        logMeetFormatted("LiveMeetManager", "turnOnMyVideo(), videoCaptureSource={}", new Object[]{videoCaptureSource});
        if (this.getSession() == null) {
            Log.e("LiveMeetManager", "turnOnMyVideo,  mSessionProvider is null");
            if (cb != null) {
                cb.onFailed(MeetErrors.create(274));
            }

        } else if (this.getVideoProvider() == null) {
            Log.e("LiveMeetManager", "Has not joined video yet!");
            if (cb != null) {
                cb.onFailed(MeetErrors.create(1296));
            }

        } else {
            VideoProvider provider = this.getVideoProvider();
            if (provider != null) {
                // On success, event 1032 is posted with true, mirroring turnOffMyVideo.
                provider.getLocalVideo().turnOn(videoCaptureSource, new CompletionCallback<Void>() {
                    public void onCompleted(Void result) {
                        Log.i("LiveMeetManager", "turnOnMyVideo successfully!");
                        LiveMeetManager.logMeetEvent("LiveMeetManager", "turnOnMyVideo() onCompleted");
                        EventBusHelper.MeetingEvent event = new EventBusHelper.MeetingEvent(1032);
                        event.extra = true;
                        EventBusHelper.post(event);
                        if (cb != null) {
                            cb.onCompleted((Void)null);
                        }

                    }

                    public void onFailed(MeetError error) {
                        Log.e("LiveMeetManager", "turnOnMyVideo failed and error code is " + error.getCode() + ", error message is " + error.getMessage());
                        LiveMeetManager.logMeetFormatted("LiveMeetManager", "turnOnMyVideo() onFailed, error={}", new Object[]{error});
                        // A failure sets the flag back.
                        LiveMeetManager.this.videoJoined = false;
                        if (cb != null) {
                            cb.onFailed(error);
                        }

                    }
                });
                // Set right after the request, so isSharing is true before the result arrives.
                this.videoJoined = true;
            }

        }
    }

    /**
     * Acquires the lock only if it is not already held.
     */
    public void acquireWakeLock2() {
        // The lock is created on the first near reading (nothing else creates it).
        acquireWakeLock();
        // Skips a second acquire while held.
        if (this.wakeLock != null && !this.wakeLock.isHeld()) {
            this.wakeLock.acquire();
        }
    }

    /**
     * Turns off reference counting so one release drops the lock whatever the count of acquires.
     */
    public void releaseWakeLock() {
        if (this.wakeLock != null) {
            // Non-counted mode is set before each release.
            this.wakeLock.setReferenceCounted(false);
            this.wakeLock.release();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only the first value is read.
        float[] values = event.values;
        // 8 is the proximity sensor; hold the wake lock while something is close to it
        if (event.sensor.getType() == 8) {
            // A reading of exactly 0.0 counts as near; any other distance releases the lock.
            if (values[0] == 0.0) {
                acquireWakeLock2();
            } else {
                releaseWakeLock();
            }
        }
    }

    /**
     * Only records the flag in active.
     */
    public void setProximityEnabled(boolean enabled) {
        Log.i("LiveMeetManager", "setProximityEnabled: enabled={}", Boolean.valueOf(enabled));
        // Nothing else here reads active.
        this.active = enabled;
    }

    /**
     * None outside a session.
     */
    public SessionProvider.RecordingState getRecordingState() {
        if (this.getSession() == null) {
            Log.w("LiveMeetManager", "Get recording status failed for session provider is null!");
            return SessionProvider.RecordingState.None;
        } else {
            return this.getSession().getRecordingState();
        }
    }

    /**
     * Maps each status to start, resume, pause or stop with no callback; outside a session it only
     * logs.
     */
    public void setRecordingStatus(MeetSession.RecordingStatus status) {
        Log.i("LiveMeetManager", "setRecordingStatus(), newStatus=" + status);
        if (this.getSession() == null) {
            Log.w("LiveMeetManager", "setRecordingStatus(), session provider cannot be null!");
        } else {
            // Values other than these four do nothing.
            if (status == MeetSession.RecordingStatus.STARTED) {
                this.getSession().startRecording(null);
            } else if (status == MeetSession.RecordingStatus.RESUMED) {
                this.getSession().resumeRecording(null);
            } else if (status == MeetSession.RecordingStatus.PAUSED) {
                this.getSession().pauseRecording(null);
            } else if (status == MeetSession.RecordingStatus.STOPPED) {
                this.getSession().stopRecording(null);
            }

        }
    }

    /**
     * STOPPED outside a session.
     */
    public MeetSession.RecordingStatus getRecordingStatus() {
        return this.getSession() == null ? MeetSession.RecordingStatus.STOPPED : this.getSession().getRecordingStatus();
    }

    /**
     * A null call does nothing and no callback runs.
     */
    public void joinPbxCall(Call call, final ApiCallback<CallSession> callback) {
        Log.i("LiveMeetManager", "joinPBXCall, call={}", new Object[]{call});
        // Joins through the chat client, not the session.
        if (call != null) {
            ChatClientImpl.getInstance().joinCall(call, callback);
        }

    }

    /**
     * Stores the media flags for the next join.
     */
    public void updateMediaState(boolean isVideo, boolean isAudio) {
        com.belrazo.binder.config.MeetSettings.MediaFlags meetFlags = new com.belrazo.binder.config.MeetSettings.MediaFlags();
        meetFlags.videoOn = isVideo;
        // An attendee gets audio off when attendee audio is not allowed; for example, (true, true)
        // then gives video on and audio off.
        if (getInstance().isAttendee() && !BinderConfig.isAttendeeAudioAllowed()) {
            meetFlags.audioOn = false;
        } else {
            meetFlags.audioOn = isAudio;
        }

        // Replaces any earlier flags.
        setMeetFlags(meetFlags);
    }

    /**
     * Null outside a session; otherwise my roster cast to CoBrowseTab, read under the lock.
     */
    public CoBrowseTab getMyRoster() {
        synchronized (lock) {
            if (this.sessionProvider == null) {
                Log.e("LiveMeetManager", "getMyRoster failed for session provider is null!");
                return null;
            } else {
                return (CoBrowseTab) this.sessionProvider.getMyRoster();
            }
        }
    }

    /**
     * Null outside a session; otherwise the presenter cast to CoBrowseTab.
     */
    public CoBrowseTab getPresenter() {

        if (this.getSession() == null) {
            return null;
        } else {
            return (CoBrowseTab) this.getSession().getPresenter();
        }
    }

    /**
     * Read back by getStartTime.
     */
    public void setLastActivityTime(long lastActivityTime) {
        this.lastActivityTime = lastActivityTime;
    }

    /**
     * Null, with a warning, outside a session.
     */
    public Bitmap getMonitorBitmap() {
        if (this.getSession() == null) {
            Log.w("LiveMeetManager", "getMonitorBitmap failed for session provider is null!");
            return null;
        } else {
            return this.getSession().getMonitorBitmap();
        }
    }

    /**
     * Null, with a warning, outside a session.
     */
    public Page getSharingPage() {
        if (this.getSession() == null) {
            Log.w("LiveMeetManager", "getSharingPage failed for session provider is null!");
            return null;
        } else {
            return this.getSession().getSharingPage();
        }
    }

    /**
     * An active PSTN call counts first; otherwise the pending videoOn flag; otherwise the video-on
     * default.
     */
    public boolean isCallActive() {
        // The PSTN call is checked before the meet flags.
        if (PSTNManager.getInstance().getCurrentCall() != null) {
            return true;
        } else if (this.callState != null) {
            // The video flag decides here, not an audio flag.
            return this.callState.videoOn;
        } else {
            return BinderConfig.isVideoOnByDefault();
        }
    }

    /**
     * Outside a session nothing happens.
     */
    public void setMicrophoneEnabled(boolean enable) {
        if (this.getSession() != null) {
            this.getSession().setMicrophoneEnabled(enable);
        }

    }

    /**
     * Outside a session nothing happens.
     */
    public void setCameraEnabled(boolean enable) {
        if (this.getSession() != null) {
            this.getSession().setCameraEnabled(enable);
        }

    }

    /**
     * A null meet only logs. A started meet whose session key is the current meet switches to full
     * screen; any other is joined by its session key with no VoIP callback.
     */
    public void joinScheduledMeet(UserBinder meet, JoinCallback cb) {
        if (meet == null) {
            Log.w("LiveMeetManager", "joinScheduledMeet(), <meet> cannot be null!");
        } else if (meet.isMeetStarted() && Objects.equals(meet.getMeetSessionKey(), this.getMeetId())) {
            // No new join happens in this case.
            Log.i("LiveMeetManager", "joinScheduledMeet(), the meet has already started, swith to fullscreen.");
            MeetFloatViewManager.getInstance().switchToFullScreen();
        } else {
            // Joins with the speaker on.
            this.joinMeet(meet.getMeetSessionKey(), cb, (VoipCallback)null);
        }

    }

    /**
     * Fails with 274 outside a session; a share already held completes at once.
     */
    public void joinScreenShare(final CompletionCallback<Void> cb) {
        logMeetEvent("LiveMeetManager", "joinScreenShare()");
        if (this.getSession() == null) {
            Log.e("LiveMeetManager", "Failed to join screen share for has not joined session yet!");
            if (cb != null) {
                cb.onFailed(MeetErrors.create(274));
            }

        } else if (this.getScreenShare() != null) {
            Log.w("LiveMeetManager", "Join screen share failed for we has joined screen share already!");
            if (cb != null) {
                cb.onCompleted((Void)null);
            }

        } else {
            try {
                Log.i("LiveMeetManager", "join screen share begin!");
                // Stop and disconnect both route to onScreenshareStopped.
                this.getSession().joinScreenShare(new ScreenShare.Listener() {
                    @Override
                    public void onScreenShareStopped(ScreenShare screenShare) {
                        Log.i("LiveMeetManager", "join screen share=>screen share stopped!");
                        LiveMeetManager.this.onScreenshareStopped((MeetError)null);
                    }

                    @Override
                    public void onScreenShareDisconnected(ScreenShare screenShare, MeetError error) {
                        Log.e("LiveMeetManager", "join screen share=>screen share disconnected and error is " + error);
                        LiveMeetManager.this.onScreenshareStopped(error);
                    }
                }, new CompletionCallback<ScreenShare>() {
                    public void onCompleted(ScreenShare screenShare) {
                        Log.i("LiveMeetManager", "Join screen share successfully!");
                        LiveMeetManager.logMeetEvent("LiveMeetManager", "joinScreenShare() onCompleted");
                        if (cb != null) {
                            cb.onCompleted((Void)null);
                        }

                        // The share is stored after the callback runs.
                        LiveMeetManager.this.onScreenshareStarted(screenShare);
                        // A share hidden while joining is quit at once.
                        if (LiveMeetManager.this.closing) {
                            Log.i("LiveMeetManager", "Screen share was blocked while joining; exiting to avoid race condition.");
                            LiveMeetManager.this.quitScreenShare((CompletionCallback)null);
                        }

                    }

                    public void onFailed(MeetError error) {
                        Log.e("LiveMeetManager", "Join screen failed and error code is " + error.getCode() + ", error message is " + error.getMessage());
                        LiveMeetManager.logMeetFormatted("LiveMeetManager", "joinScreenShare() onFailed, error={}", new Object[]{error});
                        if (cb != null) {
                            cb.onFailed(error);
                        }

                    }
                });
                // The annotation listener is added right after the request, without waiting for
                // its result.
                if (this.getSession().getAnnotationManager() != null) {
                    this.getSession().getAnnotationManager().addListener(this.screenShareListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Same rule for this call as muteAll, including error 259.
     */
    public void unmutePeers(List<Participant> chats, final CompletionCallback<Void> cb) {
        logMeetEvent("LiveMeetManager", "unmutePeers()");
        if (this.getSession() == null) {
            Log.w("LiveMeetManager", "unmutePeers failed for session provider is null!");
            if (cb != null) {
                cb.onFailed(MeetErrors.create(259));
            }

        } else {
            this.getSession().unmutePeers(chats, cb);
        }

    }

    /**
     * Outside a session logs and returns.
     */
    public void setPresenterTo(CoBrowseTab presenter) {
        logMeetFormatted("LiveMeetManager", "setPresenterTo(), roster={}", new Object[]{presenter});
        if (this.getSession() == null) {
            Log.w("LiveMeetManager", "setPresenterTo failed for session provider is null!");
        } else {
            Log.i("LiveMeetManager", "set presenter to " + presenter);
            this.getSession().setPresenter(presenter);
        }

    }

    /**
     * Outside a session nothing happens and cb is not called.
     */
    public void stopPresenter(Callback<Void> cb) {
        if (this.getSession() != null) {
            this.getSession().stopPresenter(cb);
        }

    }

    /**
     * Needs a session; without a recording interactor nothing happens.
     */
    public void stopRecording(final Callback<Void> cb) {
        RecordingInteractor recordingDataUploader = this.getSession().getRecordingInteractor();
        if (recordingDataUploader != null) {
            recordingDataUploader.stopRecording(cb);
        }

    }

    /**
     * Sent as a start-service intent carrying the END action.
     */
    public void stopMeetService() {
        Log.i("LiveMeetManager", "stopMeetService()");
        Intent intent = new Intent(AppContext.getContext(), MeetService.class);
        intent.setAction("belrazo.intent.action.END_MEET");
        AppContext.getContext().startService(intent);
    }

    /**
     * The screen share service is stopped only on API 29 and later.
     */
    public void stopScreenShareService() {
        Log.d("LiveMeetManager", "stopScreenShareService()");
        // 29 is the API level checked.
        if (Build.VERSION.SDK_INT >= 29) {
            Intent intent = new Intent(AppContext.getContext(), ScreenShareService.class);
            AppContext.getContext().stopService(intent);
        }
    }

    /**
     * Posting-thread delivery; only type 167 acts.
     */
    @Subscribe
    public void onSubscribeEvent(SubscribeEvent event) {

        // Type 167 rebuilds screen share and video.
        if (event.getType() == 167) {
            this.resetSession();
        }
    }

    /**
     * Null outside a session; otherwise the web base URL and the session key joined by a slash.
     */
    public String getMeetUrl() {
        if (this.getSession() == null) {
            Log.e("LiveMeetManager", "getMeetUrl failed for session provider is null!");
            return null;
        } else {
            return String.format("%s/%s", AppContext.getServerConfig().getWebBaseUrl(), this.getSession().getSessionKey());
        }
    }

    /**
     * Null until a screen share is joined. joinScreenShare uses this to decide whether a share
     * already exists.
     */
    public AnnotationManager getScreenShare() {
        return this.screenShareProvider;
    }

    /**
     * Pushes the MeetOptionsManager options to the meet; an option with value 2 is left out.
     */
    public void updateMeetSettings() {
        if (getSession() == null) {
            return;
        }
        BinderInfo binderInfo = getSession().getBinderInfo();
        BinderInteractor interactor = new BinderInteractorImpl(binderInfo);
        MeetOptionsManager optionsManager = MeetOptionsManager.getInstance();
        MeetOptionsManager.MeetConfig config = optionsManager.getConfig();
        String value;
        HashMap<String, String> params = new HashMap<>();
        // 1 becomes "1" and 0 becomes "0" for this and the next keys.
        if (config.shareFile != 2) {
            value = config.shareFile == 1 ? "1" : "0";
            params.put("MEET_WITHOUT_SHARE_FILE", value);
        }
        if (config.sharing != 2) {
            value = config.sharing == 1 ? "1" : "0";
            params.put("MEET_WITHOUT_SHARING", value);
        }
        if (config.annotate != 2) {
            value = config.annotate == 1 ? "1" : "0";
            params.put("MEET_ATTENDEE_WITHOUT_ANNOTATE", value);
        }
        if (config.invite != 2) {
            value = config.invite == 1 ? "1" : "0";
            params.put("MEET_WITHOUT_INVITE", value);
        }
        if (config.video != 2) {
            value = config.video == 1 ? "1" : "0";
            params.put("MEET_WITHOUT_VIDEO", value);
        }
        if (config.audio != 2) {
            value = config.audio == 1 ? "1" : "0";
            params.put("MEET_WITHOUT_AUDIO", value);
        }
        if (config.attendeeInvite != 2) {
            value = config.attendeeInvite == 1 ? "1" : "0";
            params.put("MEET_ATTENDEE_WITHOUT_INVITE", value);
        }
        if (config.participant != 2) {
            // After this key, some keys map 0 to "1", not 1. For example, autoJoinAudio == 0
            // sends MEET_AUTO_JOIN_AUDIO = "1".
            value = config.participant == 1 ? "1" : "0";
            params.put("MEET_WITHOUT_PARTICIPANT", value);
        }
        // Here 0 becomes "1".
        if (config.autoJoinAudio != 2) {
            value = config.autoJoinAudio == 0 ? "1" : "0";
            params.put("MEET_AUTO_JOIN_AUDIO", value);
        }
        if (config.attendeeUnmute != 2) {
            value = config.attendeeUnmute == 1 ? "1" : "0";
            params.put("MEET_ATTENDEE_AUDIO_WITHOUT_UNMUTE", value);
        }
        if (config.attendeeMuteOnEntry != 2) {
            value = config.attendeeMuteOnEntry == 0 ? "1" : "0";
            params.put("MEET_ATTENDEE_AUDIO_MUTEONENTRY", value);
        }
        if (config.attendeeVideo != 2) {
            value = config.attendeeVideo == 1 ? "1" : "0";
            params.put("MEET_ATTENDEE_WITHOUT_VIDEO", value);
        }
        if (config.hostUnmuteAll != 2) {
            value = config.hostUnmuteAll == 0 ? "1" : "0";
            params.put("MEET_HOST_ENABLE_UNMUTE_ALL", value);
        }
        if (config.presenterUnmuteAll != 2) {
            value = config.presenterUnmuteAll == 0 ? "1" : "0";
            params.put("MEET_PRESENTER_ENABLE_UNMUTE_ALL", value);
        }

        // The request is sent only when some key was added, and its result is ignored.
        if (params.size() > 0) {
            interactor.updateMeetSettings(params, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                }
            });
        }
    }

    /**
     * Returns the default outside a session or without binder info; otherwise the first tag whose
     * name matches.
     */
    public String findMemberValue(String name, String defaultValue) {
        if (getSession() == null || getBinder() == null) {
            return defaultValue;
        }
        // Tags are cached on the first call for the rest of the meet.
        if (participants == null) {
            participants = getBinder().getTags();
        }
        if (participants != null) {
            // The first match wins; for example, tags [a=1, a=2] give "1" for "a".
            for (Tag t : participants) {
                if (t.getName().equals(name)) {
                    return t.getValue();
                }
            }
        }

        return defaultValue;
    }

    /**
     * Fails with 274 outside a session; already joined completes at once.
     */
    public void joinVideo(final CompletionCallback<Void> callback) {
        logMeetEvent(TAG, "joinVideo()");
        if (getSession() == null) {
            Log.e(TAG, "Session not joined, join video failed!");
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }

        // Only the Joined status counts as joined.
        if (!isVideoJoined()) {
            try {
                Log.d(TAG, "joinVideo...");
                // Status goes to Joining before the request, so checkToJoinOrLeaveVideo does not
                // ask again meanwhile.
                videoStatus = VideoStatus.VideoStatusJoining;
                // The view is made on demand and reused.
                if (videoView == null) {
                    videoView = new VideoWindow(AppContext.getContext());
                }
                getSession().joinVideo(videoView, new CompletionCallback<VideoProvider>() {
                    @Override
                    public void onCompleted(VideoProvider provider) {
                        Log.d(TAG, "joinVideo successfully!");
                        logMeetEvent(TAG, "joinVideo() onCompleted");
                        videoStatus = VideoStatus.VideoStatusJoined;
                        if (VideoLifecycle.getInstance() != null) {
                            VideoLifecycle.getInstance().start();
                        }
                        videoProvider = (VideoProvider) provider;
                        EventBusHelper.MeetingEvent e = new EventBusHelper.MeetingEvent(1033);
                        e.extra = Boolean.TRUE;
                        EventBusHelper.post(e);
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                        // The video request flag is used up after the callback.
                        onVideoJoined();
                    }

                    @Override
                    public void onFailed(MeetError error) {
                        Log.i(TAG, "joinVideo failed!");
                        logMeetFormatted(TAG, "joinVideo() onFailed, error={}", error);
                        // A failed join goes back to Unspecified so a later join can try again.
                        videoStatus = VideoStatus.VideoStatusUnspecified;
                        if (callback != null) {
                            callback.onFailed(error);
                        }
                    }
                });
            } catch (Exception e) {
                videoStatus = VideoStatus.VideoStatusUnspecified;
                e.printStackTrace();
            }
        } else if (callback != null) {
            // Joined already: report success.
            callback.onCompleted(null);
        }
    }

    /**
     * Deferred step after a join that holds the join's arguments.
     */
    private class VoipCheck {
        private SessionProvider session;
        private JoinCallback joinCallback;
        private VoipCallback voipCallback;
        /**
         * voipFlag holds the join's speaker choice.
         */
        private boolean voipFlag;

        public VoipCheck(SessionProvider session, JoinCallback callback, boolean voipFlag, VoipCallback voipCallback) {
            this.session = session;
            this.joinCallback = callback;
            this.voipFlag = voipFlag;
            this.voipCallback = voipCallback;
        }

        /**
         * Creates the call provider, logs whether the meet is UC, then fails with 1025 when VoIP
         * is disabled or reports onAlreadyJoined otherwise; it joins no audio itself.
         */
        public void checkVoip() {
            initCallManager(null);
            boolean hasCallFlag = false;
            // hasCallFlag is only logged.
            if (session != null) {
                MeetInfo meetInfo = session.getMeetInfo();
                if (meetInfo != null && meetInfo.isUCMeet()) {
                    hasCallFlag = true;
                }
            }
            Log.i(TAG, "invoke: hasCallFlag={}", hasCallFlag);
            // VoIP disabled gives 1025 with a message.
            if (!FeatureConfig.isVoipEnabled()) {
                Log.w(TAG, "invoke: VoIP disabled!");
                if (voipCallback != null) {
                    voipCallback.onFailed(MeetErrors.create(1025, "no VoIP privilege."));
                }
            } else if (voipCallback != null) {
                voipCallback.onAlreadyJoined();
            }
        }
    }

    /**
     * A null page or empty path logs and returns.
     */
    public void updateVector(Page page, String path) {
        if (page == null || TextUtils.isEmpty(path)) {
            Log.w(TAG, "updateWebNote(), <page> or <path> cannot be null!");
            return;
        }

        // A new uploader is made for each call.
        ImageUploaderImpl interactor = new ImageUploaderImpl();
        interactor.attachListener(page, null);
        // The path is set read-only; results are only logged.
        interactor.setReadOnly(path, true, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "updateVector(), completed!");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "updateVector(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    /**
     * Posts 263, then leaves without ending, even for the host.
     */
    public void cancelReconnect() {
        Log.i(TAG, "cancelReconnect: user click Cancel button");
        EventBusHelper.post(new EventBusHelper.SingleObjectEvent(263));
        // A leave, not leaveMeet, so a broadcasting side does not end the meet here.
        leaveMeetInternal(null);
    }

    /**
     * An empty list outside a session.
     */
    public List<DialIn> getPhoneNumbers() {
        if (getSession() == null) {
            return new ArrayList<>();
        }
        return getSession().getPhoneNumbers();
    }

    /**
     * The pending flags decide; without them, the config default.
     */
    public boolean isScreenSharePermitted() {
        if (callState != null) {
            return callState.screenSharePermitted;
        }
        return FeatureConfig.isEnabledByDefault();
    }

    /**
     * Shows an alert and returns 258 while a meet runs, 4 when the user is not online, and null
     * when both checks pass.
     */
    public MeetError checkMeetPreconditions(MXAlertDialog.Listener positiveListener) {
        if (isMeetInProgress()) {
            Log.w(TAG, "checkMeetPreconditions: in-progress meet id: {}", getInstance().getMeetId());
            MXAlertDialog.show(AppContext.getContext(), AppContext.getString(R.string.Unable_to_make_the_call_Another_meet_is_in_progress), positiveListener);
            return MeetErrors.create(258);
        }

        // The online check comes after the meet check.
        if (SdkClient.getInstance().getUserStatus() != SdkClient.UserStatus.ONLINE) {
            Log.w(TAG, "checkMeetPreconditions: offline");
            MXAlertDialog.show(AppContext.getContext(), AppContext.getString(R.string.Err_User_Not_Online), positiveListener);
            return MeetErrors.create(4);
        }
        return null;
    }

    /**
     * Messages counted since the last reset.
     */
    public int getChatMessageCount() {
        return chatMessageCount.get();
    }

    /**
     * Stops the audio device, then leaves VoIP.
     */
    public void leaveAudio(final CompletionCallback<Void> callback) {
        Log.i(TAG, "leaveAudio");
        logMeetMessage("leaveAudio callback=" + callback);

        // The device is stopped and dropped before the provider.
        if (audioDevice != null) {
            audioDevice.stop();
            audioDevice = null;
        }

        AudioProvider provider = getAudioProvider();
        if (provider != null) {
            // The callback goes to the provider.
            provider.leave(callback);
            // The provider is dropped and 1795 posted right after the leave is requested.
            audioProvider = null;
            EventBusHelper.post(new EventBusHelper.ValueEvent(1795));
        } else if (callback != null) {
            callback.onCompleted(null);
        }
    }

    /**
     * Joins co-browse with no callback.
     */
    public void checkToJoinCoBrowse() {
        Log.d(TAG, "checkToJoinCoBrowse");
        joinCoBrowse(null);
    }

    /**
     * Null until video is joined.
     */
    public VideoProvider getVideoProvider() {
        return videoProvider;
    }

    /**
     * A presenter fails with a null error; otherwise screen share is quit and file share joined.
     */
    public void checkToJoinFileShare(final CompletionCallback<Void> callback) {
        Log.d(TAG, "checkToJoinFileShare");
        // The error passed is null.
        if (isPresenter()) {
            Log.w(TAG, "checkToJoinFileShare presenter can't join fileSharing");
            if (callback != null) {
                callback.onFailed(null);
            }
            return;
        }

        // Screen share is quit before joining file share.
        if (getScreenShare() != null) {
            Log.d(TAG, "checkToJoinFileShare need quit screenshare firstly");
            quitScreenShare(null);
        }

        // Success also posts 517.
        joinFileShare(new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.d(TAG, "joinFileShare completed");
                if (callback != null) {
                    callback.onCompleted(aVoid);
                }
                postShareEvent();
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "joinScreenShare onFailed error=" + error);
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * Null until joinVideo runs.
     */
    public VideoWindow getVideoView() {
        return this.videoView;
    }

    /**
     * Leave, or end when broadcasting.
     */
    public void leaveMeet(CompletionCallback<Void> callback) {
        leaveOrEndMeet(false, callback);
    }

    /**
     * Null unless VoIP is joined.
     */
    public AudioProvider getAudioProvider() {
        return audioProvider;
    }


    /**
     * A broadcasting side ends the meet whatever forceEnd says; forceEnd makes a non-broadcasting
     * side end it too; otherwise it leaves.
     */
    public void leaveOrEndMeet(boolean forceEnd, CompletionCallback<Void> callback) {
        Log.i(TAG, "leaveOrEndMeet: forceEnd={}", forceEnd);

        if (isMeetInProgress()) {
            // endMeet itself checks broadcasting again.
            if (instance.isBroadcasting()) {
                endMeet(callback);
            } else if (forceEnd) {
                forceEndMeet(callback);
            } else {
                leaveMeetInternal(callback);
            }
        } else {
            // Outside a meet completes at once.
            if (callback != null) {
                callback.onCompleted(null);
            }

            Log.w(TAG, "leaveOrEndMeet failed for no meet in progress");
        }
    }

    /**
     * Presenter and hidden states return early; file share is quit before joining screen share.
     */
    public void checkToJoinScreenShare() {
        Log.d(TAG, "checkToJoinScreenShare");
        if (isPresenter()) {
            Log.w(TAG, "checkToJoinFileShare presenter can't join screenshare");
            return;
        }

        // While hidden, no screen share is joined.
        if (closing) {
            Log.w(TAG, "checkToJoinFileShare screenshare is currently being hidden");
            return;
        }

        // File share is quit before the screen share join.
        if (getFileShareProvider() != null) {
            Log.d(TAG, "checkToJoinFileShare need quit filepresenting firstly");
            quitFileShare(null);
        }

        joinScreenShare(new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "joinScreenShare completed");
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "joinScreenShare Failed error=" + error.toString());
            }
        });
    }

    /**
     * True only when the account may save files, save-on-leave is set, and the session can save
     * files.
     */
    public boolean hasFilesToSave() {
        SessionProvider session = getSession();
        if (session == null) {
            Log.w(TAG, "hasFilesToSave return false for session provider is null!");
            return false;
        }

        // Account and settings are read from the core singleton.
        boolean flag = BelrazoCore.getInstance().getAccount().getUser().canSaveFiles()
                && BelrazoCore.getInstance().getSettings().isSaveOnLeave();

        return flag && getSession().canSaveFiles();
    }

    /**
     * Detaches the view even outside a session, then leaves video without waiting.
     */
    public void quitVideo() {
        logMeetEvent(TAG, "quitVideo()");

        // Runs before the session check.
        if (videoView != null) {
            videoView.setOwnerView(null);
            videoView = null;
        }

        if (getSession() == null) {
            Log.e(TAG, "leaveVideo,  mSessionProvider is null");
            return;
        }

        if (getVideoProvider() == null) {
            Log.e(TAG, "leaveVideo failed for video provider is already null!");
            return;
        }

        // The status passes through Leaving to Left at once.
        videoStatus = VideoStatus.VideoStatusLeaving;

        VideoProvider videoProvider = getVideoProvider();
        if (videoProvider != null) {
            // The leave result is not awaited.
            videoProvider.leave(null);
        }

        this.videoProvider = null;

        videoStatus = VideoStatus.VideoStatusLeft;
        if (VideoLifecycle.getInstance() != null) {
            VideoLifecycle.getInstance().stop();
        }

        // My video flag and event 1033 with false follow.
        videoJoined = false;
        EventBusHelper.MeetingEvent e = new EventBusHelper.MeetingEvent(1033);
        e.extra = Boolean.FALSE;
        EventBusHelper.post(e);
    }

    /**
     * return if meet sdk support telephony
     *
     * @return true if support telephony
     */
    public boolean hasTelephony() {
        // False outside a session.
        SessionProvider session = getSession();
        if (session == null) {
            Log.e(TAG, "Session not joined, hasTelephony failed!");
            return false;
        }

        // Telephony must be enabled.
        boolean telephonyEnabled = FeatureFlags.getInstance().isTelephonyEnabled();
        Log.i(TAG, "telephony feature is enabled? " + telephonyEnabled);
        if (!telephonyEnabled) {
            return false;
        }
        // no pstn number
        if (getSession().getPhoneNumbers().size() <= 0) {
            Log.w(TAG, "No telephone numbers!");
            return false;
        }
        Log.i(TAG, "telephony status:" + getSession().getTelephony().getState());
        // True only when telephony state is None.
        return getSession().getTelephony().getState() == Telephony.TelephonyStatus.None;
    }

    /**
     * Outside a session nothing happens.
     */
    public void joinSession(Callback<Void> listener) {
        if (getSession() != null) {
            getSession().connect(listener);
        }
    }

    /**
     * Stores the hidden flag even for a presenter; only a non-presenter quits or rejoins a running
     * share.
     */
    public void setScreenShareHidden(boolean hidden) {
        closing = hidden;
        // A presenter keeps its own share.
        if (isPresenter()) {
            return;
        }
        if (hidden) {
            if (isScreenSharingStarted()) {
                quitScreenShare(null);
            }
        } else {
            if (isScreenSharingStarted()) {
                joinScreenShare(null);
            }
        }
    }

    /**
     * true locks the page for editing and false unlocks it; results are only logged.
     */
    public void setPageEditor(Page page, boolean isEditor) {
        if (isEditor) {
            lockWebEditor(page, true, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "requestPageEditor(), completed!");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "requestPageEditor(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        } else {
            lockWebEditor(page, false, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "removePageEditor(), completed!");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "removePageEditor(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Runs on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(MeetEvent e) {
        if (e.code == 5001) {
            // An unhandled 5001 during a meet hides the float view and reposts a copy marked
            // handled.
            if (!eventSuppressed && isMeetInProgress() && !e.handled) {
                MeetFloatViewManager.getInstance().hideFloatView();
                // The copy is marked handled so this handler ignores it when it comes back.
                MeetEvent e1 = MeetEvent.of(5001);
                e1.handled = true;//set handled.
                EventBus.getDefault().post(e1);
            }
        }
    }

    /**
     * Does nothing; cleanup() still calls it.
     */
    @Deprecated
    public void setAutoJoin(boolean autoJoin) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * False outside a session.
     */
    public boolean isHost() {
        return getSession() != null && getSession().isHost();
    }

    /**
     * False outside a session.
     */
    public boolean isPresenter() {
        return getSession() != null && getSession().isPresenter();
    }

    /**
     * Null outside a session.
     */
    public UserBinder getMeetBinder() {
        if (getSession() == null) {
            return null;
        }
        return getSession().getMeetBinder();
    }

    /**
     * Null unless set from outside.
     */
    public MainVideoController getMainVideoController() {
        return mainVideoController;
    }

    /**
     * Drops the cached voip state of participants that are no longer in the session.
     */
    private void refreshParticipants() {
        // Outside a session the cache is emptied.
        if (getSession() == null) {
            participantCache.clear();
            return;
        }
        // Ids of the current roster.
        List<String> ids = new ArrayList<>();
        for (Participant p : getSession().getParticipants()) {
            ids.add(p.getParticipantId());
        }
        // For example, a cache {a, b, c} with the roster [a, c] keeps a and c.
        participantCache.keySet().retainAll(ids);
    }

    /**
     * Loads the binder for a meet id, not only locally.
     */
    public void queryMeet(String meetId, boolean create1on1Binder, Callback<UserBinder> callback) {
        retrieveMeetBinder(meetId, create1on1Binder, false, callback);
    }

    /**
     * True while the meet's video component runs, whether or not this side has joined it.
     */
    public boolean isVideoActive() {
        // The session's video component.
        return getSession() != null && getSession().isComponentStarted(MeetComponent.Type.Video);
    }

    /**
     * True only in the Joined status.
     */
    public boolean isVideoJoined() {
        return videoStatus == VideoStatus.VideoStatusJoined;
    }

    /**
     * The 'video on' flag is used up by the join, as the 'audio on' flag is by joinAudioWithVoip.
     */
    private void onVideoJoined() {
        // Clears the video request flag.
        resetVideoFlag();
    }

    /**
     * True when my roster's audio status is Mute.
     */
    public boolean isAudioMuted() {
        Participant myself = getSession() == null ? null : getSession().getMyRoster();
        return myself != null && myself.getAudioStatus() == Participant.AudioStatus.Mute;
    }

    /**
     * Leaves the joined audio and joins it again over VoIP, keeping the mute state; the speaker is
     * turned on, as in restoreVoip. leaveAudio drops the provider at once, so the join can follow.
     */
    public void rejoinAudio(final CompletionCallback<Void> callback) {
        // The mute state is read before leaving.
        final boolean muted = isAudioMuted();
        // leaveAudio drops the provider at once.
        leaveAudio(null);
        // The speaker is on.
        joinAudioWithVoip(muted, true, new VoipCallback() {
            @Override
            public void onFailed(MeetError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }

            @Override
            public void onAlreadyJoined() {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }
        });
    }

    /**
     * Whether the meet counts as a premium feature, which hides its Invite unless invites are
     * always allowed: so it is for a free account, as for the paid meet options of Start Meet, and
     * for a guest, who has no account.
     */
    public boolean isPremiumFeature() {
        // Read from the session manager.
        com.belrazo.binder.model.entity.Member settings = SessionManager.getInstance().getSettings();
        // Null settings count as premium.
        return settings == null || settings.isFreeAccount();
    }

    /** How the next join starts: with the own audio muted or not, and with the own video on or off. */
    public void setJoinOptions(boolean muted, boolean videoOn) {
        // Stored for the next join.
        audioMuted = muted;
        // videoOn goes into cameraOn, the flag the share paths use for the full-screen switch.
        cameraOn = videoOn;
    }
}

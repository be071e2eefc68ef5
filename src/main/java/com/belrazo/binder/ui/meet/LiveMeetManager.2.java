package com.belrazo.binder.ui.meet;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.belrazo.binder.config.BinderConfig;
import com.belrazo.binder.config.MeetConfig;
import com.belrazo.binder.model.entity.AgentFile;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.CoBrowseTab;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.Tag;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.MeetSessionInteractor;
import com.belrazo.binder.sdk.SdkFactory;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.call.core.CallRegistry;
import com.belrazo.binder.ui.call.uc.UcCallManager;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.meet.floating.FloatingManager;
import com.belrazo.binder.ui.meet.ring.RingCallManager;
import com.belrazo.binder.ui.meet.video.main.VideoWindow;
import com.belrazo.binder.ui.meet.video.thumbs.MXVideoThumbsContainerView;
import com.belrazo.binder.ui.notification.NotificationCenter;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.ErrorHelper;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.SdkData;
import com.belrazo.isdk.protocol.SdkRequest;
import com.belrazo.isdk.protocol.SdkResponse;
import com.belrazo.meetsdk.AudioProvider;
import com.belrazo.meetsdk.CompletionCallback;
import com.belrazo.meetsdk.ComponentProvider;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.screenshare.AnnotationManager;
import com.belrazo.meetsdk.session.SessionConfig;
import com.belrazo.meetsdk.session.SessionFactory;
import com.belrazo.meetsdk.session.SessionProvider;
import com.belrazo.meetsdk.sharing.SharingProvider;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.impl.CallSessionImpl;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;
import com.belrazo.util.MessageFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Meeting singleton. getInstance() returns the static field as it is, so the static helpers below
 * check it for null before touching the session; the non-static paths expect it to be set.
 */
public class LiveMeetManager implements Foreground.ForegroundCallback, SensorEventListener {
    private static final List<String> floatViewClassNames = new ArrayList<>();
    private static ActionListener<Meet> meetListener = null;
    private static volatile LiveMeetManager instance;

    private Toast toast;
    private boolean cameraOn = false;
    private boolean isVoipConnecting;

    private List<Tag> participants;

    private AudioProvider audioProvider;

    private MeetConfig.MeetFlags meetFlags;

    SessionProvider sessionProvider;

    private SharingProvider sharingProvider;

    private VideoWindow videoView;

    Application application;
    Foreground foreground;

    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private boolean isProximityOn;

    private boolean savedVideoEnabled;

    private AnnotationManager screenShareProvider;

    private Object lock = new Object();
    private boolean exiting = false;
    private MXVideoThumbsContainerView.Mode thumbsMode = MXVideoThumbsContainerView.Mode.COLLAPSED_MODE;
    private String lastToastMessage = null;
    private long lastJoinTime = 0L;

    public interface JoinCallback {
        void onStatusChanged(String status);

        void onError(int errCode, String errMessage);

        void onHostStatus(HostStatus hostStatus);
    }

    public interface VoipCallback {
        void onFailed(MeetError error);

        void onAlreadyJoined();
    }

    public interface MeetCallback {
        void onSuccess(String meetId);

        void onError(int errCode, String errMessage);
    }

    private void notifyJoined(CoBrowseTab participant) {
        // Only participants already in the JOINED state are announced, and only while in a meet.
        if (participant == null || !isInMeet() || participant.getState() != CoBrowseTab.State.JOINED) {
            return;
        }
        String name = DisplayNames.getDisplayName(participant);

        boolean isMyself = participant.isMyself();
        // Only others are announced, and only in a JBH meet when the participant is not flagged
        // isMeet.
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
        // A ringing UC call is checked first; a ringing call from either source counts.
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

    private void notifyLeft(CoBrowseTab participant) {
        if (participant == null || !isInMeet() || participant.getState() != CoBrowseTab.State.JOINED) {
            return;
        }
        String name = DisplayNames.getDisplayName(participant);

        boolean isMyself = participant.isMyself();
        // Unlike joins, leaves are announced without the JBH check.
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
        if(participants == null || participants.size() == 0) return;

        boolean hasMore = false;
        StringBuffer names = new StringBuffer();
        List<String> activeSpeakers = new ArrayList<>(2);
        for(Participant p : participants) {
            if(p == null || p.isMyself()) continue;
            // Keeps only the first two non-null participants other than myself; finding a third
            // sets hasMore and stops the loop. For example, [me, A, B, C] gives "A, B..." with the
            // plural string, and [me, A] gives "A" with the singular one.
            if(activeSpeakers.size() != 2) {
                // Every non-null participant other than myself must be a CoBrowseTab, or this cast
                // throws.
                activeSpeakers.add(((CoBrowseTab)p).getName());
                continue;
            }
            hasMore = true;
            break;
        }
        // A list holding only myself or nulls shows no toast.
        if(activeSpeakers.size() == 0) {
            return;
        }
        names.append(String.join(", ", activeSpeakers));

        if(hasMore) names.append("...");
        String toastMsg = null;
        if(activeSpeakers.size() == 1)
            toastMsg = AppContext.getString(R.string._is_speaking, names.toString());
        else
            toastMsg = AppContext.getString(R.string._are_speaking, names.toString());
        if(!TextUtils.isEmpty(toastMsg))
            showToast(toastMsg);
    }

    private void postShareEvent() {
        EventBusHelper.post(new EventBusHelper.QuadEvent(517));
    }

    private void showToast(String msg) {
        // While a toast is still visible, any new message is dropped rather than queued.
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
        // Updated only when a toast is actually shown, so dropped repeats do not extend the
        // 10-second window.
        lastJoinTime = System.currentTimeMillis();
        lastToastMessage = msg;
        toast = Toast.makeText(AppContext.getContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    private void endMeet(final CompletionCallback<Void> callback) {
        // When not broadcasting, this returns without calling the callback.
        if (!isBroadcasting()) {
            Log.e("LiveMeetManager", "end meet failed for no meet in progress or is not host");
            return;
        }
        Log.i("LiveMeetManager", "End meet begin");
        forceEndMeet(callback);
    }

    public static void logMeetMessage(String message) {
        // Logging is a no-op when there is no instance or no session.
        if (instance == null) {
            return;
        }
        SessionProvider sessionProvider = instance.getSession();
        if (sessionProvider != null) {
            sessionProvider.log("LiveMeetManager", message);
        }
    }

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
     * The join starts only after the account is prepared. A preparation error reaches joinCallback
     * only; voipCallback is not called.
     */
    private void prepareSession(final String account, final String sessionKey,
                                final boolean speakerOn,
                                final JoinCallback joinCallback, boolean forceReset, VoipCallback voipCallback) {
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
     * Unlike endMeet, this does not require broadcasting, only a meet in progress. With no meet in
     * progress it returns without calling the callback.
     */
    private void forceEndMeet(final CompletionCallback<Void> callback) {
        if (!isMeetInProgress()) {
            Log.w("LiveMeetManager", "forceEndMeet: the meet is not in progress.");
            return;
        }

        Log.i("LiveMeetManager", "forceEndMeet");
        logMeetEvent("LiveMeetManager", "forceEndMeet()");
        SessionProvider sessionProvider = LiveMeetManager.getInstance().getSession();
        // The key is read before the request, so both outcomes report the key of the meet being
        // ended.
        String sessionKey = sessionProvider.getSessionKey();

        sessionProvider.endMeet(new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void object) {
                Log.i("LiveMeetManager", "End meet successfully!");
                logMeetEvent("LiveMeetManager", "forceEndMeet() onCompleted");
                CallSession call = UcCallManager.getInstance().getSession();
                // The UC call status is updated only when the active call session is a
                // CallSessionImpl.
                if (call instanceof CallSessionImpl) {
                    CallSessionImpl.updateCallStatus(((CallSessionImpl) call).getCall(), CallState.ENDED, null);
                }

                EventBusHelper.SingleObjectEvent event = new EventBusHelper.SingleObjectEvent(257);
                event.value = sessionKey;
                EventBusHelper.post(event);

                // The caller is notified before cleanup() runs.
                if (callback != null) {
                    callback.onCompleted(null);
                }
                cleanup();
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e("LiveMeetManager", "End meet failed and error code is "
                        + error.getCode() + ", error message is " + error.getMessage());
                LiveMeetManager.logMeetFormatted("LiveMeetManager", "forceEndMeet() onFailed, error={}", error);
                // Error code 403 also tears down locally, posting the same event and cleaning up
                // as on success. The caller still receives onFailed.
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
     * False when there is no session, no binder info, no participant list, or an inactive binder.
     * Any participant with isConversation() set also gives false. An empty list gives true.
     */
    private boolean allOthersLeft() {
        if (sessionProvider == null) {
            return false;
        }
        BinderInfo binderInfo = sessionProvider.getBinderInfo();
        List<Participant> participants = sessionProvider.getParticipants();
        if (binderInfo == null || participants == null || !binderInfo.isActive()) {
            return false;
        }
        for (Participant p: participants) {
            // Assumes every participant is a CoBrowseTab.
            final CoBrowseTab participant = (CoBrowseTab)p;
            if (participant.isConversation()){
                return false;
            }
        }
        return true;
    }

    public static boolean isMeetInProgress() {
        if (instance == null) {
            return false;
        }
        Log.d("LiveMeetManager", "isMeetInProgress: {}", instance.getSession());
        // True only when an instance exists, it has a session, and that session has not ended.
        return instance.getSession() != null && !instance.getSession().isEnded();
    }

    /**
     * Returns [location, number] only when both keys are stored; otherwise it returns an empty
     * array, so callers must check the length before indexing.
     */
    public static String[] getLastCallInfo(Context context) {
        SharedPreferences pref = context.getSharedPreferences("last_user", Context.MODE_PRIVATE);
        if (pref != null && pref.contains("last_call_in_location") && pref.contains("last_call_in_num")) {
            return new String[] {pref.getString("last_call_in_location", null),
                    pref.getString("last_call_in_num", null)};
        }
        return new String[] {};
    }

    public static boolean isCurrentMeet(String binderId) {
        if (TextUtils.isEmpty(binderId)) return false;
        if ((instance == null) || (instance.getMeetId() == null)) {
            return false;
        } else {
            return TextUtils.equals(instance.getMeetId(), binderId);
        }
    }

    private void resetAudioFlag() {
        // No-op when no flags have been set.
        if (meetFlags != null) {
            Log.i("LiveMeetManager", "reset 'audio on' flag.");
            meetFlags.audioOn = false;
        }
    }

    private void resetSession() {
        Log.i("LiveMeetManager", "resetSessionWithNewProxy");

        if (sessionProvider == null) {
            return;
        }

        // Screen share and video are each left first and then re-evaluated, in that order, so each
        // component is rebuilt for the current session state.
        quitScreenShare(null);
        checkToJoinScreenShare();
        quitVideo();
        checkToJoinOrLeaveVideo();
    }

    /**
     * Preconditions are checked first; on failure the error goes to the callback and no session is
     * started.
     */
    private void startSession(final SessionConfig.Options sessionConfig, final boolean speakerOn, final MeetCallback callback) {
        logMeetFormatted("LiveMeetManager", "startSession(), mxSessionConfig={}, speakerOn={}", sessionConfig, speakerOn);

        MeetError error = checkMeetPreconditions(null);
        if (error != null) {
            if (callback != null) callback.onError(error.getCode(), error.getMessage());
            return;
        }

        // The default can only turn the speaker on, never off.
        sessionConfig.speakerOn = sessionConfig.speakerOn || BinderConfig.isSpeakerOnByDefault();
        Log.i("LiveMeetManager", "startSession begin");
        try {
            SessionFactory.getInstance().startSession(
                    application, "https://www.meetservice.example", SdkFactory.getSdk(),
                    sessionConfig, sessionListener, new CompletionCallback<SessionProvider>() {
                        @Override
                        public void onCompleted(SessionProvider object) {
                            Log.i("LiveMeetManager", "startSession successfully!");
                            LiveMeetManager.logMeetEvent("LiveMeetManager", "startSession(), onCompleted");
                            // The foreground callback is registered only after the session exists.
                            foreground.addCallback(LiveMeetManager.this);

                            // Assigned before the calls below, which work on this session.
                            sessionProvider = object;
                            sessionProvider.setMeetExpiryListener(meetExpiryListener);
                            sessionProvider.setPresenterHostListener(presenterHostListener);

                            setProximityEnabled(true);

                            if (isBroadcasting()) {
                                updateMeetSettings();
                            }

                            joinChat();

                            final String sessionKey = sessionProvider.getSessionKey();

                            // The caller receives the key before markRead; the markRead result is
                            // ignored either way.
                            if (callback != null) {
                                callback.onSuccess(sessionKey);
                            }

                            MeetSessionInteractor.getInstance().markRead(sessionKey, new Callback<Void>() {
                                @Override
                                public void onCompleted(Void aVoid) {

                                }

                                @Override
                                public void onError(int i, String s) {

                                }
                            });
                            NotificationCenter.getInstance().dismissForMeet(sessionKey);
                        }

                        @Override
                        public void onFailed(MeetError error) {
                            LiveMeetManager.logMeetFormatted("LiveMeetManager", "startSession(), onFailed, error={}", error);
                            ErrorHelper.showErrorCode(error.getCode());
                            Log.e("LiveMeetManager", "Start session failed and error code is "
                                    + error.getCode() + ", error message is " + error.getMessage());
                            if (callback != null)
                                callback.onError(error.getCode(), error.getMessage());
                            // Audio and video flags are reset so a failed start does not leave
                            // them set.
                            resetAudioFlag();
                            resetVideoFlag();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static LiveMeetManager getInstance() {
        return instance;
    }

    public static ActionListener<Meet> getMeetListener() {
        return meetListener;
    }

    /**
     * An empty key or a missing SDK client returns without calling the callback.
     */
    private void retrieveMeetBinder(String sessionKey, boolean create1on1Binder, boolean localOnly, final Callback<UserBinder> callback) {
        if (TextUtils.isEmpty(sessionKey)) {
            Log.w("LiveMeetManager", "retrieveMeetBinder(), <sessionKey> cannot be empty!");
            return;
        }

        final SdkClient sdk = SdkFactory.getSdk();
        if (sdk != null) {
            final SdkRequest request = new SdkRequest("USER_QUERY_USERBOARD_BY_MEET_KEY");
            request.setRequestId(UUID.randomUUID().toString());
            request.setUserId(sdk.getUserId());
            request.putParam("meet_key", sessionKey);
            // create1on1Binder is sent as the fetch_latest parameter.
            request.putParam("fetch_latest", create1on1Binder);
            if (localOnly) {
                request.putParam("query_local", Boolean.TRUE);
            }

            Log.i("LiveMeetManager", "retrieveMeetBinder(), req={}", request);
            sdk.sendRequest(request, new SdkClient.RequestCallback() {
                @Override
                public void onResponse(SdkResponse response, String objectId) {
                    UserBinder binder = null;
                    // A successful response with no data completes with a null binder. Otherwise
                    // the binder carries only the returned id and the current user as owner.
                    if (response.getStatus() == SdkResponse.Status.SUCCESS) {
                        SdkData data = response.getData();
                        if (data != null) {
                            binder = new UserBinder();
                            binder.setId(data.getString("id"));
                            binder.setOwnerId(sdk.getUserId());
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

    private SharingProvider getSharingProvider() {
        return sharingProvider;
    }

    public static boolean isMeetActivity(Activity activity) {
        return activity != null && activity.getClass().isAnnotationPresent(MeetMarker.class);
    }

    /**
     * A second start while a provider is held is ignored, so the first provider is kept.
     */
    private void onScreenshareStarted(ComponentProvider provider) {
        if(screenShareProvider != null) {
            Log.w("LiveMeetManager", "screenshareStarted but mScreenShareProvider is not null!");
            return;
        }
        // The provider must be an AnnotationManager.
        screenShareProvider = (AnnotationManager) provider;
        EventBusHelper.post(new EventBusHelper.QuadEvent(519));
    }

    /**
     * Silently returns when meet preconditions fail or binder is null; the callback is not called
     * in either case.
     */
    public static void acceptToJoinCall(final Context context,
                                        final UserBinder binder, final Callback<Void> callback) {
        Log.i("LiveMeetManager", "acceptToJoinCall: ");
        if(LiveMeetManager.getInstance().checkMeetPreconditions(null) != null) return;

        if (binder != null) {
            final Meet meet = new MeetImpl(binder);

            LiveMeetManager.getInstance().joinAudioCall(meet, new ApiCallback<CallSession>() {
                @Override
                public void onCompleted(CallSession session) {
                    Log.i("LiveMeetManager", "joinAudioCall: completed");
                    // The session is registered as active before the call screen is launched with
                    // the host as peer.
                    CallRegistry.getInstance().setActiveSession(session);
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
     * A stop with no active provider is ignored, so repeated stops post the event only once.
     */
    private void onScreenshareStopped(MeetError error) {
        if(screenShareProvider == null) return;
        screenShareProvider = null;
        EventBusHelper.post(new EventBusHelper.QuadEvent(520));

        Log.i("LiveMeetManager", "screenshareStopped: mIsPresenter={}", cameraOn);
        // cameraOn is read here before it is cleared at the end.
        if (cameraOn) {
            Log.i("LiveMeetManager", "screenshareStopped: meet ended? " + !LiveMeetManager.isMeetInProgress());
            switchToFullScreen();
        }
        // Error code 522 additionally shows the network connectivity message.
        if(error != null && 522 == error.getCode()) {
            FragmentLauncher.showMessageRes(AppContext.getContext(),
                    R.string.Unable_To_Screen_Share_Please_Check_Your_Network_Connectivity);
        }
        cameraOn = false;
    }

    private void setSharingProvider(SharingProvider sharingProvider) {
        this.sharingProvider = sharingProvider;
    }

    private void setMeetFlags(MeetConfig.MeetFlags flags) {
        Log.i("LiveMeetManager", "setMeetFlags(), flags={}", flags);
        meetFlags = flags;
    }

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
     * On phones this always switches; on tablets it switches only while floating. Either way a
     * meet must be in progress.
     */
    private void switchToFullScreen() {
        if ((FloatingManager.getInstance().isFloating() || !UiUtils.isTablet(AppContext.getContext()))
                && isMeetInProgress()) {

            getSession().log("LiveMeetManager", "onScreenShareStopped need switch to FullScreen ");
            FloatingManager.getInstance().switchToFullScreen();
        }
    }

    private void shareAgentFiles(AgentFile file, Folder folder, final CompletionCallback<Void> callback) {
        logMeetEvent("LiveMeetManager", "shareAgentFiles()");
        getFileShareProvider().shareAgentFiles(file, folder, new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void v) {
                logMeetEvent("LiveMeetManager", "shareAgentFiles() onCompleted");
                if (callback != null) {
                    callback.onCompleted(null);
                }
                // The share event is posted only on success, after the caller's callback.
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
     * Each value is written only when non-empty, so an empty argument keeps the previously stored
     * value. commit() writes synchronously.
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
}

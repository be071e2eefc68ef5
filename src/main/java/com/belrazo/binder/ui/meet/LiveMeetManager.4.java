package com.belrazo.binder.ui.meet;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.PowerManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.belrazo.binder.call.CallModels;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.FilePresenter;
import com.belrazo.binder.model.interactor.PreconditionChecker;
import com.belrazo.binder.model.interactor.RecordingRequest;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.sdk.SdkFactory;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.call.common.CallManager;
import com.belrazo.binder.ui.call.uc.UcCallManager;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.core.BelrazoCore;
import com.belrazo.core.audio.AudioDevice;
import com.belrazo.isdk.IsdkClient;
import com.belrazo.isdk.message.IsdkPayload;
import com.belrazo.isdk.message.IsdkRequest;
import com.belrazo.isdk.message.IsdkResponse;
import com.belrazo.meetsdk.AudioProvider;
import com.belrazo.meetsdk.CoBrowseSession;
import com.belrazo.meetsdk.CompletionCallback;
import com.belrazo.meetsdk.LayoutInfo;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetState;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.ScreenShare;
import com.belrazo.meetsdk.VideoRoom;
import com.belrazo.meetsdk.error.MeetErrors;
import com.belrazo.meetsdk.fileshare.FileShareProvider;
import com.belrazo.meetsdk.session.MeetConfigs;
import com.belrazo.meetsdk.session.SessionProvider;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class LiveMeetManager implements Foreground.ForegroundCallback, SensorEventListener {

    /**
     * volatile, so other threads see a fully published instance.
     */
    private static volatile LiveMeetManager instance;
    Foreground foreground;

    private static ActionListener<Meet> meetListener;

    /**
     * This list is static and shared, and it is handed to the annotation manager on every
     * screen-share start.
     */
    private static final List<String> floatViewClassNames = new ArrayList<>();

    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private boolean isProximityOn;

    private CallModels.CallState callState;
    SessionProvider sessionProvider;
    private AudioProvider audioProvider;
    private FileShareProvider filePresenter;
    private AudioDevice audioDevice;
    private CoBrowseSession coBrowse;
    private boolean videoJoined;
    private boolean eventSuppressed;
    /**
     * volatile, because it is read and written from more than one thread.
     */
    private volatile boolean active = true;
    private boolean cameraOn = false;
    private boolean closing = false;
    private Map<String, List<String>> stringListsByKey = new HashMap<>();

    public boolean isInMeet() {
        // This reports the eventSuppressed flag, not the session state.
        return eventSuppressed;
    }

    public boolean isSharing() {
        // This reports the videoJoined flag.
        return videoJoined;
    }

    public boolean isAudioEnabled() {
        if (null == getSession()) {
            return false;
        }

        return getSession().isAudioOn();
    }

    public AudioProvider getShareProvider() {
        return audioProvider;
    }

    public boolean isVideoEnabled() {
        if (null == getSession()) {
            return false;
        }

        return getSession().isVideoOn();
    }

    public interface MeetCallback {
        void onSuccess(String sessionKey);

        /**
         * The first argument is an error code. An invalid binder passes 0.
         */
        void onError2(int i, String error);
    }

    public void fetchRecordingUrl(RecordingRequest request) {
        if (null == getSession()) {
            Log.w("LiveMeetManager", "fetchMeetRecordingPublicViewUrl failed for session provider is null!");
            return;
        }

        getSession().requestRecordingUrl(request);
    }

    public boolean isRecordingAllowed() {
        if (null != getSession()) {
            FilePresenter filePresenter = getSession().getFilePresenter();
            if (null != filePresenter) {
                return filePresenter.isFilePresenting();
            }
        }

        return false;
    }

    public List<String> requestPermissions() {
        Log.d("LiveMeetManager", "requestPermissions: ");
        // The capacity is only a hint, since up to three permissions can be added.
        List<String> permissions = new ArrayList<>(2);
        SessionProvider provider = getSession();

        // Audio and phone-state permissions are requested together, and only while a call is
        // active. With no session, the result is an empty list.
        if (isCallActive() && provider != null && !provider.hasAudioPermission()) {
            Log.d("LiveMeetManager", "requestPermissions: require RECORD_AUDIO permission");
            permissions.add(Manifest.permission.RECORD_AUDIO);
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }

        // Camera permission is requested only when screen share is permitted and the session lacks
        // it.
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

    public boolean isBroadcasting() {
        if (null == getSession()) {
            return false;
        }
        return getSession().isBroadcasting();
    }

    /**
     * If a CallManager session exists, its answer is returned even when it is false, and the UC
     * session is not checked.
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
     * A co-browse that stops on its own, from any side, is routed to stopCoBrowse with the error.
     */
    private final CoBrowseSession.CoBrowseListener coBrowseListener = new CoBrowseSession.CoBrowseListener() {

        @Override
        public void onStopped(MeetError meetError) {
            stopCoBrowse(meetError);
        }

    };

    /**
     * Fails with 274 when there is no session and with 2050 when a co-browse is already running.
     */
    public void startCoBrowse2(CoBrowseSession.Factory factory, final CompletionCallback<Void> callback) {
        logMeetEvent("LiveMeetManager", "startCoBrowse(" + factory.type + ")");
        SessionProvider sessionProvider = getSession();
        if (sessionProvider == null) {
            Log.i("LiveMeetManager", "start co-browse failed, not in session!");
            if (callback != null) {
                callback.onFailed(MeetErrors.fromCode(274));
            }
            return;
        }

        if (coBrowse != null) {
            Log.i("LiveMeetManager", "start co-browse failed, already in co-browse!");
            if (callback != null) {
                callback.onFailed(MeetErrors.fromCode(2050));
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
                    // cameraOn is also set after a co-browse starts, not only after a screen
                    // share.
                    cameraOn = true;

                    if (callback != null) {
                        // The caller is notified before setCurrentPresenter runs, so callback code
                        // sees the state from before the presenter is set.
                        callback.onCompleted(null);
                    }
                    setCurrentPresenter(coBrowseSession);
                    // The new co-browse session is started only if recording is already running.
                    if (LiveMeetManager.this.getRecordingState() == MeetState.Status.Started) {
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
     * With no session, this fails with 274. With no active share, it succeeds at once.
     */
    public void quitScreenShare2(CompletionCallback<Void> completionCallback) {
        logMeetEvent("LiveMeetManager", "quitScreenShare()");
        if (null == getSession()) {
            if (completionCallback != null) {
                completionCallback.onFailed(MeetErrors.fromCode(274));
            }
            Log.e("LiveMeetManager", "Not in session, stop screen share failed!");
            return;
        }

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
                // Error 260 is treated as success, so the caller sees the share as ended.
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
        // This runs as soon as stop is requested, not in its callback, so local screen-share
        // teardown happens even if the stop later fails.
        onScreenshareStopped(null);
    }

    public void forceEndShareByHost2(final CompletionCallback<Void> callback) {
        logMeetEvent("LiveMeetManager", "forceEndShareByHost()");
        if (null == getSession()) {
            if (null != callback) {
                callback.onFailed(MeetErrors.fromCode(274));
            }
            Log.e("LiveMeetManager", "Not in session, force end screen share failed!");
            return;
        }

        if (null == getScreenShare()) {
            if (null != callback) {
                callback.onCompleted(null);
            }
            return;
        }

        getScreenShare().forceStop(new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void data) {
                logMeetEvent("LiveMeetManager", "forceEndShareByHost() onCompleted");
                // Unlike quitScreenShare2, local teardown here waits for the force-stop result and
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
    public void startScreenShare2(Object data, final CompletionCallback<Void> completionCallback) {
        logMeetEvent("LiveMeetManager", "startScreenShare()");
        if (null == getSession()) {
            if (completionCallback != null) {
                completionCallback.onFailed(MeetErrors.fromCode(274));
            }
            return;
        }

        // Only one screen share at a time: a second start fails with 514.
        if (null != getScreenShare()) {
            if (completionCallback != null) {
                completionCallback.onFailed(MeetErrors.fromCode(514));
            }
            return;
        }

        try {
            Log.i("LiveMeetManager", "start screen share begin.");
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
                        // The caller is notified before cameraOn and onScreenshareStarted update
                        // local state.
                        completionCallback.onCompleted(null);
                    }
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
                    // If a share is already running when our start fails, and we are not showing
                    // video or closing, we join it as a viewer instead.
                    if (isScreenSharingStarted()
                            && !isVideoEnabled()
                            && !closing) {
                        joinScreenShare2(null);
                    }
                }
            });

            // The annotation manager is set up right after the request is sent, without waiting
            // for the share to start.
            if (getSession().getAnnotationManager() != null) {
                getSession().getAnnotationManager().setFloatViewClassNames(floatViewClassNames);
                getSession().getAnnotationManager().setScreenShareListener(screenShareListener);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startMeetWithUsers(String topic, List<String> users, final MeetCallback callback) {
        final MeetConfigs.Config config = new MeetConfigs.Config();
        config.topic = topic;
        startMeet(config, users, callback);
    }

    public void startMeetWithOptions(String topic, List<String> users, String nickName,
                                     boolean defaultSdrBroadcast, boolean showMeetPage, boolean muteAudioWhenJoin,
                                     final MeetCallback callback) {
        final MeetConfigs.Config config = new MeetConfigs.Config();
        config.topic = topic;
        config.nickName = nickName;
        config.showMeetPage = showMeetPage;
        // When defaultSdrBroadcast is false, sdrBroadcast keeps the Config default.
        if (defaultSdrBroadcast) {
            config.sdrBroadcast = SessionManager.getInstance().getDefaultSdrBroadcast();
        }
        config.muteAudioWhenJoin = muteAudioWhenJoin;
        startMeet(config, users, callback);
    }

    public void startMeetWithSettings(String topic, List<String> users,
                                      boolean enableDownloadMeetFiles, final MeetCallback callback) {
        final MeetConfigs.Config config = new MeetConfigs.Config();
        config.topic = topic;
        // enableDownloadMeetFiles is stored in showMeetPage.
        config.showMeetPage = enableDownloadMeetFiles;
        startMeet(config, users, callback);
    }

    public void startMeet(MeetConfigs.Config config, List<String> users, MeetCallback callback) {
        // Meets started this way always ask for the pre-check.
        startMeetSession(config, users, true, callback);
    }

    public void startMeetByKey(String sessionKey, String name, boolean registed, MeetCallback callback) {
        MeetConfigs.Config config = new MeetConfigs.Config();
        // The session key is passed as the topic and registed as showMeetPage. No users are
        // invited.
        config.topic = sessionKey;
        config.showMeetPage = registed;
        config.nickName = name;
        startMeet(config, null, callback);
    }

    public void startMeetSession(MeetConfigs.Config config, List<String> users, final boolean needPreCheck, final MeetCallback callback) {
        // The anonymous flag is always overwritten from the login state, whatever the caller set.
        config.anonymous = !BelrazoCore.getInstance().getAccount().isLoggedIn();
        Log.d("LiveMeetManager", "startMeet: config={}", config);
        PreconditionChecker.getInstance().check(new Callback<Void>() {
            @Override
            public void onCompleted(Void val) {
                startSession2(config, needPreCheck, callback);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                // A failed precondition check is not reported to the caller: the error branch
                // forwards to onCompleted, so the session starts anyway.
                onCompleted(null);
            }
        });
    }

    public void startMeetService2(Context context) {
        Log.i("LiveMeetManager", "startMeetService()");
        Intent intent = new Intent(context, MeetService.class);
        // MeetService must handle this action string for the start request to do anything.
        intent.setAction("belrazo.intent.action.START_MEET");
        context.startService(intent);
    }

    public String genMeetFilesFolderName() {
        // The caller must make sure a session exists, because getSession() is dereferenced here
        // without a check.
        UserBinder threadObj = getSession().getMeetBinder();
        if (threadObj == null) {
            Log.w("LiveMeetManager", "genFolderNameForMeetFiles: invalid meet object!");
            return null;
        }

        Context context = AppContext.getContext();
        String dateValue = DateUtils.formatDateTime(context, threadObj.getStartTime(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | UiUtils.getDateFlags(context));
        // Joins topic and start time with a space, e.g. "Weekly sync" and a start time give
        // "Weekly sync " plus the formatted date, time and year.
        return String.format("%s %s", threadObj.getTopic(), dateValue);
    }

    public BinderInfo getBinder() {
        if (null == getSession()) {
            Log.w("LiveMeetManager", "getBinderObject failed for session provider is null!");
            return null;
        }

        return getSession().getBinderInfo();
    }

    public boolean isMeetActive() {
        // False when there is no session.
        return (null != getSession()) ? getSession().isActive() : false;
    }

    public void getMeetStatus(String sessionKey, final Callback<Integer> callback) {
        // With an empty key, the method returns without calling the callback.
        if (TextUtils.isEmpty(sessionKey)) {
            Log.w("LiveMeetManager", "getMeetInfo(), <sessionKey> cannot be empty!");
            return;
        }

        IsdkClient client = SdkFactory.getSdk();
        if (null != client) {
            IsdkRequest request = new IsdkRequest("READ_MEET_INFO");
            // Each request gets a random UUID as its id.
            request.setRequestId(UUID.randomUUID().toString());
            request.addParam("session_key", sessionKey);
            Log.i("LiveMeetManager", "getMeetInfo(), req={}", request);
            client.sendRequest(request, new IsdkClient.ResponseListener() {
                @Override
                public void onResponse(IsdkResponse isdkResponse, String requestId) {
                    Log.i("LiveMeetManager", "getMeetInfo, response={}", isdkResponse);
                    if (isdkResponse.getStatus() == IsdkResponse.Status.SUCCESS) {
                        final IsdkPayload payload = isdkResponse.getPayload();
                        // A successful response with no payload never calls the callback.
                        if (null != payload) {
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
            // The callback is never called when no SDK client is available.
            Log.e("LiveMeetManager", "Binder SDK is not ");
        }
    }

    public void startMeetFromBinder(UserBinder binder, MeetConfigs.Config config, MeetCallback callback) {
        startScheduledMeet2(binder, config, false, callback);
    }

    public LayoutInfo.Mode getMeetLayout() {
        VideoRoom provider = getVideoProvider();
        if (provider == null) {
            // Null when there is no video room.
            return null;
        }

        return provider.getLayoutInfo().getMode();
    }

    public void startScheduledMeet2(UserBinder binder, MeetConfigs.Config config, boolean autoJoin, final MeetCallback callback) {
        if (binder == null || !binder.isMeet()) {
            Log.w("LiveMeetManager", "startScheduledMeet(), the parameter is invalid!");
            if (callback != null) {
                // An invalid or non-meet binder is reported with error code 0.
                callback.onError2(0, "Meet Binder is invalid!");
            }
            return;
        }

        BinderInteractor interactor = new BinderInteractorImpl();
        // The listener holds the interactor, so it can act on the result of scheduleMeet.
        interactor.setListener(new ScheduledMeetListener(this, interactor, config, binder, autoJoin, callback));
        interactor.scheduleMeet(binder, null);
    }

    /**
     * Returns an empty list when there is no session, while getPages and getPageItems return null.
     */
    public List<Participant> getParticipants() {
        if (null == getSession())
            return new ArrayList<>();

        return getSession().getParticipantList();
    }

    public List<File2> getPages() {
        if (null == getSession()) {
            Log.w("LiveMeetManager", "getAllPages failed for session provider is null!");
            // Returns null, not an empty list, when there is no session.
            return null;
        }

        return getSession().getPageFiles();
    }

    public List<Entity> getPageItems() {
        if (null == getSession()) {
            Log.w("LiveMeetManager", "getAllPages failed for session provider is null!");
            return null;
        }

        return getSession().getPageEntities();
    }

    public void reclaimHost2(CompletionCallback<Void> callback) {
        logMeetEvent("LiveMeetManager", "reclaimHost()");
        if (getSession() == null) {
            Log.e("LiveMeetManager", "reclaimHost failed for session provider is null!");
            if (callback != null) {
                callback.onFailed(MeetErrors.fromCode(274));
            }
            return;
        }

        getSession().reclaimHost(callback);
    }

    public CoBrowseSession getCoBrowse() {
        return coBrowse;
    }

    public void quitCoBrowse2(final CompletionCallback<Void> callback) {
        logMeetEvent("LiveMeetManager", "quitCoBrowse()");

        // This reads the sessionProvider field directly, unlike the other methods, which use
        // getSession().
        if (sessionProvider == null) {
            Log.i("LiveMeetManager", "quit co-browse failed: not in session!");
            if (callback != null) {
                callback.onFailed(MeetErrors.fromCode(274));
            }
            return;
        }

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
                    // Error 260 counts as a successful quit, as in the other stop paths.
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

    public void quitFileShare2(final CompletionCallback<Void> callback) {
        logMeetEvent("LiveMeetManager", "quitFileShare()");
        if (null == getSession()) {
            if (null != callback) {
                callback.onFailed(MeetErrors.fromCode(274));
            }
            return;
        }

        // With no file share provider, the quit succeeds at once.
        if (null == getFileShareProvider()) {
            if (null != callback) {
                callback.onCompleted(null);
            }
            return;
        }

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
        // The field is cleared right after stop is requested, before its result arrives.
        this.filePresenter = null;
    }

    public void resetCounter() {
        counter.set(0);
    }

    /**
     * Shared counter; resetCounter sets it back to 0 atomically.
     */
    private AtomicInteger counter = new AtomicInteger(0);

    public void resetVideoFlag() {
        // Nothing to reset when no call state has been recorded.
        if (callState != null) {
            Log.i("LiveMeetManager", "reset 'video on' flag.");
            callState.videoOn = false;
        }
    }
}

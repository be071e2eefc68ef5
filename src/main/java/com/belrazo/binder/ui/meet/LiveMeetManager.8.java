package com.belrazo.binder.ui.meet;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.PowerManager;
import android.text.TextUtils;

import com.belrazo.binder.common.event.MeetEvent;
import com.belrazo.binder.common.feature.FeatureFlags;
import com.belrazo.binder.control.CallController;
import com.belrazo.binder.control.FeatureConfig;
import com.belrazo.binder.control.MeetOptionsManager;
import com.belrazo.binder.control.VideoLifecycle;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.model.entity.PhoneNumber;
import com.belrazo.binder.model.entity.Tag;
import com.belrazo.binder.model.interactor.BinderContentInteractor;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.ImageUploaderImpl;
import com.belrazo.binder.model.interactor.MeetInfo;
import com.belrazo.binder.sdk.SdkClient;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.meet.floating.FloatingWindowManager;
import com.belrazo.binder.ui.meet.video.main.VideoWindow;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.core.CoreManager;
import com.belrazo.core.audio.AudioDevice;
import com.belrazo.isdk.IsdkClient;
import com.belrazo.meetsdk.AudioProvider;
import com.belrazo.meetsdk.CompletionCallback;
import com.belrazo.meetsdk.MeetController;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.Telephony;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.audio.AudioProviderImpl;
import com.belrazo.meetsdk.error.ErrorFactory;
import com.belrazo.meetsdk.fileshare.FileShareProvider;
import com.belrazo.meetsdk.session.SessionProvider;
import com.belrazo.meetsdk.video.VideoProviderImpl;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Coordinates a live meet session: the audio, video, screen-share and file-share providers, the
 * meet options and the events posted to the UI. The single instance is held in the volatile field
 * below.
 */
public class LiveMeetManager implements Foreground.ForegroundCallback, SensorEventListener {
    private static final String TAG = "LiveMeetManager";
    private static final List<String> floatViewClassNames = new ArrayList<>();
    private static volatile LiveMeetManager instance;
    private static ActionListener<Meet> meetListener;
    private CallController.CallState callState;
    private VideoWindow videoView;
    private VideoProviderImpl videoProvider;
    private enum VideoStatus {
        VideoStatusUnspecified,
        VideoStatusJoining,
        VideoStatusJoined,
        VideoStatusLeaving,
        VideoStatusLeft
    }
    private boolean cameraOn = false;
    private VideoStatus videoStatus = VideoStatus.VideoStatusUnspecified;
    private AudioProviderImpl audioProvider;
    private AudioDevice audioDevice;
    private boolean videoJoined;
    private MeetController meetController;
    private FileShareProvider filePresenter;
    private List<Tag> participants;
    /**
     * Reconnect attempt count, reported by getReconnectAttempts().
     */
    private AtomicInteger counter = new AtomicInteger(0);
    public enum HostStatus {
        WAITING,
        HOST_NOT_AVAILABLE,
        HOST_JOINED
    }

    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private boolean isProximityOn;
    private boolean eventSuppressed;
    private boolean isVoipConnecting;
    private volatile boolean active = true;
    /**
     * Set by setScreenShareHidden(); while true, checkToJoinScreenShare() does not join the screen
     * share.
     */
    private boolean closing = false;
    Foreground foreground;

    public interface JoinCallback {
        void onStatusChanged(String statusCode);

        void onHostStatus(HostStatus status);

        void onError(int errorCode, String errorMessage);
    }

    public interface MeetCallback {
        void onSuccess(String meetId);

        void onError(int errorCode, String errorMessage);
    }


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
        // A config value of 2 leaves that option out, so the server keeps its current setting. Any
        // other value is sent as "1" or "0".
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
            // From here on, some keys map 0 to "1", not 1. For example, participant == 0 sends
            // MEET_WITHOUT_PARTICIPANT = "1", and autoJoinAudio == 0 sends MEET_AUTO_JOIN_AUDIO =
            // "1".
            value = config.participant == 0 ? "1" : "0";
            params.put("MEET_WITHOUT_PARTICIPANT", value);
        }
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

        // No request is sent when every option is 2. The result of the request is ignored.
        if (params.size() > 0) {
            interactor.setMeetOptions(params, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                }
            });
        }
    }

    public String findMemberValue(String name, String defaultValue) {
        if (getSession() == null || getBinder() == null) {
            return defaultValue;
        }
        // The binder tags are loaded on the first lookup and then reused. Later calls do not
        // re-read them.
        if (participants == null) {
            participants = getBinder().getTags();
        }
        if (participants != null) {
            // Returns the value of the first tag whose name matches.
            for (Tag t : participants) {
                if (t.getName().equals(name)) {
                    return t.getValue();
                }
            }
        }

        return defaultValue;
    }

    public void joinVideo(final CompletionCallback<Void> callback) {
        logMeet(TAG, "joinVideo()");
        if (getSession() == null) {
            Log.e(TAG, "Session not joined, join video failed!");
            if (callback != null) {
                callback.onFailed(ErrorFactory.create(274));
            }
            return;
        }

        // If video is already joined, the callback completes at once and nothing is requested.
        if (!isVideoJoined()) {
            try {
                Log.d(TAG, "joinVideo...");
                // The status is set to Joining before the asynchronous join, and each outcome
                // moves it on: Joined on success, back to Unspecified on failure or on a thrown
                // exception.
                videoStatus = VideoStatus.VideoStatusJoining;
                if (videoView == null) {
                    videoView = new VideoWindow(AppContext.getContext());
                }
                getSession().joinVideo(videoView, new CompletionCallback<VideoProvider>() {
                    @Override
                    public void onCompleted(VideoProvider provider) {
                        Log.d(TAG, "joinVideo successfully!");
                        logMeet(TAG, "joinVideo() onCompleted");
                        videoStatus = VideoStatus.VideoStatusJoined;
                        if (VideoLifecycle.getInstance() != null) {
                            VideoLifecycle.getInstance().start();
                        }
                        videoProvider = (VideoProviderImpl) provider;
                        // Event 1033 carries TRUE here. quitVideo() posts the same code with
                        // FALSE, so listeners can follow the video state.
                        EventBusHelper.MeetingEvent e = new EventBusHelper.MeetingEvent(1033);
                        e.extra = Boolean.TRUE;
                        EventBusHelper.post(e);
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                        onVideoJoined();
                    }

                    @Override
                    public void onFailed(MeetError error) {
                        Log.i(TAG, "joinVideo failed!");
                        logMeetFormat(TAG, "joinVideo() onFailed, error={}", error);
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
            callback.onCompleted(null);
        }
    }

    private class VoipCheck {
        private SessionProvider session;
        private JoinCallback joinCallback;
        private VoipCallback voipCallback;
        private boolean voipFlag;

        public VoipCheck(SessionProvider session, JoinCallback callback, boolean voipFlag, VoipCallback voipCallback) {
            this.session = session;
            this.joinCallback = callback;
            this.voipFlag = voipFlag;
            this.voipCallback = voipCallback;
        }

        /**
         * hasCallFlag is only logged. Whether VoIP is usable depends only on FeatureConfig.
         */
        public void checkVoip() {
            prepareCall();
            boolean hasCallFlag = false;
            if (session != null) {
                MeetInfo meetInfo = session.getMeetInfo();
                if (meetInfo != null && meetInfo.isUCMeet()) {
                    hasCallFlag = true;
                }
            }
            Log.i(TAG, "invoke: hasCallFlag={}", hasCallFlag);
            // If VoIP is disabled, the callback fails with error 1025. Otherwise it is told the
            // call is already joined.
            if (!FeatureConfig.isVoipEnabled()) {
                Log.w(TAG, "invoke: VoIP disabled!");
                if (voipCallback != null) {
                    voipCallback.onFailed(ErrorFactory.create(1025, "no VoIP privilege."));
                }
            } else if (voipCallback != null) {
                voipCallback.onAlreadyJoined();
            }
        }
    }

    public interface VoipCallback {
        void onFailed(MeetError error);

        void onAlreadyJoined();
    }


    public void updateVector(Page page, String path) {
        // A null page or an empty path is logged and ignored.
        if (page == null || TextUtils.isEmpty(path)) {
            Log.w(TAG, "updateWebNote(), <page> or <path> cannot be null!");
            return;
        }

        BinderContentInteractor interactor = new ImageUploaderImpl();
        // The page listener is attached before setReadOnly() is called.
        interactor.attachListener(page, null);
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

    public void cancelReconnect() {
        Log.i(TAG, "cancelReconnect: user click Cancel button");
        // Event 263 is posted before the leave starts, so listeners see the cancel first.
        EventBusHelper.post(new EventBusHelper.SingleObjectEvent(263));
        leaveMeetInternal(null);
    }

    public List<PhoneNumber> getPhoneNumbers() {
        if (getSession() == null) {
            // With no session, a new empty list is returned, never null.
            return new ArrayList<>();
        }
        return getSession().getPhoneNumbers();
    }

    public boolean isScreenSharePermitted() {
        if (callState != null) {
            return callState.screenSharePermitted;
        }
        // Without a call state, the feature default decides.
        return FeatureConfig.isEnabledByDefault();
    }

    /**
     * Returns null when a meet may start. The in-progress check runs before the online check, so a
     * running meet reports 258 even when the user is offline. Each failure also shows a dialog.
     */
    public MeetError checkMeetPreconditions(MXAlertDialog.Listener positiveListener) {
        if (isMeetInProgress()) {
            Log.w(TAG, "checkMeetPreconditions: in-progress meet id: {}", getInstance().getMeetId());
            MXAlertDialog.show(AppContext.getContext(), AppContext.getString(R.string.Unable_to_make_the_call_Another_meet_is_in_progress), positiveListener);
            return ErrorFactory.create(258);
        }

        if (SdkClient.getInstance().getUserStatus() != IsdkClient.UserStatus.ONLINE) {
            Log.w(TAG, "checkMeetPreconditions: offline");
            MXAlertDialog.show(AppContext.getContext(), AppContext.getString(R.string.Err_User_Not_Online), positiveListener);
            return ErrorFactory.create(4);
        }
        return null;
    }

    public int getReconnectAttempts() {
        return counter.get();
    }

    public void leaveAudio(final CompletionCallback<Void> callback) {
        Log.i(TAG, "leaveAudio");
        logMeetMessage("leaveAudio callback=" + callback);

        // The audio device is stopped before the provider leaves.
        if (audioDevice != null) {
            audioDevice.stop();
            audioDevice = null;
        }

        AudioProvider provider = getAudioProvider();
        if (provider != null) {
            provider.leave(callback);
            // The provider is cleared as soon as the leave is requested, without waiting for the
            // callback.
            audioProvider = null;
            EventBusHelper.post(new EventBusHelper.ValueEvent(1795));
        } else if (callback != null) {
            callback.onCompleted(null);
        }
    }

    public void checkToJoinCoBrowse() {
        Log.d(TAG, "checkToJoinCoBrowse");
        joinCoBrowse(null);
    }

    public VideoProviderImpl getVideoProvider() {
        return videoProvider;
    }

    public void checkToJoinFileShare(final CompletionCallback<Void> callback) {
        Log.d(TAG, "checkToJoinFileShare");
        // A presenter cannot join file share. The callback fails with a null error.
        if (isPresenter()) {
            Log.w(TAG, "checkToJoinFileShare presenter can't join fileSharing");
            if (callback != null) {
                callback.onFailed(null);
            }
            return;
        }

        // An active screen share is quit before joining file share, so only one of the two runs at
        // a time.
        if (getScreenShare() != null) {
            Log.d(TAG, "checkToJoinFileShare need quit screenshare firstly");
            quitScreenShare(null);
        }

        joinFileShare(new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.d(TAG, "joinFileShare completed");
                if (callback != null) {
                    // The caller's callback runs before the share event is posted.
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

    public VideoWindow getVideoView() {
        return this.videoView;
    }

    public void leaveMeet(CompletionCallback<Void> callback) {
        leaveOrEndMeet(false, callback);
    }

    public AudioProvider getAudioProvider() {
        return audioProvider;
    }


    public void leaveOrEndMeet(boolean forceEnd, CompletionCallback<Void> callback) {
        Log.i(TAG, "leaveOrEndMeet: forceEnd={}", forceEnd);

        // A broadcasting meet is always ended, whatever forceEnd says.
        if (isMeetInProgress()) {
            if (instance.isBroadcasting()) {
                endMeet(callback);
            } else if (forceEnd) {
                forceEndMeet(callback);
            } else {
                leaveMeetInternal(callback);
            }
        } else {
            // With no meet in progress, the callback still reports completion.
            if (callback != null) {
                callback.onCompleted(null);
            }

            Log.w(TAG, "leaveOrEndMeet failed for no meet in progress");
        }
    }

    public void checkToJoinScreenShare() {
        Log.d(TAG, "checkToJoinScreenShare");
        if (isPresenter()) {
            Log.w(TAG, "checkToJoinFileShare presenter can't join screenshare");
            return;
        }

        // This skips joining while the screen share is hidden by setScreenShareHidden(true).
        if (closing) {
            Log.w(TAG, "checkToJoinFileShare screenshare is currently being hidden");
            return;
        }

        // Active file share is quit before joining screen share.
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

    public boolean hasFilesToSave() {
        SessionProvider session = getSession();
        if (session == null) {
            Log.w(TAG, "hasFilesToSave return false for session provider is null!");
            return false;
        }

        // Files can be saved only when the user has permission, save-on-leave is set, and the
        // session itself can save files.
        boolean flag = CoreManager.getInstance().getAccount().getUser().canSaveFiles()
                && CoreManager.getInstance().getSettings().isSaveOnLeave();

        return flag && getSession().canSaveFiles();
    }

    public void quitVideo() {
        logMeet(TAG, "quitVideo()");

        // The video view is detached and dropped even when there is no session or provider, so the
        // next joinVideo() creates a new one.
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

        // Leaving and Left are set back to back. leave(null) is not awaited, so the status reads
        // Left before the provider finishes leaving.
        videoStatus = VideoStatus.VideoStatusLeaving;

        VideoProvider videoProvider = getVideoProvider();
        if (videoProvider != null) {
            videoProvider.leave(null);
        }

        this.videoProvider = null;

        videoStatus = VideoStatus.VideoStatusLeft;
        if (VideoLifecycle.getInstance() != null) {
            VideoLifecycle.getInstance().stop();
        }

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
        SessionProvider session = getSession();
        if (session == null) {
            Log.e(TAG, "Session not joined, hasTelephony failed!");
            return false;
        }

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
        // Telephony is offered only when it is enabled, the session has phone numbers, and the
        // telephony state is still None.
        return getSession().getTelephony().getState() == Telephony.TelephonyStatus.None;
    }

    public void joinSession(Callback<Void> listener) {
        // With no session, nothing happens and the listener is never called.
        if (getSession() != null) {
            getSession().connect(listener);
        }
    }

    public void setScreenShareHidden(boolean hidden) {
        // The flag is stored before the presenter check, so it takes effect even for a presenter.
        closing = hidden;
        // A presenter's own screen share is not quit or rejoined here.
        if (isPresenter()) {
            return;
        }
        if (hidden) {
            // The share is quit or rejoined only when a screen share has been started.
            if (isScreenSharingStarted()) {
                quitScreenShare(null);
            }
        } else {
            if (isScreenSharingStarted()) {
                joinScreenShare(null);
            }
        }
    }

    public void setPageEditor(Page page, boolean isEditor) {
        if (isEditor) {
            updatePageEditor(page, true, new Callback<Void>() {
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
            updatePageEditor(page, false, new Callback<Void>() {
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(MeetEvent e) {
        if (e.code == 5001) {
            // The re-posted event is marked handled, so this subscriber ignores its own repost.
            // Without that, the event would post itself again in an endless loop.
            if (!eventSuppressed && isMeetInProgress() && !e.handled) {
                FloatingWindowManager.getInstance().hide();
                MeetEvent e1 = MeetEvent.of(5001);
                e1.handled = true;//set handled.
                EventBus.getDefault().post(e1);
            }
        }
    }

    @Deprecated
    public void setAutoJoin(boolean autoJoin) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}

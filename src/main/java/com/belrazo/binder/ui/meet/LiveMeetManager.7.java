package com.belrazo.binder.ui.meet;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import com.belrazo.binder.common.event.SubscribeEvent;
import com.belrazo.binder.config.BinderConfig;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.CoBrowseTab;
import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.MeetInteractor;
import com.belrazo.binder.model.interactor.RecordingInteractor;
import com.belrazo.binder.sdk.SdkFactory;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.call.pstn.PSTNManager;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.common.MeetErrorDialogs;
import com.belrazo.binder.ui.meet.floating.FloatingViewManager;
import com.belrazo.binder.ui.notification.MeetNotificationManager;
import com.belrazo.binder.ui.util.MeetErrorUtils;
import com.belrazo.core.BelrazoCore;
import com.belrazo.meetsdk.AudioProvider;
import com.belrazo.meetsdk.CompletionCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.ScreenShare;
import com.belrazo.meetsdk.SessionProvider;
import com.belrazo.meetsdk.VideoDevice;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.errors.MeetErrors;
import com.belrazo.meetsdk.file.FilePresenter;
import com.belrazo.meetsdk.session.MeetSdkManager;
import com.belrazo.meetsdk.session.MeetSession;
import com.belrazo.meetsdk.session.MeetSessionProvider;
import com.belrazo.meetsdk.share.AnnotationManager;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.chat.impl.ChatClientImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Manages the single live meet session: joining, media toggles, recording, screen share and
 * presenter control. It also listens to app foreground changes and to the proximity sensor, which
 * drives the wake lock.
 */
public class LiveMeetManager implements Foreground.ForegroundCallback, SensorEventListener {


    /**
     * Volatile so every thread sees the same instance once it is published. joinMeetWithAccount2
     * reads it directly instead of through an accessor.
     */
    private static volatile LiveMeetManager instance = null;
    private static ActionListener<Meet> meetActionListener;
    private static final List<String> meetIds = new ArrayList<>();
    Application application;
    MeetSessionProvider sessionProvider;
    Foreground foreground;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private volatile boolean active = true;
    private AnnotationManager callSession;
    private AudioProvider audioProvider;
    private FilePresenter filePresenter;
    private Object lock = new Object();
    private boolean videoJoined;
    private boolean exiting = false;
    private boolean closing = false;
    private boolean isVoipConnecting;
    private com.belrazo.binder.config.MeetSettings.MediaFlags callState;
    private boolean eventSuppressed;
    private boolean savedVideoEnabled;
    private long lastActivityTime = 0;
    private VoipCheck overlay;


    /**
     * Kept for older callers. It joins anonymously with no email and no token.
     */
    @Deprecated
    public void joinMeetAsGuest(final String meetId, String userName, final JoinCallback joinCallback) {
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
        logMeetFormatted("LiveMeetManager", "joinSessionAsAnonymousForApp(), meetId={}, userName={}, email={}", new Object[]{meetId, userName, email});
        // Only one meet may run at a time. A second join is refused through the callback, and
        // nothing is fetched. With a null joinCallback the refusal is silent.
        if (isMeetInProgress()) {
            if (joinCallback != null) {
                joinCallback.onError3(258, "Another meet is in progress");
            }

        } else {
            // All join arguments are handed to FetchOwnerCapCallback. This method does nothing
            // more after issuing the request.
            MeetInteractor.getInstance().fetchOwnerCapability(meetId, false, new FetchOwnerCapCallback(this, meetId, userName, email, token, joinCallback));
        }
    }

    public void retrieveMeetBinder2(final String meetId, final String userName, final boolean speakOn, final JoinCallback joinCallback, final VoipCallback cb) {
        this.retrieveMeetBinder3(meetId, false, true, new Callback<UserBinder>() {
            public void onCompleted(UserBinder binder) {
                // Stays false when the binder or its host is missing, so the session is then
                // prepared as if the user were outside the host's org.
                boolean inSameOrg = false;
                if (binder != null && binder.getHost() != null) {
                    inSameOrg = TextUtils.equals(BelrazoCore.getInstance().getUserManager().getCurrentUser().getOrgId(), binder.getHost().getOrgId());
                }

                Log.i("LiveMeetManager", "retrieveMeetBinder: inSameOrg={}", new Object[]{inSameOrg});
                LiveMeetManager.this.prepareSession(meetId, userName, speakOn, joinCallback, inSameOrg, cb);
            }

            public void onError(int errorCode, String message) {
                Log.e("LiveMeetManager", "retrieveMeetBinder: errorCode={}, message={}", new Object[]{errorCode, message});
                // Failing to fetch the binder does not block the join. The session is still
                // prepared, with inSameOrg false.
                LiveMeetManager.this.prepareSession(meetId, userName, speakOn, joinCallback, false, cb);
            }
        });
    }

    public void joinMeetWithSpeaker(String meetId, boolean speakOn, JoinCallback joinCallback, VoipCallback cb) {
        this.retrieveMeetBinder2(meetId, (String) null, speakOn, joinCallback, cb);
    }

    public void joinMeetWithDetails(String meetId, String userName, JoinCallback joinCallback, VoipCallback cb) {
        this.retrieveMeetBinder2(meetId, userName, true, joinCallback, cb);
    }

    public void joinMeet(String meetId, JoinCallback joinCallback, VoipCallback cb) {
        this.retrieveMeetBinder2(meetId, (String) null, true, joinCallback, cb);
    }

    /**
     * Join the meet session with the use account.
     *
     * @param meetId       The meet ID you want to join.
     * @param joinCallback The callback which will be called when joined the session successfully or failed.
     */
    public void joinMeetWithAccount2(String meetId, final String sessionKey, boolean speakOn, final JoinCallback joinCallback, VoipCallback cb) {
        final String finalMeetId = meetId;
        logMeetFormatted("LiveMeetManager", "joinMeetWithAccount(), meetId={}, speakOn={}", new Object[]{meetId, speakOn});
        // When the requested meet is the one already running, the UI goes to full screen and
        // checkMeetPreconditions is skipped. Execution still continues to the join below.
        if (LiveMeetManager.instance.getMeetId().equals(meetId)) {
            FloatingViewManager.getInstance().switchToFullScreen();
        } else {
            MeetError error = this.checkMeetPreconditions(null);
            if (error != null) {
                if (joinCallback != null) {
                    joinCallback.onError3(error.getCode(), error.getMessage());
                }
                return;
            }
        }

        // Final copies so the anonymous completion callback can capture them.
        final boolean finalSpeakOn = speakOn;
        final VoipCallback cb_1 = cb;
        MeetSession.JoinInfo joinInfo = new MeetSession.JoinInfo();
        joinInfo.meetId = meetId;
        joinInfo.token = sessionKey;

        // An exception thrown while starting the join is only printed. joinCallback is not
        // notified in that case.
        try {
            Log.i("LiveMeetManager", "joinMeetWithAccount begin!");
            MeetSdkManager.getInstance().joinSessionWithAccount(this.application, "https://www.meet-portal.example", SdkFactory.getSdkConfig(), joinInfo, this.sessionListener, new CompletionCallback<MeetSessionProvider>() {
                public void onCompleted(MeetSessionProvider session) {
                    Log.i("LiveMeetManager", "joinMeetWithAccount successfully!");
                    LiveMeetManager.logMeetEvent("LiveMeetManager", "joinMeetWithAccount() onCompleted");
                    // Foreground callbacks are registered only after a successful join.
                    LiveMeetManager.this.foreground.addListener(LiveMeetManager.this);
                    // Must be assigned before the participant scan below, which reads this field
                    // rather than the local parameter.
                    LiveMeetManager.this.sessionProvider = session;
                    session.setPresenterHostListener(LiveMeetManager.this.presenterHostListener);
                    session.setMeetExpiryListener(LiveMeetManager.this.meetExpiryListener);
                    LiveMeetManager.this.setProximityEnabled(true);
                    if (joinCallback != null) {
                        joinCallback.onStatusChanged(session.getSessionKey());
                    }
                    // Holds the VoIP step for this join. It runs immediately unless the meet is a
                    // personal room with no host yet. In that case it stays pending until
                    // clearPendingJoin runs it.
                    LiveMeetManager.this.overlay = LiveMeetManager.this.new VoipCheck(session, joinCallback, finalSpeakOn, cb_1);
                    MeetNotificationManager.getInstance().cancelNotification(finalMeetId);
                    // True as soon as one participant reports isConversation(). An empty or null
                    // participant list leaves it false.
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
                    // A null BinderInfo is not treated as a personal room, so VoIP starts right
                    // away.
                    if (mInfo != null && mInfo.isPersonalRoom() && !hasHost) {
                        Log.i("LiveMeetManager", "joinMeetWithAccount: completed, it is personal room.");
                        if (joinCallback != null) {
                            joinCallback.onHostStatus(LiveMeetManager.HostStatus.WAITING);
                        }


                    } else {
                        LiveMeetManager.this.overlay.checkVoip();
                        LiveMeetManager.this.overlay = null;
                    }
                }

                public void onFailed(MeetError error) {
                    Log.e("LiveMeetManager", "JoinSessionWithAccountForApp failed and error code is " + error.getCode() + ", error message is " + error.getMessage());
                    LiveMeetManager.logMeetFormatted("LiveMeetManager", "joinMeetWithAccount() onFailed, error={}", new Object[]{error});
                    // Audio and video flags are reset on every failure, before deciding how to
                    // report it.
                    LiveMeetManager.this.resetAudioFlag();
                    LiveMeetManager.this.resetVideoFlag();
                    // Session errors are shown as a dialog, and joinCallback is not called for
                    // them.
                    if (MeetErrorUtils.isSessionError(finalMeetId, error.getCode())) {
                        MeetErrorDialogs.showSessionError();
                        return;
                    }

                    if (joinCallback != null) {
                        joinCallback.onError3(error.getCode(), error.getMessage());
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setSelfHidden(boolean set) {
        eventSuppressed = set;
    }


/**
 * onStatusChanged receives the session key after a successful account join. onError3 receives an
 * error code and its message.
 */
public interface JoinCallback {
    void onError3(int i, String str);

    void onHostStatus(HostStatus hostStatus);

    void onStatusChanged(String str);
}


public interface VoipCallback {
    void onFailed2(MeetError meetError);

    void onAlreadyJoined();
}

    /**
     * Turn off my video.
     * If you want to turn off camera, please use this method.
     *
     * @param cb the callback which will be called when turn off my video successfully or failed.
     */
    public void turnOffMyVideo2(CompletionCallback<Void> cb) {
        Log.i("LiveMeetManager", "turnOffMyVideo begin");
        logMeetEvent("LiveMeetManager", "turnOffMyVideo()");
        // videoJoined is cleared in every branch, including when there is no session or no video
        // provider.
        if (this.getSession() == null) {
            Log.e("LiveMeetManager", "turnOffMyVideo, mSessionProvider is null");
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
            // turnOff reports its result only through cb. The flag is cleared and event 1032 is
            // posted with false without waiting for that result.
            this.getVideoProvider().getLocalVideo().turnOff(cb);
            this.videoJoined = false;
            EventBusHelper.MeetingEvent event = new EventBusHelper.MeetingEvent(1032);
            event.extra = false;
            EventBusHelper.post(event);
            Log.i("LiveMeetManager", "turnOffMyVideo successfully!");
        }
    }

    /**
     * Runs the deferred VoIP step at most once, then drops it. Does nothing when no join is
     * pending.
     */
    public void clearPendingJoin(){
        if(overlay != null){
            overlay.checkVoip();
            overlay=null;
        }
    }

    public void turnOnMyVideo2(final VideoDevice.CaptureSource videoCaptureSource, final CompletionCallback<Void> cb) {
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
                // On success, event 1032 is posted with true, mirroring turnOffMyVideo2.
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
                        LiveMeetManager.this.videoJoined = false;
                        if (cb != null) {
                            cb.onFailed(error);
                        }

                    }
                });
                // Set right after the request is issued, before it completes. onFailed sets it
                // back to false, so it is true while the request is pending or after it succeeded.
                this.videoJoined = true;
            }

        }
    }

    public void acquireWakeLock2() {
        // The isHeld check keeps repeated near readings from stacking extra acquisitions.
        if (this.wakeLock != null && !this.wakeLock.isHeld()) {
            this.wakeLock.acquire();
        }
    }

    public void releaseWakeLock() {
        if (this.wakeLock != null) {
            // With reference counting off, this single release drops the lock however many times
            // it was acquired.
            this.wakeLock.setReferenceCounted(false);
            this.wakeLock.release();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        // 8 is the proximity sensor; hold the wake lock while something is close to it
        if (event.sensor.getType() == 8) {
            // A reading of exactly 0 counts as near. Any other distance releases the lock.
            if (values[0] == 0.0) {
                acquireWakeLock2();
            } else {
                releaseWakeLock();
            }
        }
    }

    public void setProximityEnabled(boolean enabled) {
        Log.i("LiveMeetManager", "setProximityEnabled: enabled={}", Boolean.valueOf(enabled));
        this.active = enabled;
    }

    public SessionProvider.RecordingState getRecordingState() {
        if (this.getSession() == null) {
            Log.w("LiveMeetManager", "Get recording status failed for session provider is null!");
            // With no session this reports None rather than failing.
            return SessionProvider.RecordingState.None;
        } else {
            return this.getSession().getRecordingState();
        }
    }

    public void setRecordingStatus2(MeetSession.RecordingStatus status) {
        Log.i("LiveMeetManager", "setRecordingStatus(), newStatus=" + status);
        if (this.getSession() == null) {
            Log.w("LiveMeetManager", "setRecordingStatus(), session provider cannot be null!");
        } else {
            // The recording requests pass null callbacks, so their outcome is not reported.
            // Statuses other than these four are ignored.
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

    public MeetSession.RecordingStatus getRecordingStatus() {
        // With no session this reports STOPPED.
        return this.getSession() == null ? MeetSession.RecordingStatus.STOPPED : this.getSession().getRecordingStatus();
    }

    public void joinPbxCall(Call call, final ApiCallback<CallSession> callback) {
        Log.i("LiveMeetManager", "joinPBXCall, call={}", new Object[]{call});
        // A null call is ignored, and callback is never invoked for it.
        if (call != null) {
            ChatClientImpl.getInstance().joinCall(call, callback);
        }

    }

    public void updateMediaState(boolean isVideo, boolean isAudio) {
        com.belrazo.binder.config.MeetSettings.MediaFlags meetFlags = new com.belrazo.binder.config.MeetSettings.MediaFlags();
        meetFlags.videoOn = isVideo;
        // Attendees get audio off whenever the config disallows attendee audio, whatever isAudio
        // says. Video is passed through unchanged.
        if (getInstance().isAttendee() && !BinderConfig.isAttendeeAudioAllowed()) {
            meetFlags.audioOn = false;
        } else {
            meetFlags.audioOn = isAudio;
        }

        setMeetFlags2(meetFlags);
    }

    public CoBrowseTab getMyRoster() {
        // Reads sessionProvider under lock.
        synchronized (lock) {
            if (this.sessionProvider == null) {
                Log.e("LiveMeetManager", "getMyRoster failed for session provider is null!");
                return null;
            } else {
                return (CoBrowseTab) this.sessionProvider.getMyRoster();
            }
        }
    }

    public CoBrowseTab getPresenter() {

        if (this.getSession() == null) {
            return null;
        } else {
            return this.getSession().getPresenter();
        }
    }

    public void setLastActivityTime(long lastActivityTime) {
        this.lastActivityTime = lastActivityTime;
    }

    public Bitmap getMonitorBitmap() {
        if (this.getSession() == null) {
            Log.w("LiveMeetManager", "getMonitorBitmap failed for session provider is null!");
            return null;
        } else {
            return this.getSession().getMonitorBitmap();
        }
    }

    public Page getSharingPage() {
        if (this.getSession() == null) {
            Log.w("LiveMeetManager", "getSharingPage failed for session provider is null!");
            return null;
        } else {
            return this.getSession().getSharingPage();
        }
    }

    public boolean isCallActive() {
        // Checked in order: an active PSTN call counts as active. Otherwise the stored flags
        // decide, using their video flag. With no stored flags, the configured video default
        // decides.
        if (PSTNManager.getInstance().getCurrentCall() != null) {
            return true;
        } else if (this.callState != null) {
            return this.callState.videoOn;
        } else {
            return BinderConfig.isVideoOnByDefault();
        }
    }

    public void setMicrophoneEnabled(boolean enable) {
        if (this.getSession() != null) {
            this.getSession().setMicrophoneEnabled(enable);
        }

    }

    public void setCameraEnabled(boolean enable) {
        if (this.getSession() != null) {
            this.getSession().setCameraEnabled(enable);
        }

    }

    public void joinScheduledMeet2(UserBinder meet, JoinCallback cb) {
        // A null meet is only logged. A started meet with the same session key as the current one
        // just goes to full screen. Anything else rejoins through joinMeet with no VoipCallback.
        if (meet == null) {
            Log.w("LiveMeetManager", "joinScheduledMeet(), <meet> cannot be null!");
        } else if (meet.isMeetStarted() && Objects.equals(meet.getMeetSessionKey(), this.getMeetId())) {
            Log.i("LiveMeetManager", "joinScheduledMeet(), the meet has already started, swith to fullscreen.");
            FloatingViewManager.getInstance().switchToFullScreen();
        } else {
            this.joinMeet(meet.getMeetSessionKey(), cb, (VoipCallback)null);
        }

    }

    public void joinScreenShare2(final CompletionCallback<Void> cb) {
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
                this.getSession().joinScreenShare(new ScreenShare.Listener() {
                    @Override
                    public void onStopped(ScreenShare screenShare) {
                        Log.i("LiveMeetManager", "join screen share=>screen share stopped!");
                        LiveMeetManager.this.onScreenshareStopped((MeetError)null);
                    }

                    @Override
                    public void onDisconnected(ScreenShare screenShare, MeetError error) {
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

                        // cb is told of success before the share is recorded as started.
                        LiveMeetManager.this.onScreenshareStarted(screenShare);
                        // If closing became true while the join was in flight, the new share is
                        // quit immediately, so it does not outlive the close.
                        if (LiveMeetManager.this.closing) {
                            Log.i("LiveMeetManager", "Screen share was blocked while joining; exiting to avoid race condition.");
                            LiveMeetManager.this.quitScreenShare2((CompletionCallback)null);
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
                // The controller listener is added right after the request is issued, without
                // waiting for it to complete.
                if (this.getSession().getScreenShareController() != null) {
                    this.getSession().getScreenShareController().addListener(this.screenShareListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void unmutePeers2(List<Participant> chats, final CompletionCallback<Void> cb) {
        logMeetEvent("LiveMeetManager", "unmutePeers()");
        if (this.getSession() == null) {
            Log.w("LiveMeetManager", "unmutePeers failed for session provider is null!");
            if (cb != null) {
                // This failure uses code 259, while the other missing-session paths in this class
                // use 274.
                cb.onFailed(MeetErrors.create(259));
            }

        } else {
            this.getSession().unmutePeers(chats, cb);
        }

    }

    public void setPresenterTo2(CoBrowseTab presenter) {
        logMeetFormatted("LiveMeetManager", "setPresenterTo(), roster={}", new Object[]{presenter});
        if (this.getSession() == null) {
            Log.w("LiveMeetManager", "setPresenterTo failed for session provider is null!");
        } else {
            Log.i("LiveMeetManager", "set presenter to " + presenter);
            this.getSession().setPresenter(presenter);
        }

    }

    public void stopPresenter(Callback<Void> cb) {
        if (this.getSession() != null) {
            this.getSession().stopPresenter(cb);
        }

    }

    public void stopRecording(final Callback<Void> cb) {
        RecordingInteractor recordingDataUploader = this.getSession().getRecordingInteractor();
        if (recordingDataUploader != null) {
            recordingDataUploader.stopRecording(cb);
        }

    }

    public void stopMeetService2() {
        Log.i("LiveMeetManager", "stopMeetService()");
        Intent intent = new Intent(AppContext.getContext(), MeetService.class);
        // Sent through startService with an action, so the running service receives the END_MEET
        // intent in onStartCommand instead of simply being stopped.
        intent.setAction("belrazo.intent.action.END_MEET");
        AppContext.getContext().startService(intent);
    }

    public void stopScreenShareService2() {
        Log.d("LiveMeetManager", "stopScreenShareService()");
        // Below API 29 this method does nothing.
        if (Build.VERSION.SDK_INT >= 29) {
            Intent intent = new Intent(AppContext.getContext(), ScreenShareService.class);
            AppContext.getContext().stopService(intent);
        }
    }

    @Subscribe
    public void onSubscribeEvent(SubscribeEvent event) {

        // Only event type 167 resets the session. Other types are ignored.
        if (event.getType() == 167) {
            this.resetSession();
        }
    }

    public String getMeetUrl() {
        if (this.getSession() == null) {
            Log.e("LiveMeetManager", "getMeetUrl failed for session provider is null!");
            return null;
        } else {
            // Joins base and key with one slash: base B and key K give "B/K". A base that already
            // ends in "/" yields a double slash.
            return String.format("%s/%s", AppContext.getServerConfig().getWebBaseUrl(), this.getSession().getSessionKey());
        }
    }

    /**
     * Null until a screen share is joined. joinScreenShare2 uses this to decide whether a share
     * already exists.
     */
    public AnnotationManager getScreenShare() {
        return this.callSession;
    }

    public static enum HostStatus {
        WAITING,
        HOST_NOT_AVAILABLE,
        HOST_JOINED
    }
}

package com.belrazo.binder.ui.meet;

import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.PowerManager;
import android.text.TextUtils;

import com.belrazo.binder.call.CallHelper;
import com.belrazo.binder.common.video.VideoPicker;
import com.belrazo.binder.model.entity.AccountEntity;
import com.belrazo.binder.model.entity.Agent;
import com.belrazo.binder.model.entity.AgentFolder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Meeting;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.model.entity.Tag;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.AccountListInteractor;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.MeetInteractor;
import com.belrazo.binder.sdk.SdkManager;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.common.Preferences;
import com.belrazo.binder.ui.meet.floating.FloatViewManager;
import com.belrazo.binder.ui.meet.video.main.VideoWindow;
import com.belrazo.binder.ui.meet.video.thumbs.MXVideoThumbsContainerView;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.VideoUtils;
import com.belrazo.core.audio.AudioDeviceManager;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonData;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.meetsdk.AudioProvider;
import com.belrazo.meetsdk.CompletionCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SharingFeature;
import com.belrazo.meetsdk.VideoCapture;
import com.belrazo.meetsdk.VoipCall;
import com.belrazo.meetsdk.error.MeetErrors;
import com.belrazo.meetsdk.fileshare.FileShareProvider;
import com.belrazo.meetsdk.session.SessionProvider;
import com.belrazo.meetsdk.video.VideoProvider;
import com.belrazo.meetsdk.voip.VoipCallImpl;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * This class pauses and restores video when the app moves between background and foreground. It
 * also passes itself to the audio device manager as the proximity listener when audio joins.
 */
public class LiveMeetManager implements Foreground.ForegroundCallback, SensorEventListener {
    private static final String TAG = "LiveMeetManager";

    /**
     * These two keys are written by saveAndLeaveVoip and consumed by restoreVoip.
     */
    public static final java.lang.String KEY_SAVED_MUTE_STATUS = "KEY_MEET_SAVED_MUTE_STATUS";
    public static final java.lang.String KEY_SAVED_SESSION_ID = "KEY_MEET_SAVED_SESSION_ID";

    private PowerManager.WakeLock wakeLock;
    private PowerManager powerManager;

    private static final List<java.lang.String> floatViewClassNames = new ArrayList<>();

    private static volatile LiveMeetManager instance;
    private static ActionListener<Meet> meetListener;
    private VideoCapture.Source sharingProvider;
    private CallHelper.CallState callState;
    private VideoWindow videoView;
    SessionProvider sessionProvider;
    private AudioProvider audioProvider;
    private FileShareProvider filePresenter;
    private VideoProvider videoProvider;
    private VoipCallImpl voipCall;
    private AudioDeviceManager audioDevice;
    private boolean isProximityOn;
    private boolean isVoipConnecting;
    private boolean videoJoined;
    private boolean audioRouted;
    private volatile boolean running = true;
    private VideoStatus videoStatus = VideoStatus.VideoStatusUnspecified;
    /**
     * The string "audio" is the value of Context.AUDIO_SERVICE.
     */
    private AudioManager audioManager = (AudioManager) AppContext.getContext().getSystemService("audio");
    /**
     * This holds the latest state for each participant id, as reported by the voip listener.
     */
    private HashMap<String, VoipCall.ParticipantState> participantCache = new HashMap<>();
    private Object lock = new Object();
    private boolean meetActive = false;
    private boolean closing = false;
    /**
     * The thumbnail mode starts collapsed until a background transition records the view's actual
     * mode.
     */
    private MXVideoThumbsContainerView.ViewMode thumbsMode = MXVideoThumbsContainerView.ViewMode.COLLAPSED_MODE;
    Foreground foreground;

    private List<Tag> participants;

    /**
     * Every share entry point follows the same pattern. With no session it fails with code 274. If
     * file sharing has not been joined, it joins first and shares on success. A join failure goes
     * to the caller's callback unchanged.
     */
    public void startShareAgentFiles(final Agent agent, final AgentFolder folder, final CompletionCallback<Void> callback) {
        Log.d(TAG, "startShareAgentFiles");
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
                    Log.i(TAG, "Start share agent files, join file share successfully!");
                    shareAgentFiles(agent, folder, callback);
                }

                @Override
                public void onFailed(MeetError meetError) {
                    if (callback != null) {
                        callback.onFailed(meetError);
                    }
                    Log.e(TAG, "start share agent files failded, join file share failed and error code is " + meetError.getErrorCode() + ", error message is " + meetError.getErrorMessage());
                }
            });
        } else {
            shareAgentFiles(agent, folder, callback);
        }
    }


    public FileShareProvider getFileShareProvider() {
        return filePresenter;
    }

    public boolean isMeetActive() {
        return this.meetActive;
    }

    /**
     * Both saved keys are read and then removed before any check, so a saved state is used at most
     * once and is discarded even when there is no session or it belongs to another session. An
     * empty session id means nothing was saved.
     */
    public void restoreVoip() {
        boolean isSavedMuted = Preferences.getBoolean(KEY_SAVED_MUTE_STATUS, false);
        String sessionId = Preferences.getString(KEY_SAVED_SESSION_ID, "");

        Preferences.remove(KEY_SAVED_MUTE_STATUS);
        Preferences.remove(KEY_SAVED_SESSION_ID);

        if (getSession() != null) {
            Log.i(TAG, "restoreVoip: sessionId={}", sessionId);
            // Audio is rejoined only if the saved session is the current one and the local user
            // has no audio yet. This keeps a stale save from pulling the user into audio in a
            // later meeting.
            if (sessionId != null && !TextUtils.isEmpty(sessionId) && sessionId.equals(getSession().getSessionId())) {
                Participant myself = getSession().getMyself();
                if (myself != null) {
                    Log.i(TAG, "restoreVoip: myself={}", myself);
                    if (myself.getAudioStatus() == Participant.AudioStatus.None) {
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                        // The saved mute state is restored, but the speaker is always turned on
                        // here, whatever routing was in use before saveAndLeaveVoip.
                        joinAudioWithVoip(isSavedMuted, true, null);
                    }
                }
            }
        }
    }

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
                    Log.e(TAG, "start share binder files failded, join file share failed and error code is " + meetError.getErrorCode() + ", error message is " + meetError.getErrorMessage());
                }
            });
        } else {
            shareBinderFiles(binderId, files, callback);
        }
    }

    public Roster getHostRoster() {
        // The read is done under the same lock that guards the session provider, and returns null
        // when there is no provider.
        synchronized (lock) {
            if (sessionProvider == null) {
                Log.e(TAG, "getHostRoster failed for session provider is null!");
                return null;
            }
            return (Roster) sessionProvider.getHostRoster();
        }
    }

    public boolean isScreenSharingStarted() {
        SessionProvider session = getSession();
        if (session == null) {
            return false;
        }
        // When video is enabled but no screen-share provider exists, this reports false even if
        // the session marks the feature active.
        if (isVideoEnabled() && getScreenShare() == null) {
            Log.d(TAG, "isScreenSharingStarted, false as ScreenShareProvider does not exist");
            return false;
        }
        return session.isFeatureActive(SharingFeature.Type.ScreenShare);
    }

    public void retrieveMeetBinder(String uniqueId, String meetId, Callback<Meeting> callback) {
        List<AccountEntity> accounts = new AccountListInteractor().listAccounts();
        AccountEntity targetAccount = null;
        // check if the account exists, if not report a 404 error
        for (AccountEntity account : accounts) {
            if (TextUtils.equals(uniqueId, account.getUserId())) {
                targetAccount = account;
                break;
            }
        }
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
        // Empty account ids and meet ids are left out of the request rather than sent as empty
        // values.
        if (!TextUtils.isEmpty(targetAccount.getAccountId()))
            request.addDataItem("account_id", targetAccount.getAccountId());
        if (!TextUtils.isEmpty(meetId))
            request.addDataItem("meet_key", meetId);

        SdkClient sdkClient = SdkManager.getSdk();
        if (sdkClient != null) {
            sdkClient.sendRequest(request, (response, obj) -> {
                if (response.isSuccess()) {
                    Meeting o = null;
                    JsonData respContent = response.getContent();
                    // A successful response with no content completes with null, so callers must
                    // handle a null Meeting.
                    if (respContent != null) {
                        o = new Meeting(respContent.getString("board_id"));
                        String status = respContent.getString("meet_status");
                        int rsvpStatus = respContent.getInt("rsvp_status");
                        Log.d(TAG, "retrieveMeetBinder: status={}", status);
                        // Only the exact status string MEET_ENDED marks the meeting ended. Any
                        // other status leaves it not ended.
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
                    shareExistedFiles(callback);
                }

                @Override
                public void onFailed(MeetError meetError) {
                    if (callback != null) {
                        callback.onFailed(meetError);
                    }
                    Log.e(TAG, "start share existed files failed, join file share failed and error code is " + meetError.getErrorCode() + ", error message is " + meetError.getErrorMessage());
                }
            });
        } else {
            shareExistedFiles(callback);
        }
    }

    /**
     * The meet counts as busy if any one of audio, screen sharing or co-browsing is active.
     */
    public boolean isMeetBusy() {
        return isAudioEnabled() || isScreenSharingStarted() || isCoBrowsing();
    }

    public void loadUserBinder(String meetId, boolean withVideo, Callback<UserBinder> callback) {
        loadUserBinderInternal(meetId, withVideo, false, callback);
    }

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
                    shareGeoLocation(name, address, latitude, longitude, locationId, extInfo, callback);
                }

                @Override
                public void onFailed(MeetError meetError) {
                    if (callback != null) {
                        callback.onFailed(meetError);
                    }
                    Log.e(TAG, "start share geo location failded, join file share failed and error code is " + meetError.getErrorCode() + ", error message is " + meetError.getErrorMessage());
                }
            });
        } else {
            shareGeoLocation(name, address, latitude, longitude, locationId, extInfo, callback);
        }
    }

    public boolean hasVideoProvider() {
        return videoProvider != null;
    }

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
                    Log.e(TAG, "start share url files failded, join file share failed and error code is " + meetError.getErrorCode() + ", error message is " + meetError.getErrorMessage());
                }
            });
        } else {
            shareUrlFile(url, title, callback);
        }
    }

    public boolean isVideoJoining() {
        return videoStatus == VideoStatus.VideoStatusJoining;
    }

    /**
     * This pairs with restoreVoip. State is saved only when the local user currently has audio.
     * The saved mute flag is true only for Mute, so any other connected status restores as
     * unmuted.
     */
    public void saveAndLeaveVoip() {
        if (getSession() == null || getSession().getSessionId() == null) {
            return;
        }
        Participant myself = getSession().getMyself();
        if (myself != null) {
            Log.i(TAG, "saveAndLeaveVoip: myself={}", myself);
            if (myself.getAudioStatus() != Participant.AudioStatus.None) {
                Preferences.putBoolean(KEY_SAVED_MUTE_STATUS, (myself.getAudioStatus() == Participant.AudioStatus.Mute));
                Preferences.putString(KEY_SAVED_SESSION_ID, getSession().getSessionId());
                leaveAudio(null);
            }
        }
    }

    public void startShareVideoFile(final VideoPicker.VideoInfo fileInfo, final CompletionCallback<Void> callback) {
        // The video path is validated before the session check, so an invalid file fails with 772
        // even without a session. fileInfo must not be null.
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
                    Log.e(TAG, "start share video file failded, join file share failed and error code is " + meetError.getErrorCode() + ", error message is " + meetError.getErrorMessage());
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
        Log.d(TAG, "onBecameBackground: ");
        logMeetEvent(TAG, "onBecameBackground()");

        // The thumbnail layout is captured before quitVideo tears the video down, so
        // onBecameForeground can put the same view mode back.
        if (videoView != null) {
            thumbsMode = videoView.getViewMode();
        }

        if (this.hasVideoProvider()) {
            // The sharing source and the screen-sharing flag are recorded before leaving video.
            // onBecameForeground uses them to turn the local video back on with that source.
            if (isSharing()) {
                setSharingProvider(getMeetLayout());
                setScreenSharing(true);
            }

            quitVideo();
        }

        // show the float view while the meet goes on in the background
        if (isMeetInProgress() && !allOthersLeft()) {
            Log.d(TAG, "onBecameBackground showFloatView=");
            FloatViewManager.getInstance().show();
        }
    }

    public AudioDeviceManager getProximityController() {
        return audioDevice;
    }

    /**
     * This reports the closing flag, not the video status.
     */
    public boolean isVideoHiddenState() {
        return closing;
    }

    public void startShareVideoLink(final String url, final String name, final CompletionCallback<Void> callback) {
        Log.d(TAG, "startShareVideoFile");
        // The URL is validated before the session check, so a bad link fails with 772 whether or
        // not a session exists.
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
                    shareVideoFileByPath(url, name, callback);
                }

                @Override
                public void onFailed(MeetError meetError) {
                    if (callback != null) {
                        callback.onFailed(meetError);
                    }
                    Log.e(TAG, "start share video file failded, join file share failed and error code is " + meetError.getErrorCode() + ", error message is " + meetError.getErrorMessage());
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
        Log.d(TAG, "onBecameForeground: ");
        logMeetEvent(TAG, "onBecameForeground()");

        // Video is rejoined only if it was active or screen sharing was recorded, and no video
        // provider exists yet. This prevents a second join when the provider survived the
        // background period.
        if ((isVideoActive() || isScreenSharing()) && !hasVideoProvider()) {
            joinVideo(new CompletionCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    // The recorded sharing source is reapplied once and the flag is then cleared,
                    // so a later foreground event does not turn it on again.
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
                        setScreenSharing(false);
                    }
                    if (videoView != null) {
                        videoView.setViewMode(thumbsMode);
                    }
                }

                @Override
                public void onFailed(MeetError meetError) {
                    Log.e(TAG, "joinVideo() after switching back from background, errorCode={}, errorMessage={}", meetError.getErrorCode(), meetError.getErrorMessage());
                }
            });
        }

        if (isMeetInProgress()) {
            // The float view is dismissed only when audio was routed. Otherwise it stays visible
            // after returning to the foreground.
            if (audioRouted) {
                FloatViewManager.getInstance().dismiss();
            }
        }
    }

    public String getSessionId() {
        // An empty string, never null, is returned when there is no session or interactor, so
        // callers compare against empty.
        if (getSession() == null)
            return "";

        MeetInteractor meetInteractor = getSession().getMeetInteractor();
        return (meetInteractor != null) ? meetInteractor.getSessionId() : "";
    }

    public void joinAudioWithVoip(final boolean isMuted, final boolean isSpeakerOn, final VoipCallback callback) {
        logMeetFormatted(TAG, "joinAudioWithVoip(), isMuted={}, speakOn={}", isMuted, isSpeakerOn);
        if (getSession() == null) {
            Log.e(TAG, "Not in session, joinAudio failed!");
            if (callback != null) {
                callback.onFailed(MeetErrors.create(1));
            }
            return;
        }
        // An existing audio provider is reported through onJoined rather than as a failure, so
        // callers treat a repeated join as success.
        if (getAudioProvider() != null) {
            Log.e(TAG, "Already joined voip, join voip failed!");
            if (callback != null) {
                callback.onJoined();
            }
            return;
        }
        Log.i(TAG, "joinAudio");
        try {
            getSession().joinVoip(isMuted, new VoipCall.Listener() {
                @Override
                public void onParticipantsUpdated(VoipCall call, List<VoipCall.ParticipantState> list) {
                    // Entries are keyed by participant id, so a later update for the same
                    // participant replaces the earlier state. The event is posted only when the
                    // list is not empty.
                    if (list == null)
                        return;
                    for (VoipCall.ParticipantState participant : list) {
                        participantCache.put(participant.participant.getParticipantId(), participant);
                    }
                    if (!list.isEmpty()) {
                        EventBusHelper.ValueEvent event = new EventBusHelper.ValueEvent(1797);
                        event.setData(list);
                        EventBusHelper.post(event);
                    }
                }

                @Override
                public void onAudioJoined(VoipCall call) {
                    EventBusHelper.post(new EventBusHelper.ValueEvent(1794));
                }

                @Override
                public void onSpeakersChanged(VoipCall call, List<Participant> list) {
                    // The speakers event is always posted. Only the spoken announcement is skipped
                    // while in a call.
                    EventBusHelper.ValueEvent event = new EventBusHelper.ValueEvent(1802);
                    event.setData(list);
                    EventBusHelper.post(event);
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
                    // The call reference is cleared before the event is posted, so listeners
                    // reacting to the left event no longer see the old call.
                    voipCall = null;

                    EventBusHelper.ValueEvent ev = new EventBusHelper.ValueEvent(1795);
                    ev.value = error;
                    EventBusHelper.post(ev);
                }
            }, new CompletionCallback<VoipCall>() {
                @Override
                public void onCompleted(VoipCall call) {
                    logMeetEvent(TAG, "joinAudioWithVoip() onCompleted");
                    // The audio flag is reset on both success and failure, so a finished attempt
                    // never leaves the joining state set.
                    resetAudioFlag();

                    voipCall = (VoipCallImpl) call;
                    EventBusHelper.post(new EventBusHelper.ValueEvent(1794));

                    MeetSessionControllerImpl meetSession = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(getMeetId(), "MeetSessionController");
                    // Any previous audio device manager is released before a new one replaces it,
                    // so only one is ever held.
                    if (audioDevice != null) {
                        audioDevice.release();
                    }
                    audioDevice = new AudioDeviceManager(AppContext.getContext(), true, UiUtils.isTablet(AppContext.getContext()));
                    // Proximity monitoring is on by default. It is off only when a session
                    // controller exists and its config disables it.
                    if (meetSession == null || meetSession.getMeetSessionConfig().isProximityMonitoringEnabled()) {
                        audioDevice.setProximityListener(LiveMeetManager.this);
                    }
                    audioDevice.setScoStateListener(new AudioDeviceManager.ScoStateListener() {
                        @Override
                        public void onScoStateChanged(int state) {
                            logMeetMessage("SCO Audio state updated: " + state);
                        }
                    });
                    audioDevice.setSpeakerOn(isSpeakerOn);
                    // When the speaker is off, routing is also disabled, so the audio stays on the
                    // earpiece path.
                    if (!isSpeakerOn) {
                        audioDevice.setRoutingEnabled(false);
                    }

                    if (callback != null) {
                        callback.onJoined();
                    }
                }

                @Override
                public void onFailed(MeetError meetError) {
                    Log.e(TAG, "joinAudioWithVoip failed and error=" + meetError);
                    logMeetFormatted(TAG, "joinAudioWithVoip() onFailed, error={}", meetError);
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
     * onJoined is also delivered when audio was already joined, not only after a new join.
     */
    public interface VoipCallback {
        void onFailed(MeetError error);

        void onJoined();
    }

    public enum HostStatus {
        WAITING,
        HOST_NOT_AVAILABLE,
        HOST_JOINED
    }

    /**
     * Only VideoStatusJoining is checked here, by isVideoJoining.
     */
    private enum VideoStatus {
        VideoStatusUnspecified,
        VideoStatusJoining,
        VideoStatusJoined,
        VideoStatusLeaving,
        VideoStatusLeft
    }
}

package com.belrazo.binder.ui.meet;

import android.app.Application;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.PowerManager;
import android.widget.Toast;

import com.belrazo.binder.common.config.AppCfg;
import com.belrazo.binder.core.AnnotationStore;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.model.entity.Tag;
import com.belrazo.binder.model.interactor.BinderContentInteractor;
import com.belrazo.binder.model.interactor.ImageUploaderImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.meet.video.main.MainVideoView;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.meetsdk.CoBrowseSession;
import com.belrazo.meetsdk.CompletionCallback;
import com.belrazo.meetsdk.MeetComponent;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.annotation.AnnotationManager;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Manages the live meet: its session, audio and video state, file sharing and invitations.
public class LiveMeetManager implements Foreground.ForegroundCallback, SensorEventListener {
    private static volatile LiveMeetManager instance;
    private static ActionListener<Meet> meetListener;

    private boolean eventSuppressed;

    private volatile boolean active = true;

    private boolean videoJoined;
    private boolean audioRouted;


    private AudioManager audioManager = (AudioManager) AppContext.getContext().getSystemService(Context.AUDIO_SERVICE);

    private boolean isVoipConnecting;

    private com.belrazo.binder.core.CallSettings.State callState;
    private List<Tag> participants;
    private com.belrazo.binder.ui.call.CallManager callManager;
    /**
     * True only between suspendMediaState() and resumeMediaState(); it decides whether the saved
     * values are restored.
     */
    private boolean mediaStateSaved;
    private boolean isProximityOn;
    private boolean savedVideoEnabled;
    private static final List<String> floatViewClassNames = new ArrayList<>();
    private VoipCheck voipCheck;

    private boolean audioMuted;


    Application application;
    private com.belrazo.binder.model.interactor.MeetInteractor.InviteHandler inviteController;
    private Toast toast;

    com.belrazo.meetsdk.session.SessionProvider sessionProvider;
    private com.belrazo.meetsdk.AudioProvider audioProvider;
    private com.belrazo.core.audio.AudioDeviceManager audioDevice;

    private com.belrazo.meetsdk.CameraSettings.Facing cameraFacing;
    private MainVideoView videoView;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private com.belrazo.meetsdk.share.FileShareProvider filePresenter;
    private com.belrazo.meetsdk.video.VideoProvider videoProvider;
    private com.belrazo.meetsdk.markup.AnnotationProvider annotationController;
    private AnnotationManager callSession;
    private CoBrowseSession coBrowse;
    private VideoStatus videoStatus = VideoStatus.VideoStatusUnspecified;
    /**
     * Per-meet cache keyed by string; cleanup() clears it.
     */
    private HashMap<String, com.belrazo.meetsdk.roster.RosterEntry> participantCache = new HashMap<>();
    private boolean exiting = false;
    private boolean attending = false;
    private boolean isMeetActiveFlag = false;
    private Map<String, List<String>> inviteeGroups = new HashMap<>();
    private String lastToastMessage = null;
    private long lastJoinTime = 0L;
    private long lastActivityTime = 0L;
    Foreground foreground;

    /**
     * The status goes to VideoStatusLeft when video disconnects and back to VideoStatusUnspecified
     * in cleanup().
     */
    private enum VideoStatus {
        VideoStatusUnspecified,
        VideoStatusJoining,
        VideoStatusJoined,
        VideoStatusLeaving,
        VideoStatusLeft
    }

    private void leaveMeet3(CompletionCallback<Void> callback) {
        if (!isMeetInProgress()) {
            Log.e("LiveMeetManager", "Leave meet failed, meet not in progress");
            return;
        }
        Log.i("LiveMeetManager", "Leave meet begin");

        logMeetEvent("LiveMeetManager", "leaveMeet()");
        // The id is read before leave(), while the session is still set. cleanup() clears
        // sessionProvider before the event below is posted, so the id must already be held.
        final com.belrazo.meetsdk.session.SessionProvider ssnProvider = getSession();
        final String sessionId = getMeetId();
        ssnProvider.leave(new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                // Teardown runs before event 257 is posted, so listeners that react to it see the
                // reset state.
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

            // A failed leave is treated like a successful one: the same cleanup runs, the same
            // event is posted, and the caller's callback gets onCompleted rather than onFailed.
            @Override
            public void onFailed(MeetError error) {
                logMeetFormatted("LiveMeetManager", "leaveMeet() onFailed, error={}", error);

                cleanup();
                // notify meet
                EventBusHelper.SingleObjectEvent event = new EventBusHelper.SingleObjectEvent(257);
                // send meet id
                event.value = sessionId;
                EventBusHelper.post(event);

                Log.i("LiveMeetManager", "Leave meet failed and error is " + error);

                if (callback != null) {
                    callback.onCompleted(null);
                }
            }
        });
    }

    private void shareGeoLocation2(String path, String fileName, long width, long height, String thumbnailPath,
                                   Map<String, String> urls, final CompletionCallback<Void> callback) {
        logMeetFormatted("LiveMeetManager", "shareGeoLocation(), path={}, fileName={}, width={}, height={}, thumbnailPath={}",
                path, fileName, width, height, thumbnailPath);
        // The share event is posted only on success, after the caller's callback has run. This
        // ordering is the same in every share method here.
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

    private void shareUrlFile2(String url, String fileName, final CompletionCallback<Void> callback) {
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
     * With audio enabled, this asks to join video unless a video provider exists or a join is
     * already in progress. With audio off and no sharing, it asks to leave, but only if a provider
     * exists. While sharing, it leaves video as it is.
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
     * videoInfo must be non-null, because its fields are read for the log and the share.
     */
    private void shareVideoFileInfo(com.belrazo.binder.common.video.VideoLibrary.VideoItem videoInfo, final CompletionCallback<Void> callback) {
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
     * Resets every per-meet field so the singleton can host the next meet. It runs on both the
     * success and failure paths of leaving. The wake lock is released inside try/finally so the
     * reference is dropped even if release() throws. foreground must be non-null here, because
     * removeCallback(this) is called without a check.
     */
    private void cleanup() {
        Log.i("LiveMeetManager", "cleanup");

        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        lastActivityTime = 0;
        lastJoinTime = 0;
        lastToastMessage = null;

        if (videoView != null) {
            videoView.setOwnerView(null);
            videoView = null;
        }

        callManager = null;
        resetVideoFlag();
        resetAudioFlag();

        stopScreenShareService2();


        // The meet service is stopped only when the enable_meet_service flag is on.
        if (AppCfg.getInstance().getBoolean(R.bool.enable_meet_service))
            stopMeetService2();

        videoJoined = false;

        eventSuppressed = false;

        audioRouted = false;

        callState = null;
        participants = null;

        AnnotationStore.getInstance().clear();

        participantCache.clear();

        videoStatus = VideoStatus.VideoStatusUnspecified;

        attending = false;

        exiting = false;

        audioProvider = null;

        annotationController = null;

        if (audioDevice != null) {
            audioDevice.release();
            audioDevice = null;
        }

        releaseWakeLock();

        videoProvider = null;

        callSession = null;

        filePresenter = null;

        coBrowse = null;

        isVoipConnecting = false;

        // The camera facing returns to Front for the next meet.
        cameraFacing = com.belrazo.meetsdk.CameraSettings.Facing.Front;
        sessionProvider = null;

        foreground.removeCallback(this);
        voipCheck = null;

        setAutoJoin(false);
        resetCounter();
        inviteeGroups.clear();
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
        isMeetActiveFlag = false;
        inviteController = null;

        LiveMeetManager.getInstance().forceLeave = false;
    }


    private void shareWebNote2(String filePath, String fileName, final CompletionCallback<Void> callback) {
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
     * The field is assigned before event 528 is posted, so listeners that read it get the new
     * session.
     */
    private void setCurrentPresenter(CoBrowseSession coBrowse) {
        this.coBrowse = coBrowse;

        EventBusHelper.QuadEvent event = new EventBusHelper.QuadEvent(528);

        EventBusHelper.post(event);
    }

    private void shareWhiteBoard2(long width, long height, String fileName, final CompletionCallback<Void> callback) {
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
     * A null page is logged and nothing is locked or unlocked. A fresh interactor is created for
     * each call.
     */
    public void lockWebEditor2(Page page, boolean lock, final com.belrazo.binder.model.interactor.Callback<Void> callback) {
        if (page == null) {
            Log.w("LiveMeetManager", "lockWebEditor(), <page> cannot be null!");
            return;
        }

        final BinderContentInteractor interactor = new ImageUploaderImpl();

        interactor.init(page, null);

        if (lock == true) {
            interactor.lock(callback);
        } else {
            interactor.unlock(callback);
        }
    }

    /**
     * This only creates the proximity screen-off wake lock, lazily, and reuses it on later calls.
     * It is not acquired here. A proximity lock turns the screen off while the sensor is covered.
     */
    public void acquireWakeLock() {
        if (powerManager == null) {
            powerManager = (PowerManager) AppContext.getContext().getSystemService(Context.POWER_SERVICE);
        }

        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(
                    PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "Belrazo:MXMeet");
        }
    }

    /**
     * Without a session provider this fails with error 259 and does not call muteAll.
     */
    public void muteAll2(final CompletionCallback<Void> callback)
    {
        logMeetEvent("LiveMeetManager", "muteAll()");

        if (getSession() == null) {
            Log.w("LiveMeetManager", "muteAll failed for session provider is null!");
            if (callback != null) {
                callback.onFailed(com.belrazo.meetsdk.error.MeetErrors.create(259));
            }
            return;
        }
        getSession().muteAll(callback);
    }

    /**
     * The handler is built at most once per meet. cleanup() nulls inviteController, so the next
     * meet registers again. It is attached only if a session and its interactor exist at this
     * moment.
     */
    public void registerInviteListener() {
        if (inviteController == null) {
            inviteController = new com.belrazo.binder.model.interactor.MeetInteractor.InviteHandler() {
                @Override
                public void onInviteRequested(String username, final com.belrazo.binder.model.interactor.MeetInteractor.InviteResponder handler) {
                    // The request is held back only when there are files to save, saving is
                    // enabled and this side is broadcasting. The responder is not answered here;
                    // the save result later reaches the interactor through notifySaveMeetFiles().
                    // In every other case the invite is allowed at once.
                    if (hasFilesToSave() && com.belrazo.binder.core.FeatureFlags.isSaveMeetFilesEnabled() && isBroadcasting()) {
                        com.belrazo.binder.common.event.ActionEvent event = com.belrazo.binder.common.event.ActionEvent.create(5001);
                        org.greenrobot.eventbus.EventBus.getDefault().k(event);
                    } else {
                        if (handler != null) {
                            handler.handle(true);
                        }
                    }
                }
            };

            if (getSession() != null && getSession().getMeetInteractor() != null) {
                getSession().getMeetInteractor().setInviteHandler(inviteController);
            }
        }
    }

    /**
     * invitees must be non-null; each list it holds is passed through unchanged.
     */
    public void inviteInvitees(InviteesVO invitees, String message, final CompletionCallback<Void> callback) {
        inviteToMeet2(invitees.getUsers(), invitees.getEmails(),
                invitees.getShareLinkEmails(),
                invitees.getTeams(),
                invitees.getChannels(),
                invitees.getRoles(),
                message,
                callback);
    }

    /**
     * The null-session rule is the same as in muteAll2, including error 259.
     */
    public void mutePeers2(List<Participant> peers, final CompletionCallback<Void> callback) {
        logMeetEvent("LiveMeetManager", "mutePeers()");
        if (getSession() == null) {
            Log.w("LiveMeetManager", "mutePeers failed for session provider is null!");
            if (callback != null) {
                callback.onFailed(com.belrazo.meetsdk.error.MeetErrors.create(259));
            }
            return;
        }
        getSession().mutePeers(peers, callback);
    }


    /**
     * Saves the proximity and video settings, then turns both off. Calls must pair with
     * resumeMediaState(): a second call before resuming saves the values that are already off.
     */
    public void suspendMediaState() {
        mediaStateSaved = true;
        isProximityOn = com.belrazo.binder.core.CallSettings.getInstance().getConfig().proximityEnabled;
        savedVideoEnabled = com.belrazo.binder.core.CallSettings.getInstance().getConfig().videoEnabled;

        com.belrazo.binder.core.CallSettings.getInstance().getConfig().proximityEnabled = false;
        com.belrazo.binder.core.CallSettings.getInstance().getConfig().videoEnabled = false;

        EventBusHelper.post(new EventBusHelper.ValueEvent(1799));
    }

    public void inviteToMeet2(
            List<String> users,
            List<String> emails,
            List<String> shareLinkEmails,
            List<String> teams,
            List<String> channels,
            Map<String, List<String>> roles,
            String message,
            final CompletionCallback<Void> callback) {

        logMeetEvent("LiveMeetManager", "inviteToMeet()");

        // Without a session provider the invitees are not recorded and no invite is sent.
        if (getSession() == null) {
            Log.w("LiveMeetManager", "Invite to meet failed for session provider is null!");
            return;
        }
        // Teams are grouped under the fixed key "key_no_org". Role keys are merged in, so a role
        // named the same as an earlier entry replaces it. The map is emptied only by cleanup().
        if (teams != null && !teams.isEmpty()) {
            inviteeGroups.put("key_no_org", teams);
        }
        if (roles != null && !roles.isEmpty()) {
            inviteeGroups.putAll(roles);
        }
        getSession().invite(users, emails, shareLinkEmails, teams, channels, roles, message, callback);
    }

    public void notifySaveMeetFiles(boolean saved) {
        Log.i("LiveMeetManager", "notifySaveMeetFilesHandler: result={}", saved);
        if (getSession() != null) {
            com.belrazo.binder.model.interactor.MeetInteractor interactor = getSession().getMeetInteractor();
            if (interactor != null) {
                interactor.onSaveMeetFilesResult(saved);
            }
        }
    }

    public boolean isMediaEnabled() {
        return com.belrazo.binder.core.FeatureFlags.isMediaEnabled();
    }

    public void showConnecting() {
        FragmentLauncher.showMessage(AppContext.getContext(), AppContext.getString(R.string.Connecting));
    }

    /**
     * This restores the values saved by suspendMediaState(). With nothing saved, both settings are
     * forced on rather than left as they are.
     */
    public void resumeMediaState() {
        if (mediaStateSaved) {
            com.belrazo.binder.core.CallSettings.getInstance().getConfig().proximityEnabled = isProximityOn;
            com.belrazo.binder.core.CallSettings.getInstance().getConfig().videoEnabled = savedVideoEnabled;
        } else {
            com.belrazo.binder.core.CallSettings.getInstance().getConfig().proximityEnabled = true;
            com.belrazo.binder.core.CallSettings.getInstance().getConfig().videoEnabled = true;
        }
        mediaStateSaved = false;
        EventBusHelper.post(new EventBusHelper.ValueEvent(1798));
    }

    public boolean isAttendee() {
        if (getSession() == null) {
            Log.e("LiveMeetManager", "isAttendee failed for session provider is null!");
            return false;
        }
        return getSession().isAttendee();
    }

    /**
     * Marks video as left and stops the local video manager. It posts event 1033 with extra set to
     * FALSE. The error may be null; only code 1286 shows the network toast.
     */
    public void onVideoDisconnected(MeetError error) {
        Log.e("LiveMeetManager", "VideoDisconnected and error is " + error);

        videoProvider = null;
        videoStatus = VideoStatus.VideoStatusLeft;

        if (com.belrazo.binder.core.VideoManager.getInstance() != null) {
            com.belrazo.binder.core.VideoManager.getInstance().stop();
        }

        videoJoined = false;

        EventBusHelper.MeetingEvent event = new EventBusHelper.MeetingEvent(1033);
        event.extra = Boolean.FALSE;
        EventBusHelper.post(event);

        if (error != null && error.getCode() == 1286) {
            FragmentLauncher.showToast(AppContext.getContext(), R.string.Unable_To_Join_Video_Please_Check_Your_Network_Connectivity);
        }
    }

    /**
     * With no session this fails with error 274. With no file share provider there is nothing to
     * end, so it completes. On success the provider reference is dropped.
     */
    public void endFilePresenting2(final CompletionCallback<Void> callback) {
        logMeetEvent("LiveMeetManager", "endFilePresenting()");

        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(com.belrazo.meetsdk.error.MeetErrors.create(274));
            }
            return;
        }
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

                // Error 260 counts as already ended: the provider is dropped and the caller sees
                // success. This reads error.getCode() without a null check, so the error must be
                // non-null.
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

    public boolean isAudioSharing() {
        if (getSession() == null) {
            return false;
        }
        return getSession().isComponentStarted(MeetComponent.Type.Audio);
    }

    /**
     * This reads the field directly instead of calling getSession(), and is false once cleanup()
     * has cleared it.
     */
    public boolean isCoBrowsing() {
        return sessionProvider != null && sessionProvider.isComponentStarted(MeetComponent.Type.CoBrowse);
    }

    /**
     * initCallManager() has to run first, because callManager is used right after it without a
     * null check.
     */
    public void startAudioCall(String conversationId, User callee, com.belrazo.binder.ui.call.CallManager.CallType type, final ApiCallback<CallSession> callback) {
        Log.i("LiveMeetManager", "startAudioCall");

        initCallManager(callback);
        callManager.startCall(null, callee, conversationId, type, callback);
    }

    /**
     * With no session, the update is skipped silently.
     */
    public void updatePage(BinderTodo todo, final com.belrazo.binder.model.interactor.Callback<Void> callback) {
        if (getSession() != null) {
            getSession().updateTodo(todo, callback);
        }
    }

    public boolean isFilePresenting() {
        if (getSession() == null) {
            return false;
        }
        return getSession().isComponentStarted(MeetComponent.Type.FilePresenting);
    }
}

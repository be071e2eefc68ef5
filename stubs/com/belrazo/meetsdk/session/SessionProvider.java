// Stand-in for the meeting media engine (com.belrazo.meetsdk): a plain in-memory engine that keeps
// each session's state and calls back, so that the project's code runs. A member removed from the
// meet's board is dropped from the session, as a meeting server does: their device's meet ends.
package com.belrazo.meetsdk.session;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.DialIn;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.MeetInteractor;
import com.belrazo.binder.model.interactor.RecordingInteractor;
import com.belrazo.binder.model.interactor.RecordingRequest;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import com.belrazo.binder.model.entity.CoBrowseTab;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.meetsdk.CoBrowseSession;
import com.belrazo.meetsdk.CompletionCallback;
import com.belrazo.meetsdk.LiveSession;
import com.belrazo.meetsdk.MeetChat;
import com.belrazo.meetsdk.MeetComponent;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetSession2;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.ScreenShare;
import com.belrazo.meetsdk.Telephony;
import com.belrazo.meetsdk.VoipCall;
import com.belrazo.meetsdk.error.MeetErrors;
import com.belrazo.meetsdk.fileshare.FileShareProvider;
import com.belrazo.meetsdk.screenshare.AnnotationManager;
import com.belrazo.meetsdk.video.VideoProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * One live meet session as joined by this device: the roster with host and presenter, my audio
 * and video, the running components (screen share, file presenting, co-browse), recording, chat
 * and telephony. Listeners are called back on the calling thread; the elapsed time is reported
 * once a minute on the main thread.
 */
public class SessionProvider extends LiveSession implements VoipCall.Owner, VideoProvider.Owner,
        AnnotationManager.Owner, FileShareProvider.Owner {

    public enum RecordingState {
        None,
        Started,
        Paused,
        Stopped
    }

    /** A roster entry kept by the session. */
    public class Member extends CoBrowseTab {
        private final String id;
        private final String name;
        private final boolean myself;
        private AudioStatus audioStatus = AudioStatus.None;
        private Telephony.TelephonyStatus telephonyStatus = Telephony.TelephonyStatus.None;

        Member(String id, String name, boolean myself) {
            this.id = id;
            this.name = name;
            this.myself = myself;
        }

        /** Roster entries are told apart by their roster id: Entity's ids, which Entity.equals compares, are not set on them. */
        @Override
        public boolean equals(Object o) {
            return o instanceof Member && java.util.Objects.equals(id, ((Member) o).id);
        }

        @Override
        public int hashCode() {
            return java.util.Objects.hashCode(id);
        }

        @Override
        public String getParticipantId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getUserId() {
            return id;
        }

        @Override
        public String getUniqueId() {
            return id;
        }

        @Override
        public State getState() {
            return State.JOINED; // the engine's roster holds those who have joined
        }

        @Override
        public boolean isMyself() {
            return myself;
        }

        @Override
        public boolean isHost() {
            return host == this;
        }

        @Override
        public boolean isPresenter() {
            return presenter == this;
        }

        @Override
        public AudioStatus getAudioStatus() {
            return audioStatus;
        }

        @Override
        public Telephony.TelephonyStatus getTelephonyStatus() {
            return telephonyStatus;
        }

        @Override
        public VideoStatus getVideoStatus() {
            if (!myself || videoProvider == null) {
                return VideoStatus.None;
            }
            return videoProvider.getLocalVideo().isOn() ? VideoStatus.On : VideoStatus.Off; // the video being sent
        }

        @Override
        public String toString() {
            return "Member{id=" + id + ", name=" + name + ", audio=" + audioStatus + "}";
        }
    }

    private static final long TICK = 60000L;

    private final SessionFactory factory;
    private final Application app;
    private final String sessionKey;
    private final String sessionId = UUID.randomUUID().toString();
    private final String topic;
    private final List<Member> members = new ArrayList<>();
    private final Set<MeetComponent.Type> components = EnumSet.noneOf(MeetComponent.Type.class);
    private final Telephony telephony = new Telephony();
    private final List<String> logs = new ArrayList<>();
    private final List<List<String>> invites = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long startTime = android.os.SystemClock.elapsedRealtime();
    private Member myself;
    private Member host;
    private Member presenter;
    private LiveSession.EventListener listener;
    private final Map<String, LiveSession.EventListener> devices = new java.util.HashMap<>(); // each device's listener, by its user
    private SessionMonitor.ExpirationListener expiryListener;
    private SessionMonitor.RoleListener roleListener;
    private VoipCall voipCall;
    private VideoProvider videoProvider;
    private AnnotationManager screenShare;
    private boolean sharingMyScreen;
    private FileShareProvider fileShare;
    private CoBrowseSession coBrowse;
    private MeetChat chat;
    private boolean microphoneEnabled = true;
    private boolean cameraEnabled = true;
    private RecordingState recordingState = RecordingState.None;
    private MeetSession.RecordingStatus recordingStatus = MeetSession.RecordingStatus.STOPPED;
    private boolean ended;
    private boolean left;
    private boolean locked;
    String binderId;
    private com.belrazo.core.Subscription boardWatch;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (ended || left) {
                return;
            }
            if (expiryListener != null) {
                expiryListener.onSessionTimeElapsed(SessionProvider.this, getElapsed());
            }
            handler.postDelayed(this, TICK);
        }
    };

    SessionProvider(SessionFactory factory, Application app, String sessionKey, String topic, String userId,
                    String name, boolean asHost, LiveSession.EventListener listener) {
        this.factory = factory;
        this.app = app != null ? app : LiveSession.getApplication();
        this.sessionKey = sessionKey;
        this.topic = topic;
        this.listener = listener;
        devices.put(userId, listener);
        myself = new Member(userId, name, true);
        members.add(myself);
        if (asHost) {
            host = myself;
            presenter = myself;
        }
    }

    // ---- the session ----

    void connected() {
        if (listener != null) {
            listener.onSessionStatusChanged(this, SessionStatus.Connected);
        }
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK);
    }

    void rejoin(String userId, LiveSession.EventListener listener) {
        this.listener = listener;
        devices.put(userId, listener);
        left = false;
        if (!members.contains(myself)) {
            members.add(myself);
        }
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getMeetId() {
        return sessionKey;
    }

    public String getSessionId() {
        return sessionId;
    }

    /** The binder that holds the meet's content on the server, or null when the start named none. */
    public BinderInfo getBinderInfo() {
        return binderId == null ? null : new BinderInfo(binderId);
    }

    /** Locks the meet, so that no one else can join it; only the host may. */
    public void connect(Callback<Void> callback) {
        setLocked(true, callback);
    }

    /** Unlocks the meet; only the host may. */
    public void stopPresenter(Callback<Void> callback) {
        setLocked(false, callback);
    }

    public boolean isLocked() {
        return locked;
    }

    String getMyId() {
        return myself.getParticipantId();
    }

    private void setLocked(boolean lock, Callback<Void> callback) {
        if (isEnded()) {
            if (callback != null) {
                callback.onError(274, "not in session");
            }
            return;
        }
        if (!isHost()) {
            if (callback != null) {
                callback.onError(403, "only the host can lock or unlock the meet");
            }
            return;
        }
        locked = lock;
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    public String getTopic() {
        return topic;
    }

    public boolean isEnded() {
        return ended || left;
    }

    public boolean isActive() {
        return !isEnded();
    }

    public long getElapsed() {
        return android.os.SystemClock.elapsedRealtime() - startTime;
    }

    public void setMeetExpiryListener(SessionMonitor.ExpirationListener listener) {
        expiryListener = listener;
        if (listener != null) {
            listener.onSessionUpToDate(this);
        }
    }

    public void setPresenterHostListener(SessionMonitor.RoleListener listener) {
        roleListener = listener;
    }

    /** The server says the session has run out of time. */
    public void expire() {
        if (expiryListener != null && !isEnded()) {
            expiryListener.onSessionExpired(this);
        }
    }

    public void log(String tag, String message) {
        logs.add(tag + ": " + message);
        android.util.Log.d(tag, message);
    }

    public List<String> getLogs() {
        return Collections.unmodifiableList(logs);
    }

    /** Ends the meet for everyone; only the host may. */
    public void endMeet(CompletionCallback<Void> callback) {
        if (isEnded()) {
            fail(callback, 260, "session already ended");
            return;
        }
        if (!isHost()) {
            fail(callback, 403, "only the host can end the meet");
            return;
        }
        ended = true;
        stopAll();
        factory.remove(this);
        setMeetStatus("MEET_ENDED");
        if (callback != null) {
            callback.onCompleted(null);
        }
        if (listener != null) {
            listener.onSessionStatusChanged(this, SessionStatus.Ended);
            listener.onSessionEnded(this);
        }
    }

    /** Leaves the meet on this device; the meet goes on. */
    public void leave(CompletionCallback<Void> callback) {
        if (isEnded()) {
            fail(callback, 260, "session already left");
            return;
        }
        Member leaving = me();
        if (leaving != myself) { // another device of this process leaves: the others hear it, and the meet goes on
            drop(leaving.id);
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }
        left = true;
        stopAll();
        members.remove(myself);
        if (host == myself) {
            host = null;
        }
        if (presenter == myself) {
            presenter = null;
        }
        if (members.isEmpty()) {
            factory.remove(this);
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    /** Another device's user is out of the meet: the device and the others on the roster hear it. */
    private void drop(String userId) {
        devices.remove(userId);
        listener = devices.get(myself.id);
        removeParticipant(userId);
    }

    /** Sets the meet's board, and drops from the session a member that the board's owner removes. */
    void watchBoard(String boardId) {
        binderId = boardId;
        if (boardId == null) return;
        boardWatch = new com.belrazo.core.Subscription(SdkClient.getInstance(), boardId);
        boardWatch.subscribe(new com.belrazo.core.Listener<com.belrazo.binder.model.entity.Member>() {
            @Override
            public void onMembersAdded(java.util.Collection<com.belrazo.binder.model.entity.Member> added) {
            }

            @Override
            public void onMembersUpdated(java.util.Collection<com.belrazo.binder.model.entity.Member> updated) {
            }

            @Override
            public void onMembersRemoved(java.util.Collection<com.belrazo.binder.model.entity.Member> removed) {
                for (com.belrazo.binder.model.entity.Member member : removed) {
                    String userId = member.getId().substring(2); // M_<userId>
                    if (userId.equals(SdkClient.getInstance().getUserObjectId())) continue;
                    LiveSession.EventListener device = devices.get(userId);
                    drop(userId);
                    if (device != null) {
                        device.onSessionStatusChanged(SessionProvider.this, SessionStatus.Ended);
                        device.onSessionEnded(SessionProvider.this);
                    }
                }
            }
        });
    }

    private void stopAll() {
        handler.removeCallbacks(tick);
        if (boardWatch != null) {
            boardWatch.cleanup();
        }
        if (voipCall != null) {
            voipCall.end(null);
        }
        if (videoProvider != null) {
            videoProvider.leave(null);
        }
        if (screenShare != null) {
            screenShare.end(false);
        }
        if (fileShare != null) {
            fileShare.close();
        }
        if (coBrowse != null) {
            coBrowse.end(null);
        }
        recordingState = recordingState == RecordingState.None ? RecordingState.None : RecordingState.Stopped;
        recordingStatus = MeetSession.RecordingStatus.STOPPED;
    }

    // ---- roster and roles ----

    public List<Participant> getParticipants() {
        return new ArrayList<Participant>(members);
    }

    public Participant getMyRoster() {
        return members.contains(myself) ? myself : null;
    }

    public Participant getHostRoster() {
        return host;
    }

    public Participant getPresenter() {
        return presenter;
    }

    public boolean isHost() {
        return host != null && host == me();
    }

    /** This device's roster entry: the signed-in user's, or the guest's on the signed-out device, where another device of this process joined as that user. */
    private Member me() {
        String userId = SdkClient.getInstance().getUserObjectId();
        Member device = find(userId != null ? userId : factory.guestId);
        return device != null ? device : myself;
    }

    public boolean isPresenter() {
        return presenter != null && presenter == me();
    }

    public boolean isAttendee() {
        return !isHost() && !isPresenter();
    }

    /** The host broadcasts the meet. */
    public boolean isBroadcasting() {
        return isHost() && !isEnded();
    }

    /** A remote participant joins (as the server would report it). */
    public Participant addParticipant(String id, String name) {
        Member m = find(id);
        if (m == null) {
            m = new Member(id, name, false);
            members.add(m);
            if (listener != null) {
                listener.onRosterEnter(this, m);
            }
        }
        return m;
    }

    /** A remote participant joins the meet's audio, unmuted (as the server would report it). */
    public void joinAudioOf(String id) {
        Member m = find(id);
        if (m != null && m != myself) {
            m.audioStatus = Participant.AudioStatus.Unmute;
            rosterUpdated(m);
        }
    }

    /** A remote participant leaves (as the server would report it). */
    public void removeParticipant(String id) {
        Member m = find(id);
        if (m == null || m == myself) {
            return;
        }
        members.remove(m);
        if (listener != null) {
            listener.onRosterLeave(this, m);
        }
        if (m == host) {
            host = null;
            hostChanged();
        }
        if (m == presenter) {
            presenter = null;
            presenterChanged();
        }
    }

    public void setHostTo(Participant participant) {
        Member m = participant == null ? null : find(participant.getParticipantId());
        if (m == null || !isHost() || m == host) {
            return;
        }
        host = m;
        hostChanged();
    }

    /** The user on the roster takes the host role (and the presenter's), when no one holds it. */
    void takeHost(String userId) {
        Member m = find(userId);
        if (m != null && host == null) {
            host = m;
            boolean presenting = presenter == null;
            if (presenting) {
                presenter = m;
            }
            hostChanged();
            if (presenting) {
                presenterChanged();
            }
        }
    }

    /** Takes the host role back for this device, when no one else holds it. */
    public void reclaimHost(CompletionCallback<Void> callback) {
        if (isEnded()) {
            fail(callback, 274, "not in session");
            return;
        }
        if (host != null && host != myself) {
            fail(callback, 403, "another participant is the host");
            return;
        }
        if (host != myself) {
            host = myself;
            hostChanged();
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    public void setPresenter(Participant participant) {
        Member m = participant == null ? null : find(participant.getParticipantId());
        if (m == null || !isHost() || m == presenter) {
            return;
        }
        presenter = m;
        presenterChanged();
    }

    private void hostChanged() {
        if (roleListener != null) {
            roleListener.onHostChanged();
        }
    }

    private void presenterChanged() {
        if (roleListener != null) {
            roleListener.onPresenterChanged();
        }
    }

    public void invite(List<String> users, List<String> emails, List<String> shareLinkEmails, List<String> teams,
                       List<String> channels, Map<String, List<String>> roles, String message,
                       CompletionCallback<Void> callback) {
        if (isEnded()) {
            fail(callback, 274, "not in session");
            return;
        }
        List<String> invited = new ArrayList<>();
        addAll(invited, users);
        addAll(invited, emails);
        addAll(invited, shareLinkEmails);
        addAll(invited, teams);
        addAll(invited, channels);
        if (roles != null) {
            for (List<String> ids : roles.values()) {
                addAll(invited, ids);
            }
        }
        if (invited.isEmpty()) {
            fail(callback, 772, "no one to invite");
            return;
        }
        invites.add(invited);
        // the server makes the invitees members of the meet's binder and rings them
        JsonRequest req = new JsonRequest("MEET_INVITE");
        req.setObjectId(binderId);
        req.addDataItem("user_ids", users);
        req.addDataItem("emails", emails);
        req.addDataItem("team_ids", teams);
        JsonResponse response = binderId == null ? null : SdkClient.getInstance().sendRequest(req, null);
        if (response != null && !response.isSuccess()) {
            fail(callback, response.getErrorCode(), response.getErrorMessage());
        } else if (callback != null) {
            callback.onCompleted(null);
        }
    }

    public List<List<String>> getInvites() {
        return Collections.unmodifiableList(invites);
    }

    // ---- audio ----

    public boolean isAudioOn() {
        return voipCall != null;
    }

    public boolean hasAudioPermission() {
        return granted(Manifest.permission.RECORD_AUDIO);
    }

    public boolean hasCameraPermission() {
        return granted(Manifest.permission.CAMERA);
    }

    public void setMicrophoneEnabled(boolean enable) {
        microphoneEnabled = enable;
    }

    public boolean isMicrophoneEnabled() {
        return microphoneEnabled;
    }

    public void joinVoip(boolean muted, VoipCall.Listener callListener, CompletionCallback<VoipCall> callback) {
        if (isEnded()) {
            fail(callback, 274, "not in session");
            return;
        }
        if (voipCall != null) {
            fail(callback, 1, "already joined voip");
            return;
        }
        boolean mute = muted || !microphoneEnabled;
        voipCall = new VoipCall(this, callListener, myself, mute);
        myself.audioStatus = mute ? Participant.AudioStatus.Mute : Participant.AudioStatus.Unmute;
        components.add(MeetComponent.Type.Audio);
        if (callback != null) {
            callback.onCompleted(voipCall);
        }
        VoipCall.notifyJoined(voipCall);
        rosterUpdated(myself);
    }

    @Override
    public void onMuteChanged(VoipCall call, boolean muted) {
        myself.audioStatus = muted ? Participant.AudioStatus.Mute : Participant.AudioStatus.Unmute;
        rosterUpdated(myself);
    }

    @Override
    public void onLeft(VoipCall call) {
        if (call != voipCall) {
            return;
        }
        voipCall = null;
        myself.audioStatus = Participant.AudioStatus.None;
        components.remove(MeetComponent.Type.Audio);
        rosterUpdated(myself);
    }

    public void muteAll(CompletionCallback<Void> callback) {
        List<Participant> others = new ArrayList<>();
        for (Member m : members) {
            if (m != myself) {
                others.add(m);
            }
        }
        setMuted(others, true, callback);
    }

    public void mutePeers(List<Participant> peers, CompletionCallback<Void> callback) {
        setMuted(peers, true, callback);
    }

    public void unmutePeers(List<Participant> peers, CompletionCallback<Void> callback) {
        setMuted(peers, false, callback);
    }

    private void setMuted(List<Participant> peers, boolean mute, CompletionCallback<Void> callback) {
        if (isEnded()) {
            fail(callback, 274, "not in session");
            return;
        }
        if (!isHost() && !isPresenter()) {
            fail(callback, 403, "only the host or presenter can mute others");
            return;
        }
        if (peers != null) {
            for (Participant p : peers) {
                Member m = p == null ? null : find(p.getParticipantId());
                if (m == null || m.audioStatus == Participant.AudioStatus.None) {
                    continue;
                }
                if (m == myself && voipCall != null) {
                    if (mute) {
                        voipCall.mute(null);
                    } else {
                        voipCall.unmute(null);
                    }
                    continue;
                }
                Participant.AudioStatus status = mute ? Participant.AudioStatus.Mute : Participant.AudioStatus.Unmute;
                if (m.audioStatus != status) {
                    m.audioStatus = status;
                    rosterUpdated(m);
                }
            }
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    public Telephony getTelephony() {
        return telephony;
    }

    public void sendDtmf(char digit) {
        telephony.sendDtmf(digit);
    }

    // ---- video ----

    public boolean isVideoOn() {
        return components.contains(MeetComponent.Type.Video);
    }

    public void setCameraEnabled(boolean enable) {
        cameraEnabled = enable;
        if (!enable && videoProvider != null && videoProvider.getLocalVideo().isOn()) {
            videoProvider.getLocalVideo().turnOff(null);
        }
    }

    public boolean isCameraEnabled() {
        return cameraEnabled;
    }

    public void joinVideo(View view, CompletionCallback<VideoProvider> callback) {
        if (isEnded()) {
            fail(callback, 274, "not in session");
            return;
        }
        if (videoProvider == null) {
            videoProvider = new VideoProvider(this, view);
            components.add(MeetComponent.Type.Video);
        }
        if (callback != null) {
            callback.onCompleted(videoProvider);
        }
    }

    @Override
    public void onVideoLeft(VideoProvider provider) {
        if (provider == videoProvider) {
            videoProvider = null;
            components.remove(MeetComponent.Type.Video);
        }
    }

    @Override
    public void onCameraChanged(VideoProvider provider, boolean on) {
        rosterUpdated(myself);
    }

    // ---- screen share ----

    public AnnotationManager getAnnotationManager() {
        return screenShare;
    }

    public void startScreenShare(Object data, ScreenShare.Listener shareListener,
                                 CompletionCallback<ScreenShare> callback) {
        if (isEnded()) {
            fail(callback, 274, "not in session");
            return;
        }
        if (screenShare != null || coBrowse != null) {
            fail(callback, 2052, "another share is running");
            return;
        }
        if (data == null) {
            fail(callback, 772, "no screen capture data");
            return;
        }
        screenShare = new AnnotationManager(this, shareListener);
        sharingMyScreen = true;
        components.add(MeetComponent.Type.ScreenShare);
        if (callback != null) {
            callback.onCompleted(screenShare);
        }
        componentStarted(MeetComponent.Type.ScreenShare);
    }

    public void joinScreenShare(ScreenShare.Listener shareListener, CompletionCallback<ScreenShare> callback) {
        if (isEnded()) {
            fail(callback, 274, "not in session");
            return;
        }
        if (screenShare == null) {
            fail(callback, 260, "no screen share running");
            return;
        }
        if (callback != null) {
            callback.onCompleted(screenShare);
        }
    }

    @Override
    public void onShareEnded(AnnotationManager share, boolean forEveryone) {
        if (share != screenShare) {
            return;
        }
        screenShare = null;
        sharingMyScreen = false;
        components.remove(MeetComponent.Type.ScreenShare);
        componentStopped(MeetComponent.Type.ScreenShare);
    }

    /** A snapshot of the shared screen, or null when nothing is shared. */
    public Bitmap getMonitorBitmap() {
        if (screenShare == null) {
            return null;
        }
        return Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
    }

    // ---- file presenting ----

    public FileShareProvider getFilePresenter() {
        return fileShare;
    }

    public void joinFileShare(MeetSession2.Listener shareListener, CompletionCallback<MeetSession2> callback) {
        if (isEnded()) {
            fail(callback, 274, "not in session");
            return;
        }
        boolean started = fileShare == null;
        if (started) {
            fileShare = new FileShareProvider(this, shareListener);
            components.add(MeetComponent.Type.FilePresenting);
        }
        if (callback != null) {
            callback.onCompleted(fileShare);
        }
        if (started) {
            componentStarted(MeetComponent.Type.FilePresenting);
        }
    }

    @Override
    public Object webPage(String address, String name) {
        if (binderId == null || address == null) {
            return address;
        }
        try {
            java.io.File content = java.io.File.createTempFile("web", ".txt"); // the page's web note: its address
            java.nio.file.Files.write(content.toPath(), address.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            JsonRequest req = new JsonRequest("CREATE_WHITEBOARD");
            req.addDataItem("vector_path", content.getPath());
            Page page = boardPage(req, name, 20);
            return page == null ? address : page;
        } catch (java.io.IOException e) {
            return address;
        }
    }

    @Override
    public Object blankPage(long width, long height, String name) {
        JsonRequest req = new JsonRequest("CREATE_WHITEBOARD");
        req.addDataItem("width", width);
        req.addDataItem("height", height);
        Page page = binderId == null ? null : boardPage(req, name, 0);
        return page == null ? width + "x" + height : page;
    }

    /** The file uploaded to the meet's binder, whose page the server makes of its content. */
    @Override
    public Object filePage(String address, String name) {
        if (binderId == null) {
            return address;
        }
        JsonRequest req = new JsonRequest("UPLOAD_BOARD_FILES");
        req.setObjectId(binderId);
        req.addDataItem("names", new JSONArray().put(name));
        req.addDataItem("paths", new JSONArray().put(address));
        JsonResponse response = SdkClient.getInstance().sendRequest(req, null);
        return response.isSuccess() ? binderPage(response.getData().getStringList("page_ids").get(0)) : address;
    }

    /** A page of the given type made in the meet's binder by the request; null when the server refuses. */
    private Page boardPage(JsonRequest req, String name, int pageType) {
        req.setObjectId(binderId);
        req.addDataItem("name", name);
        req.addDataItem("page_type", pageType);
        JsonResponse response = SdkClient.getInstance().sendRequest(req, null);
        return response.isSuccess() ? binderPage(response.getData().getString("page_id")) : null;
    }

    private Page binderPage(String pageId) {
        Page page = new Page();
        page.setObjectId(binderId);
        page.setId(pageId);
        return page;
    }

    @Override
    public Object annotate(Object page, List<Integer> points, int color) {
        if (!(page instanceof Page)) {
            return null;
        }
        StringBuilder polyline = new StringBuilder();
        for (int i = 0; i + 1 < points.size(); i += 2) {
            polyline.append(i == 0 ? "" : " ").append(points.get(i)).append(',').append(points.get(i + 1));
        }
        JsonRequest req = new JsonRequest("CREATE_PAGE_ANNOTATION");
        req.setObjectId(((Page) page).getObjectId());
        req.setItemId(((Page) page).getId());
        req.addDataItem("svg", "<svg><polyline points=\"" + polyline + "\" stroke=\"" + String.format("#%06X", color & 0xFFFFFF)
                + "\" stroke-width=\"4\" fill=\"none\"/></svg>");
        JsonResponse response = SdkClient.getInstance().sendRequest(req, null);
        return response.isSuccess() ? response.getData().getString("annotation_id") : null;
    }

    @Override
    public void unannotate(Object page, Object annotation) {
        JsonRequest req = new JsonRequest("DELETE_PAGE_ANNOTATION");
        req.setObjectId(((Page) page).getObjectId());
        req.setItemId((String) annotation);
        SdkClient.getInstance().sendRequest(req, null);
    }

    @Override
    public void onFileShareClosed(FileShareProvider provider) {
        if (provider != fileShare) {
            return;
        }
        fileShare = null;
        components.remove(MeetComponent.Type.FilePresenting);
        componentStopped(MeetComponent.Type.FilePresenting);
    }

    /** Meet files can be saved once something was presented. */
    public boolean canSaveFiles() {
        return fileShare != null && !fileShare.getPages().isEmpty();
    }

    // ---- co-browse ----

    public void startCoBrowse(CoBrowseSession.Factory info, final CoBrowseSession.StopListener stopListener,
                              CompletionCallback<CoBrowseSession> callback) {
        if (isEnded()) {
            fail(callback, 274, "not in session");
            return;
        }
        if (coBrowse != null || screenShare != null) {
            fail(callback, 2052, "another share is running");
            return;
        }
        if (info == null || info.url == null
                || !(info.url.startsWith("http://") || info.url.startsWith("https://"))) {
            fail(callback, 2051, "invalid url");
            return;
        }
        final CoBrowseSession[] created = new CoBrowseSession[1];
        created[0] = new CoBrowseSession(app, info, new CoBrowseSession.StopListener() {
            @Override
            public void onStopped(MeetError error) {
                if (coBrowse == created[0]) {
                    coBrowse = null;
                    components.remove(MeetComponent.Type.CoBrowse);
                }
                if (stopListener != null) {
                    stopListener.onStopped(error);
                }
                componentStopped(MeetComponent.Type.CoBrowse);
            }
        });
        coBrowse = created[0];
        components.add(MeetComponent.Type.CoBrowse);
        if (callback != null) {
            callback.onCompleted(coBrowse);
        }
        componentStarted(MeetComponent.Type.CoBrowse);
    }

    public void joinCoBrowse(CoBrowseSession.Factory info, CoBrowseSession.StopListener stopListener,
                             CompletionCallback<CoBrowseSession> callback) {
        if (isEnded()) {
            fail(callback, 274, "not in session");
            return;
        }
        if (coBrowse == null) {
            fail(callback, 260, "no co-browse running");
            return;
        }
        if (callback != null) {
            callback.onCompleted(coBrowse);
        }
    }

    // ---- components ----

    public boolean isComponentStarted(MeetComponent.Type type) {
        return components.contains(type);
    }

    private void componentStarted(MeetComponent.Type type) {
        if (listener != null) {
            listener.onComponentStarted(this, type);
        }
    }

    private void componentStopped(MeetComponent.Type type) {
        if (listener != null && !isEnded()) {
            listener.onComponentStopped(this, type);
        }
    }

    // ---- recording ----

    public boolean isRecording() {
        return recordingState == RecordingState.Started || recordingState == RecordingState.Paused;
    }

    public RecordingState getRecordingState() {
        return recordingState;
    }

    public MeetSession.RecordingStatus getRecordingStatus() {
        return recordingStatus;
    }

    public void startRecording(CompletionCallback<Void> callback) {
        if (recordingState == RecordingState.Started || recordingState == RecordingState.Paused) {
            fail(callback, 409, "already recording");
            return;
        }
        record(RecordingState.Started, MeetSession.RecordingStatus.STARTED, callback);
    }

    public void pauseRecording(CompletionCallback<Void> callback) {
        if (recordingState != RecordingState.Started) {
            fail(callback, 409, "not recording");
            return;
        }
        record(RecordingState.Paused, MeetSession.RecordingStatus.PAUSED, callback);
    }

    public void resumeRecording(CompletionCallback<Void> callback) {
        if (recordingState != RecordingState.Paused) {
            fail(callback, 409, "recording is not paused");
            return;
        }
        record(RecordingState.Started, MeetSession.RecordingStatus.RESUMED, callback);
    }

    public void stopRecording(CompletionCallback<Void> callback) {
        if (!isRecording()) {
            fail(callback, 409, "not recording");
            return;
        }
        record(RecordingState.Stopped, MeetSession.RecordingStatus.STOPPED, callback);
    }

    /** Who may record is the app's to decide (its org's licences and its users' rights). */
    private void record(RecordingState state, MeetSession.RecordingStatus status, CompletionCallback<Void> callback) {
        if (isEnded()) {
            fail(callback, 274, "not in session");
            return;
        }
        recordingState = state;
        recordingStatus = status;
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    // ---- chat ----

    public void joinChat(MeetChat.Listener chatListener, CompletionCallback<MeetChat> callback) {
        if (isEnded()) {
            fail(callback, 274, "not in session");
            return;
        }
        if (chat == null) {
            chat = new MeetChat(chatListener);
        }
        if (callback != null) {
            callback.onCompleted(chat);
        }
    }

    // ---- helpers ----

    private Member find(String id) {
        for (Member m : members) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        return null;
    }

    private void rosterUpdated(Member m) {
        if (listener != null && !isEnded()) {
            listener.onRosterUpdate(this, m);
        }
    }

    private boolean granted(String permission) {
        return app != null && app.checkPermission(permission, android.os.Process.myPid(),
                android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    private static void addAll(List<String> to, List<String> from) {
        if (from != null) {
            to.addAll(from);
        }
    }

    private static void fail(CompletionCallback<?> callback, int code, String message) {
        if (callback != null) {
            callback.onFailed(MeetErrors.create(code, message));
        }
    }

    // ---- the meet's content on the server ----

    private MeetInteractor meetInteractor;

    /** The signed-in user's board of the meet's binder; null when the meet has no binder or no one is signed in. */
    public UserBinder getMeetBinder() {
        String userId = SdkClient.getInstance().getUserObjectId();
        return binderId == null || userId == null ? null : new UserBinder("UB_" + binderId, userId);
    }

    /** The meet as the schedule knows it; null without a meet binder. */
    public MeetInfo getMeetInfo() {
        UserBinder binder = getMeetBinder();
        if (binder == null) return null;
        MeetInfo info = new MeetInfo();
        info.setTopic(binder.getMeetTopic());
        return info;
    }

    public MeetInteractor getMeetInteractor() {
        if (meetInteractor == null) {
            meetInteractor = new MeetInteractor(sessionId);
        }
        return meetInteractor;
    }

    /** The recording as the app stops it. */
    public RecordingInteractor getRecordingInteractor() {
        return new RecordingInteractor() {
            @Override
            public void stopRecording(final Callback<Void> callback) {
                SessionProvider.this.stopRecording(new CompletionCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (callback != null) callback.onCompleted(null);
                    }

                    @Override
                    public void onFailed(MeetError error) {
                        if (callback != null) callback.onError(error.getCode(), error.getMessage());
                    }
                });
            }
        };
    }

    /** The view URL of the meet's recording, once a recording has been made. */
    public void requestRecordingUrl(RecordingRequest request) {
        if (recordingState == RecordingState.None) {
            request.callback.onError(404, "the meet has no recording");
        } else {
            request.callback.onCompleted("recording/" + sessionKey);
        }
    }

    /** Saves the to-do of a shared page again, so its binder's viewers see it changed. */
    public void updateTodo(BinderTodo todo, final Callback<Void> callback) {
        SdkClient client = SdkClient.getInstance();
        JsonRequest req = new JsonRequest("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(todo.getObjectId());
        req.setItemId(todo.getId());
        req.addDataItem("name", client.getValue(todo.getObjectId(), todo.getId(), "name"));
        JsonResponse response = client.sendRequest(req, null);
        if (callback == null) return;
        if (response.isSuccess()) {
            callback.onCompleted(null);
        } else {
            callback.onError(response.getErrorCode(), response.getErrorMessage());
        }
    }

    /** The files presented in the meet so far. */
    public List<File2> getPageFiles() {
        List<File2> files = new ArrayList<>();
        for (Object source : presentedSources()) {
            if (source instanceof File2) files.add((File2) source);
        }
        return files;
    }

    /** Everything of a binder that was presented in the meet so far. */
    public List<Entity> getPageEntities() {
        List<Entity> entities = new ArrayList<>();
        for (Object source : presentedSources()) {
            if (source instanceof Entity) entities.add((Entity) source);
        }
        return entities;
    }

    /** The page presented now; null when none is, or it is no binder page. */
    public Page getSharingPage() {
        FileShareProvider.SharedPage page = fileShare == null ? null : fileShare.getCurrentPage();
        return page != null && page.source instanceof Page ? (Page) page.source : null;
    }

    private List<Object> presentedSources() {
        List<Object> sources = new ArrayList<>();
        if (fileShare != null) {
            for (FileShareProvider.SharedPage page : fileShare.getPages()) sources.add(page.source);
        }
        return sources;
    }

    /** The dial-in numbers of the signed-in user's org; empty when it has none. */
    public List<DialIn> getPhoneNumbers() {
        List<DialIn> numbers = new ArrayList<>();
        JsonRequest req = new JsonRequest("READ_ORG_TELEPHONY_DOMAIN");
        req.setRequestId(UUID.randomUUID().toString());
        JsonResponse response = SdkClient.getInstance().sendRequest(req, null);
        if (!response.isSuccess() || response.getData() == null) return numbers;
        String conf = response.getData().getString("telephone_conf");
        if (conf == null || conf.isEmpty()) return numbers;
        try {
            JSONArray array = new JSONObject(conf).optJSONArray("numbers");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject n = array.getJSONObject(i);
                DialIn dialIn = new DialIn();
                dialIn.setDefault(n.optBoolean("is_default"));
                dialIn.setLocation(n.optString("location"));
                dialIn.setNumber(n.getString("number"));
                numbers.add(dialIn);
            }
        } catch (org.json.JSONException e) {
            numbers.clear();
        }
        return numbers;
    }

    /** Tells the server the status of the meet binder's session (MEET_STARTED, MEET_ENDED). */
    void setMeetStatus(String status) {
        if (binderId == null) return;
        JsonRequest req = new JsonRequest("SET_PROPERTY");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderId);
        req.addDataItem("key", "meet_status");
        req.addDataItem("value", status);
        SdkClient.getInstance().sendRequest(req, null);
    }
}

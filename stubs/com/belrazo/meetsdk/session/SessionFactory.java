// Stand-in for the meeting media engine (com.belrazo.meetsdk): a plain in-memory engine that keeps
// each session's state and calls back, so that the project's code runs.
package com.belrazo.meetsdk.session;

import android.app.Application;
import android.text.TextUtils;

import com.belrazo.meetsdk.CompletionCallback;
import com.belrazo.meetsdk.LiveSession;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.meetsdk.error.MeetErrors;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Starts and joins sessions. The live sessions of this process are kept by session key, so a
 * session that is joined again by its key is the same session.
 */
public class SessionFactory {
    private static final SessionFactory INSTANCE = new SessionFactory();

    private final Map<String, SessionProvider> sessions = new HashMap<>();
    private final Random random = new Random();
    String guestId; // the user of the signed-out device, who joined without an account

    public static SessionFactory getInstance() {
        return INSTANCE;
    }

    /** Starts a new session; this device joins it as its host. */
    public void startSession(Application app, String serverUrl, Object sdk, SessionConfig.Params params,
                             LiveSession.EventListener listener, CompletionCallback<SessionProvider> callback) {
        if (params == null) {
            fail(callback, 2, "<params> cannot be null");
            return;
        }
        if (params.binderId == null && !TextUtils.isEmpty(params.userId)) {
            params.binderId = newMeetBinder(params.topic); // an instant meet's binder, as the server makes one
        }
        // a meet binder's session runs under the meet's own key, which the server gave it
        String meetKey = params.binderId == null ? null
                : SdkClient.getInstance().getValue(params.binderId, null, "meet_session_key");
        String key = TextUtils.isEmpty(meetKey) || sessions.containsKey(meetKey) ? newKey() : meetKey;
        String userId = TextUtils.isEmpty(params.userId) ? "user-" + key : params.userId;
        String name = TextUtils.isEmpty(params.nickName) ? params.name : params.nickName;
        SessionProvider session = new SessionProvider(this, app, key, params.topic, userId, name, true, listener);
        session.watchBoard(params.binderId);
        if (params.muteAudioWhenJoin) {
            session.setMicrophoneEnabled(false);
        }
        sessions.put(key, session);
        session.setMeetStatus("MEET_STARTED");
        if (params.autoRecordEnabled) { // the meet is set to be recorded
            session.startRecording(null);
        }
        done(session, callback);
    }

    /** Joins the session with the given meet id, as a user of an account. */
    public void joinSessionWithAccount(Application app, String serverUrl, Object sdkConfig, MeetSession.JoinInfo info,
                                       LiveSession.EventListener listener, CompletionCallback<SessionProvider> callback) {
        if (info == null || TextUtils.isEmpty(info.meetId)) {
            fail(callback, 2, "<meetId> cannot be empty");
            return;
        }
        SdkClient client = SdkClient.getInstance(); // the account's user joins
        String userId = client.getUserObjectId();
        join(app, info.meetId, userId, userId == null ? null : client.getValue(userId, null, "name"), listener, callback);
    }

    /** Joins the session with the given meet id (params.sessionId) without an account. */
    public void joinAnonymously(Application app, String serverUrl, Object sdkConfig, SessionConfig.Params params,
                                LiveSession.EventListener listener, CompletionCallback<SessionProvider> callback) {
        if (params == null || TextUtils.isEmpty(params.sessionId)) {
            fail(callback, 2, "<sessionId> cannot be empty");
            return;
        }
        String userId = TextUtils.isEmpty(params.userId) ? "guest-" + newKey() : params.userId;
        guestId = userId;
        join(app, params.sessionId, userId, params.name, listener, callback);
    }

    private void join(Application app, String key, String userId, String name,
                      LiveSession.EventListener listener, CompletionCallback<SessionProvider> callback) {
        SessionProvider session = sessions.get(key);
        if (session != null && session.isEnded()) {
            sessions.remove(key);
            session = null;
        }
        if (session == null) {
            JsonResponseData meet = meetOf(key);
            if (meet != null && meet.getInt("meet_status") == 2) { // MEET_ENDED: the server refuses a join
                fail(callback, 410, "the meet has ended");
                return;
            }
            // a meet whose media session is not running yet: this device is the first one in it,
            // which starts it, as its host when it is the meet's own host
            session = new SessionProvider(this, app, key, null, userId, name, isHostOf(meet, userId), listener);
            session.watchBoard(meet == null ? null : meet.getString("board_id"));
            sessions.put(key, session);
            session.setMeetStatus("MEET_STARTED");
            if (meet != null && meet.getBoolean("auto_recording")) { // the meet is set to be recorded
                session.startRecording(null);
            }
        } else if (session.isLocked() && !TextUtils.equals(userId, session.getMyId())) {
            fail(callback, 403, "the meet is locked");
            return;
        } else {
            if (!TextUtils.equals(userId, session.getMyId())) {
                session.addParticipant(userId, name); // another device's user: on the meet's roster
            }
            session.rejoin(userId, listener);
            if (isHostOf(meetOf(key), userId)) {
                session.takeHost(userId); // the meet's own host, who joins after others
            }
        }
        done(session, callback);
    }

    private static boolean isHostOf(JsonResponseData meet, String userId) {
        return meet != null && TextUtils.equals(userId, meet.getString("host"));
    }

    /** Asks the server for the binder of a meet that starts now, with its topic; null when it refuses. */
    private static String newMeetBinder(String topic) {
        JsonRequest request = new JsonRequest("SCHEDULE_MEET");
        long now = System.currentTimeMillis();
        request.addDataItem("topic", topic);
        request.addDataItem("scheduled_start_time", now);
        request.addDataItem("scheduled_end_time", now + 3600_000L);
        return boardIdOf(request);
    }

    /** The meet with this session key (its binder board_id, its meet_status), as the server tells anyone who has the key; null when it knows none. */
    private static JsonResponseData meetOf(String key) {
        JsonRequest request = new JsonRequest("READ_MEET_INFO");
        request.addDataItem("session_key", key);
        return dataOf(request);
    }

    /** The binder id that the server answers the request with; null when it refuses. */
    private static String boardIdOf(JsonRequest request) {
        JsonResponseData data = dataOf(request);
        return data == null ? null : data.getString("board_id");
    }

    /** The server's answer to the request; null when it refuses. */
    private static JsonResponseData dataOf(JsonRequest request) {
        JsonResponse response = SdkClient.getInstance().sendRequest(request, null);
        return response.isSuccess() ? response.getData() : null;
    }

    /** The live session with this key, or null. */
    public SessionProvider getSession(String key) {
        return sessions.get(key);
    }

    void remove(SessionProvider session) {
        if (sessions.get(session.getSessionKey()) == session) {
            sessions.remove(session.getSessionKey());
        }
    }

    private String newKey() {
        String key;
        do {
            key = String.valueOf(100000000 + random.nextInt(900000000));
        } while (sessions.containsKey(key));
        return key;
    }

    private static void done(SessionProvider session, CompletionCallback<SessionProvider> callback) {
        if (callback != null) {
            callback.onCompleted(session);
        }
        session.connected();
    }

    private static void fail(CompletionCallback<?> callback, int code, String message) {
        if (callback != null) {
            callback.onFailed(MeetErrors.create(code, message));
        }
    }
}

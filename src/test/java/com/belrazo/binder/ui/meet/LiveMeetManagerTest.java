/*
 * Exercises LiveMeetManager's calls directly, without screens. Each test starts or joins a meet
 * through the base class's manager, drives the session from SessionFactory, and checks callbacks
 * and manager state. Callbacks write short phrases into the shared heard buffer, so one string
 * comparison checks both which callbacks fired and their order; tests clear it between phases.
 * Calls that take a CompletionCallback get a Done, whose result field turns from pending to ok or
 * a failure code. Where a callback comes only after posted work, ShadowLooper.idleMainLooper runs
 * that work before the assertion.
 */
package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.CoBrowseTab;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.meetsdk.CoBrowseSession;
import com.belrazo.meetsdk.CompletionCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.session.MeetSession;
import com.belrazo.meetsdk.session.SessionFactory;
import com.belrazo.meetsdk.session.SessionProvider;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.isdk.SdkClient;
import com.belrazo.meetsdk.session.SessionConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LiveMeetManagerTest extends MeetScreenTestBase {
    /**
     * Shared by every callback object of this class and by the duration listener; emptied with
     * setLength(0) wherever a test starts a new phase.
     */
    private final StringBuilder heard = new StringBuilder();

    private final LiveMeetManager.MeetCallback meetCallback = new LiveMeetManager.MeetCallback() {
        public void onSuccess(String meetId) {
            heard.append("started ").append(meetId);
        }

        public void onError(int errCode, String errMessage) {
            heard.append("error ").append(errCode);
        }
    };

    /**
     * Logs in through the auth interactor as the given local user; its result goes to a fresh
     * Result that nothing reads, so tests rely on the SDK's state afterwards.
     */
    static void login(String email, String password) {
        new AuthInteractorImpl().loginWithLocal(email, null, password, null, null, false, null, null, new Result<>());
    }

    @Test
    public void startInstantMeetWithUsersAndOptions() {
        manager.startMeetWithOptions("Standup", Arrays.asList("U_bob"), "Alice", false, true, true, meetCallback);
        // The start callback arrives only after the main looper runs, and it reports the new
        // meet's session key.
        ShadowLooper.idleMainLooper();
        assertEquals("started " + manager.getSessionKey(), heard.toString());
        assertTrue(LiveMeetManager.isMeetInProgress());
        assertTrue(manager.isHost());
        assertFalse(manager.isAudioMuted());
    }

    @Test
    public void startScheduledMeetFromItsBinder() {
        manager.startMeetFromBinder(new UserBinder("UB_B_review", "U_alice"), new SessionConfig.Params(), meetCallback);
        ShadowLooper.idleMainLooper();
        // Starting from a binder reports the meet's key and keeps that binder as the manager's
        // own.
        assertEquals("started 300100200", heard.toString());
        assertEquals("B_review", manager.getBinder().getObjectId());

        heard.setLength(0);
        // Starting from a second binder reports error code 0 straight away, before any looper
        // idling.
        manager.startMeetFromBinder(new UserBinder("UB_B_plan", "U_alice"), new SessionConfig.Params(), meetCallback);
        assertEquals("error 0", heard.toString());
    }

    /** Records what a manager call hands its callback. */
    static class Done<T> implements CompletionCallback<T> {
        /**
         * Starts as pending, so an ok check also proves the callback ran; for example, an empty
         * file path leaves failed 772.
         */
        String result = "pending";

        public void onCompleted(T value) {
            result = "ok";
        }

        public void onFailed(MeetError error) {
            result = "failed " + error.getCode();
        }
    }

    private final LiveMeetManager.JoinCallback joinCallback = new LiveMeetManager.JoinCallback() {
        public void onStatusChanged(String status) {
            heard.append("joined ").append(status);
        }

        public void onError(int errCode, String errMessage) {
            heard.append("error ").append(errCode);
        }

        public void onHostStatus(LiveMeetManager.HostStatus hostStatus) {
            heard.append("host ").append(hostStatus);
        }
    };

    /**
     * Voip events start with a space so they read as separate words after whatever heard already
     * holds.
     */
    private final LiveMeetManager.VoipCallback voipCallback = new LiveMeetManager.VoipCallback() {
        public void onFailed(MeetError error) {
            heard.append(" voip failed ").append(error.getCode());
        }

        public void onAlreadyJoined() {
            heard.append(" voip joined");
        }
    };

    /**
     * Starts the Standup meet with Bob invited and lets the start callback arrive. It then empties
     * heard so the caller hears only its own events, and returns the session stored under the new
     * key.
     */
    private SessionProvider startMeet() {
        manager.startMeetWithUsers("Standup", Arrays.asList("U_bob"), meetCallback);
        ShadowLooper.idleMainLooper();
        heard.setLength(0);
        return SessionFactory.getInstance().getSession(manager.getSessionKey());
    }

    @Test
    public void joinByIdLeaveAndEndAsHost() {
        // The SDK client is reset and Bob logs in, so the join runs as him.
        SdkClient.reset();
        login("bob@acme.test", "Bob#2024");
        manager.joinMeet("300100200", joinCallback, voipCallback);
        ShadowLooper.idleMainLooper();
        // Only the start is checked, since host or voip events may follow the join status in
        // heard.
        assertTrue(heard.toString(), heard.toString().startsWith("joined 300100200"));
        Done<Void> left = new Done<>();
        manager.leaveMeet(left);
        // Leaving reports ok without idling the looper and clears the in-progress flag; a fresh
        // meet is then ended as host with leaveOrEndMeet(true).
        assertEquals("ok", left.result);
        assertFalse(LiveMeetManager.isMeetInProgress());

        startMeet();
        Done<Void> ended = new Done<>();
        manager.leaveOrEndMeet(true, ended);
        assertEquals("ok", ended.result);
        assertFalse(LiveMeetManager.isMeetInProgress());
    }

    @Test
    public void joinAsGuest() {
        SdkClient.reset();
        manager.joinSessionAsAnonymous("300100200", "Gina", "gina@guest.test", null, joinCallback);
        ShadowLooper.idleMainLooper();
        // A guest join hears only the status, with no host event.
        assertEquals("joined 300100200", heard.toString());
        manager.leaveMeet(null);

        heard.setLength(0);
        // An unknown meet id reports 404 at once.
        manager.joinSessionAsAnonymous("999999999", "Gina", "gina@guest.test", null, joinCallback);
        assertEquals("error 404", heard.toString());
    }

    @Test
    public void audioMuteAndVideo() {
        SessionProvider session = startMeet();
        Participant bob = session.addParticipant("U_bob", "Bob");
        // Bob's audio is joined first so muteAll has a joined participant to silence.
        session.joinAudioOf("U_bob");
        manager.joinAudioWithVoip(false, true, voipCallback);
        ShadowLooper.idleMainLooper();
        assertTrue(manager.isAudioEnabled());
        // The audio provider's mute and unmute take null callbacks and change isAudioMuted
        // straight away.
        manager.getAudioProvider().mute(null);
        assertTrue(manager.isAudioMuted());
        manager.getAudioProvider().unmute(null);
        assertFalse(manager.isAudioMuted());
        Done<Void> muted = new Done<>();
        manager.muteAll(muted);
        assertEquals("ok", muted.result);
        assertEquals(Participant.AudioStatus.Mute, bob.getAudioStatus());

        Done<Void> on = new Done<>();
        // Turning video on both joins video and switches the local feed on; turning it off only
        // needs the local feed to go off.
        manager.turnOnMyVideo(0, on);
        assertEquals("ok", on.result);
        assertTrue(manager.isVideoJoined());
        assertTrue(manager.getVideoProvider().getLocalVideo().isOn());
        manager.turnOffMyVideo(new Done<Void>());
        assertFalse(manager.getVideoProvider().getLocalVideo().isOn());
    }

    @Test
    public void shareScreenFilesAndCoBrowse() throws Exception {
        startMeet();
        Done<Void> screen = new Done<>();
        // Screen share, URL file and whiteboard each report ok through their callbacks without
        // looper idling.
        manager.startScreenShare(new android.content.Intent(), screen);
        assertEquals("ok", screen.result);
        assertTrue(manager.isScreenSharingStarted());
        Done<Void> stopped = new Done<>();
        manager.quitScreenShare(stopped);
        assertFalse(manager.isScreenSharingStarted());

        Done<Void> url = new Done<>();
        manager.startShareUrlFile("https://acme.test/plan.pdf", "Plan", url);
        assertEquals("ok", url.result);
        Done<Void> board = new Done<>();
        manager.startShareWhiteBoard("Ideas", board);
        assertEquals("ok", board.result);
        assertTrue(manager.isFilePresenting());
        Done<Void> file = new Done<>();
        // A real temp file exists on disk, so sharing its path succeeds, while an empty path fails
        // with code 772.
        manager.shareFile(java.io.File.createTempFile("plan", ".pdf").getPath(), file);
        assertEquals("ok", file.result);
        Done<Void> bad = new Done<>();
        manager.shareFile("", bad);
        assertEquals("failed 772", bad.result);

        Done<Void> coBrowse = new Done<>();
        // Co-browse starts from a session built for Alice on one page and ends with quitCoBrowse.
        manager.startCoBrowse(CoBrowseSession.Factory.create("Alice", "U_alice", "https://acme.test"), coBrowse);
        assertEquals("ok", coBrowse.result);
        assertTrue(manager.isCoBrowsing());
        manager.quitCoBrowse(new Done<Void>());
        assertFalse(manager.isCoBrowsing());
    }

    @Test
    public void hostPresenterAndInvite() {
        SessionProvider session = startMeet();
        CoBrowseTab bob = (CoBrowseTab) session.addParticipant("U_bob", "Bob");
        manager.setPresenterTo(bob);
        assertEquals("U_bob", manager.getPresenter().getParticipantId());
        // Handing host to Bob takes it from the local user; the roster then names him as host.
        manager.setHostTo(bob);
        assertFalse(manager.isHost());
        assertEquals("U_bob", manager.getHostRoster().getParticipantId());

        Done<Void> invited = new Done<>();
        // Only the user id list and message are given; the invite the session records prints as
        // that list.
        manager.inviteToMeet(Arrays.asList("U_carol"), null, null, null, null, null, "Join us", invited);
        assertEquals("ok", invited.result);
        assertEquals("[U_carol]", session.getInvites().get(0).toString());
    }

    @Test
    public void recordingStartPauseStop() {
        startMeet();
        manager.setRecordingStatus(MeetSession.RecordingStatus.STARTED);
        assertTrue(manager.isRecording());
        // Paused is checked through getRecordingStatus; stopped ends isRecording.
        manager.setRecordingStatus(MeetSession.RecordingStatus.PAUSED);
        assertEquals(MeetSession.RecordingStatus.PAUSED, manager.getRecordingStatus());
        manager.setRecordingStatus(MeetSession.RecordingStatus.STOPPED);
        assertFalse(manager.isRecording());
    }

    @Test
    public void meetInfoStatusUrlAndDialIn() {
        manager.startMeetFromBinder(new UserBinder("UB_B_review", "U_alice"), new SessionConfig.Params(), meetCallback);
        Result<Integer> status = new Result<>();
        // Status is asked for without idling after starting from the binder; the Result holds 1
        // for this key.
        manager.getMeetStatus("300100200", status);
        assertEquals(1, (int) status.ok());
        // The meet URL ends with the session key.
        assertEquals("https://acme.belrazo.test/300100200", manager.getMeetUrl());
        assertEquals("+1 555 0100 200", manager.getPhoneNumbers().get(0).getNumber());

        Result<com.belrazo.binder.model.entity.Meeting> meeting = new Result<>();
        // The meeting binder is found from the host's user id and the meet key.
        manager.retrieveMeetBinder("U_alice", "300100200", meeting);
        assertEquals("B_review", meeting.ok().getObjectId());
    }

    @Test
    public void durationWarningThenHostEndsTheExpiredMeet() {
        // The host's maximum meet length is set to 30 minutes, 1,800,000 ms, before the meet
        // starts.
        com.belrazo.isdk.protocol.JsonRequest limit = new com.belrazo.isdk.protocol.JsonRequest("SET_PROPERTY");
        limit.setObjectId("U_alice");
        limit.addDataItem("key", "meet_max_host_duration");
        limit.addDataItem("value", String.valueOf(TimeUnit.MINUTES.toMillis(30)));
        SdkClient.getInstance().sendRequest(limit, null);
        com.belrazo.binder.integration.MeetEventNotifier.setMeetListener(new com.belrazo.binder.integration.MeetEventNotifier.MeetListener() {
            // Remaining time is printed in whole minutes, rounded down by toMinutes.
            public void onMeetWillExpire(String meetId, long remaining, long maxDuration) {
                heard.append("expiring ").append(TimeUnit.MILLISECONDS.toMinutes(remaining)).append(";");
            }

            public void onMeetExpired(String meetId, long maxDuration) {
                heard.append("expired;");
            }
        });
        SessionProvider session = startMeet();
        // After 26 of the 30 minutes, the listener has heard one warning with 30 - 26 = 4 minutes
        // left, and nothing yet about expiry.
        ShadowLooper.idleMainLooper(26, TimeUnit.MINUTES);
        assertEquals("expiring 4;", heard.toString());
        // Expiring the session fires the expired event and ends the meet.
        session.expire();
        assertEquals("expiring 4;expired;", heard.toString());
        assertFalse(LiveMeetManager.isMeetInProgress());
        // The listener is held statically, so it is cleared to keep it from hearing later tests'
        // meets.
        com.belrazo.binder.integration.MeetEventNotifier.setMeetListener(null);
    }

    @Test
    public void meetServiceRunsWhileTheMeetDoesAndTaskRemovalLeaves() {
        ContainerIds.register(4, android.app.Activity.class);
        startMeet();
        // getNextStartedService hands out started services in order, so the second call later
        // returns the intent sent after this one.
        android.content.Intent start = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("belrazo.intent.action.START_MEET", start.getAction());
        // The service is created from the start intent and given onStartCommand flags 0 and start
        // id 1, after which it runs in the foreground with a notification.
        MeetService service = Robolectric.buildService(MeetService.class, start).create().startCommand(0, 1).get();
        assertNotNull(Shadows.shadowOf(service).getLastForegroundNotification());
        // Removing the app's task leaves the meet and sends the END_MEET intent.
        service.onTaskRemoved(null);
        assertFalse(LiveMeetManager.isMeetInProgress());
        android.content.Intent end = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("belrazo.intent.action.END_MEET", end.getAction());
    }

    @Test
    public void coBrowseTabsSelectCloseAndStop() {
        startMeet();
        manager.startCoBrowse(CoBrowseSession.Factory.create("Alice", "U_alice", "https://acme.test/a"), new Done<Void>());
        manager.getCoBrowse().openUrl("https://plans.test/b", new Done<Void>());
        CoBrowseTabsPresenterImpl tabs = new CoBrowseTabsPresenterImpl(manager.getCoBrowse());
        // The presenter reads tabs from the co-browse session; the url opened last is the second
        // tab, titled by its host and active.
        tabs.initialize(null);
        assertEquals("plans.test", tabs.getTabs().get(1).getTitle());
        assertTrue(tabs.getTabs().get(1).isActive());
        tabs.selectTab(tabs.getTabs().get(0));
        assertTrue(tabs.getTabs().get(0).isActive());
        // Removing the second tab leaves one; stopCoBrowse then ends co-browsing in the manager.
        tabs.removeTab(tabs.getTabs().get(1));
        assertEquals(1, tabs.getTabs().size());
        tabs.stopCoBrowse();
        assertFalse(manager.isCoBrowsing());
        tabs.cleanup();
    }
}

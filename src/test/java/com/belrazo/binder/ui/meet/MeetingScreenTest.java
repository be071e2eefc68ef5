/*
 * Robolectric tests for the meeting screen as it is reached from Home > Start Meet, the Meetings
 * tab, tapped push notifications, meet links and the ring screen, and for what its user does in
 * it: recording, video, leaving, Up and the floating in-progress bar. Most tests start through
 * startMeetFromHome or standupThatBobJoined from the base class, which leave LiveMeetManager on a
 * live session that the base class's @After then leaves or ends. tapPush builds the intent a
 * tapped notification delivers to MEPNotificationActivity and follows whatever screen it opens, so
 * the push tests depend only on the action and extras they pass.
 */
package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.belrazo.binder.ui.call.impl.CallSessionRegistry;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.meet.ring.RingActivity;
import com.belrazo.meetsdk.session.SessionFactory;
import com.belrazo.meetsdk.session.SessionProvider;
import com.belrazo.mepsdk.ContactsInvitesAndScreensTest;
import com.belrazo.mepsdk.R;
import com.belrazo.mepwl.AppLauncher;
import com.belrazo.mepwl.notification.MEPNotificationActivity;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.CallState;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The meeting screen, as the app opens it and as its user works in it. */
@RunWith(RobolectricTestRunner.class)
public class MeetingScreenTest extends MeetScreenTestBase {

    @Test
    public void homeStartMeetOpensTheMeetingScreenWithMeAsHost() {
        Activity screen = startMeetFromHome();
        assertTrue(AppLauncher.screen(screen), screen instanceof MeetActivity);
        assertTrue(AppLauncher.screen(screen), AppLauncher.screen(screen).contains("1 participant"));
        assertNull(AppLauncher.dialog()); // the Starting... progress went with the Start Meet screen
        assertEquals("U_alice", LiveMeetManager.getInstance().getMyRoster().getParticipantId());
        assertTrue(LiveMeetManager.getInstance().isHost());
        // the ongoing-meet notification of the meet service comes back to it
        MeetService service = Robolectric.buildService(MeetService.class).create().get();
        Intent open = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(MeetActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void theHostStartsPausesAndResumesTheRecordingFromTheMenu() {
        Activity screen = startMeetFromHome();
        // Each entry is the title shown before that click: Start gives Started, Pause gives
        // Paused, Resume gives Started again, and the next Pause gives Paused, which is what the
        // ternary below maps.
        for (String shown : new String[]{"Start Recording", "Pause Recording", "Resume Recording", "Pause Recording"}) {
            assertEquals(shown, shadowOf(screen).getOptionsMenu().findItem(R.id.meet_menu_recording).getTitle().toString());
            shadowOf(screen).clickMenuItem(R.id.meet_menu_recording);
            ShadowLooper.idleMainLooper();
            assertEquals(shown.startsWith("Pause") ? SessionProvider.RecordingState.Paused
                    : SessionProvider.RecordingState.Started, manager.getRecordingState());
        }
    }

    /** Bob, who joined Alice's Standup, may record too (his org lets its members): his menu's Start Recording records the meet. */
    @Test
    public void aParticipantWhoMayRecordStartsTheRecording() throws Exception {
        // manager still holds the host's instance captured before the participant joined, so the
        // assertion reads the meet's recording state from the host's side.
        Activity bobs = standupThatBobJoined();
        shadowOf(bobs).clickMenuItem(R.id.meet_menu_recording);
        ShadowLooper.idleMainLooper();
        assertEquals(SessionProvider.RecordingState.Started, manager.getRecordingState());
        ContactsInvitesAndScreensTest.alicesMeetingScreen(manager); // her device again, whose meet ends after the test
    }

    @Test
    public void videoTurnedOffAndOnAgainOnTheMeetsAudio() {
        Activity screen = startMeetFromHome();
        screen.findViewById(R.id.meet_btn_audio).performClick(); // on audio, Stop Video turns only the camera off
        android.widget.Button video = screen.findViewById(R.id.meet_btn_video);
        // Audio is joined first; the three clicks then toggle only the camera, and each array
        // entry is the label expected after that click.
        for (String shown : new String[]{"Stop Video", "Start Video", "Stop Video"}) {
            video.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(shown, video.getText().toString());
        }
    }

    @Test
    public void theHostsLeaveEndsTheMeetForAll() {
        Activity screen = startMeetFromHome();
        SessionProvider session = SessionFactory.getInstance().getSession(manager.getSessionKey());
        // A second participant is present, so Leave by the host must end the whole session, not
        // just drop the host, and finish the screen.
        session.addParticipant("U_bob", "Bob");
        screen.findViewById(R.id.meet_btn_leave).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(session.isEnded());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aMeetLeftRunningFloatsOverTheAppAndItsTapReturnsToTheMeetingScreen() {
        Activity screen = startMeetFromHome();
        SessionFactory.getInstance().getSession(manager.getSessionKey()).addParticipant("U_bob", "Bob");
        // The first live activity is the main screen, which stays under the meeting screen.
        Activity main = Foreground.getInstance().getLiveActivities().get(0);
        // The outer call backgrounds the main screen; inside it, the meeting screen goes Home and
        // returns, then Up closes it while the meet continues.
        AppLauncher.leaveAndComeBack(main, () -> { // the main screen under the meeting screen
            AppLauncher.leaveAndComeBack(screen, () -> { }); // Home, and back to the meet
            up(screen); // the meet goes on
        });
        ((View) find(main.getWindow().getDecorView(), "Meet in progress").getParent()).performClick();
        Activity back = AppLauncher.follow(main);
        assertTrue(AppLauncher.screen(back), back instanceof MeetActivity && screen.isFinishing());
    }

    /**
     * In the app's first meet, the meeting screen closed by its Up, the app not left: the main screen under it shows the
     * float of the meet, which goes on, also once the closed screen has stopped; its tap returns to the meet, and once the
     * meet has ended it is gone.
     */
    @Test
    public void aMeetingScreenClosedOnARunningMeetLeavesItsFloat() {
        Activity screen = startMeetFromHome();
        SessionFactory.getInstance().getSession(manager.getSessionKey()).addParticipant("U_bob", "Bob");
        Activity main = Foreground.getInstance().getLiveActivities().get(0);
        // Up closes the meeting screen while the main screen is backgrounded; following the main
        // screen afterwards lets the closed screen reach its stopped state.
        AppLauncher.leaveAndComeBack(main, () -> up(screen)); // the main screen under the meeting screen
        AppLauncher.follow(main); // the closed meeting screen stops
        assertTrue(screen.isFinishing() && LiveMeetManager.isMeetInProgress());
        ((View) find(main.getWindow().getDecorView(), "Meet in progress").getParent()).performClick();
        Activity back = AppLauncher.follow(main);
        // Tapping the float must create a new MeetActivity, since the first instance was closed by
        // Up.
        assertTrue(AppLauncher.screen(back), back instanceof MeetActivity && back != screen);
        AppLauncher.leaveAndComeBack(main, () -> up(back));
        AppLauncher.follow(main);
        // Ending as host (true) and idling must take the float off the main screen.
        manager.leaveOrEndMeet(true, null);
        AppLauncher.idle();
        assertNull(find(main.getWindow().getDecorView(), "Meet in progress"));
    }

    /** The Up of the meeting screen's toolbar. */
    private static void up(Activity screen) {
        // Every ImageButton child of the toolbar is clicked; the navigation (Up) button is one,
        // and any other image button there would be clicked as well.
        Toolbar bar = screen.findViewById(R.id.toolbar_meeting_participant);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        }
    }

    @Test
    public void aMeetingLinkCopiedDuringAMeetIsNotOfferedOverIt() {
        Activity screen = startMeetFromHome();
        Activity main = Foreground.getInstance().getLiveActivities().get(0);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // A join link is put on the clipboard while both screens are in the background; coming
        // back to the foreground must start no activity while a meet is active.
        AppLauncher.leaveAndComeBack(main, () -> AppLauncher.leaveAndComeBack(screen, () -> clipboard.setPrimaryClip(
                ClipData.newPlainText("link", "https://acme.belrazo.test/meet?action=join&sessioncode=300100200"))));
        AppLauncher.idle();
        assertNull(shadowOf(AppLauncher.app()).getNextStartedActivity()); // the meet is active: no join offer
    }

    /** A tapped push of the signed-in account, as its notification's intent starts MEPNotificationActivity. */
    public static Activity tapPush(String action, String... extras) {
        // Extras are key/value pairs: extras[i] is a key and extras[i + 1] its value, so
        // ("user_id", "U_alice", "meet_id", "300100200") adds two extras; an odd count would index
        // past the end on the last key.
        Intent intent = MEPNotificationActivity.createIntent(AppLauncher.app()).setAction(action);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        Activity tapped = AppLauncher.start(intent);
        // Advancing the main looper by one second of simulated time runs work posted with delays
        // up to that long, so the screen the notification activity leads to exists before follow
        // looks for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return AppLauncher.follow(tapped);
    }

    @Test
    public void aMeetReminderOpensTheMeetWhoseStartShowsTheMeetingScreen() {
        AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        // A push with action_loc_key MRMA and a meet_id opens that meet's details screen; Start
        // there opens the meeting screen.
        Activity details = tapPush(null, "user_id", "U_alice", "action_loc_key", "MRMA", "meet_id", "300100200");
        Activity screen = tap(details, "Start");
        assertTrue(AppLauncher.screen(screen), screen instanceof MeetActivity);
        assertEquals("Quarterly review", LiveMeetManager.getInstance().getMeetBinder().getName());
    }

    /** Quarterly review was recorded: its details list the recording, and Play opens it in the browser. */
    @Test
    public void aRecordedMeetsDetailsPlayItsRecording() {
        AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://recordings.example.com/RS_review.mp4"));
        // Registering a ResolveInfo for this exact VIEW intent gives the package manager a handler
        // to resolve Play's intent; only the data URIs are compared.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        shadowOf(AppLauncher.app().getPackageManager()).addResolveInfoForIntent(view, browser);
        Activity details = tapPush(null, "user_id", "U_alice", "action_loc_key", "MRMA", "meet_id", "300100200");
        assertTrue(AppLauncher.screen(details), AppLauncher.screen(details).contains("Quarterly review recording"));
        details.findViewById(R.id.iv_play).performClick();
        assertEquals(view.getData(), shadowOf(details).getNextStartedActivity().getData());
    }

    /** Quarterly review's recording, More > Copy to > Retirement plan: that conversation's Files tab lists it. */
    @Test
    public void aRecordingCopiedToAConversationIsListedInItsFiles() {
        AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        Activity details = tapPush(null, "user_id", "U_alice", "action_loc_key", "MRMA", "meet_id", "300100200");
        details.findViewById(R.id.iv_record_more).performClick();
        ((android.app.AlertDialog) AppLauncher.dialog()).getListView().performItemClick(null, 0, 0); // Copy to
        tap(AppLauncher.follow(details), "Retirement plan");
        // A fresh launcher start leads to the conversation list; tapping the conversation and then
        // its Files tab shows where the copy landed.
        Activity files = tap(tap(AppLauncher.start(AppLauncher.launcherIntent()), "Retirement plan"), "Files");
        assertTrue(AppLauncher.screen(files), AppLauncher.screen(files).contains("Quarterly review recording"));
    }

    @Test
    public void acceptOnAMeetNotificationJoinsAndShowsTheMeetingScreen() {
        AppLauncher.startLoggedIn("acme.belrazo.test", "bob@acme.test", "Bob#2024");
        // The accept action carries the target in meetId; the manager must end up on that session
        // key.
        Activity screen = tapPush("com.belrazo.action.ACCEPT_TO_JOIN_MEET", "user_id", "U_bob",
                "meetId", "300100200", "userId", "bob@acme.test");
        assertTrue(AppLauncher.screen(screen), screen instanceof MeetActivity);
        assertEquals("300100200", LiveMeetManager.getInstance().getSessionKey());
    }

    @Test
    public void acceptingAnotherMeetWhileInOneOffersToLeaveIt() {
        startMeetFromHome();
        String first = LiveMeetManager.getInstance().getSessionKey();
        // While hosting one meet, accepting another first shows a leave prompt; only its positive
        // button leaves the first meet and joins the second.
        Activity tapped = tapPush("com.belrazo.action.ACCEPT_TO_JOIN_MEET", "user_id", "U_alice",
                "meetId", "300100200", "userId", "alice@acme.test");
        assertTrue(AppLauncher.screen(tapped), AppLauncher.screen(tapped).contains("You will leave this meet to join the other one."));
        ((AlertDialog) AppLauncher.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity screen = AppLauncher.follow(tapped);
        assertTrue(AppLauncher.screen(screen), screen instanceof MeetActivity);
        assertEquals("300100200", LiveMeetManager.getInstance().getSessionKey());
        assertNull(SessionFactory.getInstance().getSession(first)); // left, as its host: ended
    }

    /** The link of another meet, opened during a meet: Leave on the prompt leaves it and joins the linked one. */
    @Test
    public void aMeetsLinkOpenedDuringAnotherMeetOffersToLeaveIt() {
        startMeetFromHome();
        Activity link = AppLauncher.start(AppLauncher.linkIntent("https://acme.belrazo.test/meet?action=join&sessioncode=300100200"));
        assertTrue(AppLauncher.screen(link), AppLauncher.screen(link).contains("You will leave this meet to join the other one."));
        // The linked meet is joined only after the positive button is pressed.
        assertFalse(link.isFinishing()); // the prompt's screen stays until it is answered
        ((AlertDialog) AppLauncher.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity screen = AppLauncher.follow(link);
        assertTrue(AppLauncher.screen(screen), screen instanceof MeetActivity);
        assertTrue(LiveMeetManager.isCurrentMeet("300100200"));
    }

    @Test
    public void acceptOnTheRingScreenOpensTheCallOnTheMeetingScreen() {
        AppLauncher.startLoggedIn("acme.belrazo.test", "bob@acme.test", "Bob#2024");
        // A push with action_loc_key MIA and a session_key opens the ring screen rather than the
        // details screen.
        Activity ring = tapPush(null, "user_id", "U_bob", "action_loc_key", "MIA", "session_key", "300100200");
        assertTrue(AppLauncher.screen(ring), ring instanceof RingActivity);
        Activity screen = tap(ring, "Accept");
        assertTrue(AppLauncher.screen(screen), screen instanceof MeetActivity);
        assertEquals("300100200", LiveMeetManager.getInstance().getSessionKey());
        // Accepting on the ring screen registers a call session that must already be connected;
        // Leave on the meeting screen ends that call and leaves no meet in progress.
        CallSession call = CallSessionRegistry.getInstance().getActiveSession();
        assertEquals(CallState.CONNECTED, call.getCallState());
        screen.findViewById(R.id.meet_btn_leave).performClick(); // Leave hangs the call up and leaves its meet
        assertEquals(CallState.ENDED, call.getCallState());
        assertFalse(LiveMeetManager.isMeetInProgress());
        assertTrue(screen.isFinishing());
    }
}

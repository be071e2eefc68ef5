package com.belrazo.binder.ui.meet.participant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetScreenTestBase;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.session.SessionFactory;
import com.belrazo.meetsdk.session.SessionProvider;
import com.belrazo.mepsdk.ContactsInvitesAndScreensTest;
import com.belrazo.mepsdk.R;
import com.belrazo.mepwl.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The host's participant list on the meeting screen: make presenter, mute, make host from a row's menu. */
@RunWith(RobolectricTestRunner.class)
public class ParticipantFragmentTest extends MeetScreenTestBase {

    /** The activity's participant list, laid out so that its rows are bound. */
    private static RecyclerView laidOut(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.participant_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /** The item of this title on the menu of the list's row (0: mine, 1: the next one's). */
    private static void pick(Activity activity, int row, String title) {
        RecyclerView list = laidOut(activity);
        list.getChildAt(row).performClick();
        ShadowLooper.idleMainLooper();
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString())) {
                items.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(title + " not offered");
    }

    @Test
    public void hostMakesPresenterMutesAndHandsHostOn() {
        Activity activity = startMeetFromHome();
        SessionProvider session = SessionFactory.getInstance().getSession(manager.getSessionKey());
        Participant bob = session.addParticipant("U_bob", "Bob");
        session.joinAudioOf("U_bob");
        activity.findViewById(R.id.meet_btn_audio).performClick();
        ShadowLooper.idleMainLooper();
        pick(activity, 1, "Make Presenter");
        assertEquals("U_bob", manager.getPresenter().getParticipantId());
        pick(activity, 1, "Mute");
        assertEquals(Participant.AudioStatus.Mute, bob.getAudioStatus());
        pick(activity, 1, "Make Host");
        assertTrue(session.getHostRoster() == bob);
        session.removeParticipant("U_bob"); // Alice takes the host back, so the meet ends after the test
        manager.reclaimHost(null);
    }

    /** Alice, not on the meet's audio yet, picks Call using Internet Audio on her own row: she is on it. */
    @Test
    public void callUsingInternetAudioOnMyRowJoinsTheAudio() {
        Activity activity = startMeetFromHome();
        assertFalse(manager.isAudioEnabled());
        pick(activity, 0, "Call using Internet Audio");
        assertTrue(manager.isAudioEnabled());
    }

    @Test
    public void theRowOfWhoLeavesGoesAndComesBackWhenSheJoinsAgain() {
        Activity activity = startMeetFromHome();
        SessionProvider session = SessionFactory.getInstance().getSession(manager.getSessionKey());
        session.addParticipant("U_bob", "Bob Baker");
        session.addParticipant("U_carol", "Carol Client");
        session.removeParticipant("U_carol");
        ShadowLooper.idleMainLooper();
        laidOut(activity);
        String shown = AppLauncher.screen(activity);
        assertTrue(shown, shown.contains("2 participants") && shown.contains("Alice Archer") && shown.contains("Bob Baker")
                && !shown.contains("Carol Client"));
        session.addParticipant("U_carol", "Carol Client");
        ShadowLooper.idleMainLooper();
        laidOut(activity);
        shown = AppLauncher.screen(activity);
        assertTrue(shown, shown.contains("3 participants") && shown.contains("Alice Archer") && shown.contains("Bob Baker")
                && shown.contains("Carol Client"));
    }

    /** Bob joined Alice's Standup: on his list too, the row of Carol, who comes and leaves, goes. */
    @Test
    public void theRowOfWhoLeavesGoesFromTheListOfOneWhoIsNotTheHost() throws Exception {
        Activity bobs = standupThatBobJoined();
        SessionProvider session = SessionFactory.getInstance().getSession(LiveMeetManager.getInstance().getSessionKey());
        session.addParticipant("U_carol", "Carol Client");
        session.removeParticipant("U_carol");
        ShadowLooper.idleMainLooper();
        laidOut(bobs);
        String shown = AppLauncher.screen(bobs);
        assertTrue(shown, shown.contains("Bob Baker") && !shown.contains("Carol Client"));
        ContactsInvitesAndScreensTest.alicesMeetingScreen(manager); // back on Alice's device, who ends the meet
    }

    /** Alice starts Standup from the Meetings tab, Bob joins it on his device; Alice removes him from her participant list, which ends his meet. */
    @Test
    public void theHostRemovesAParticipantFromTheList() throws Exception {
        standupThatBobJoined();
        LiveMeetManager bobs = LiveMeetManager.getInstance();
        assertFalse(bobs.getSessionKey().isEmpty());
        Activity alices = ContactsInvitesAndScreensTest.alicesMeetingScreen(manager);
        pick(alices, 1, "Remove");
        AppLauncher.idle();
        String shown = AppLauncher.screen(alices);
        assertTrue(shown, shown.contains("1 participant\n") && shown.contains("Alice Archer") && !shown.contains("Bob Baker"));
        assertTrue(bobs.getSessionKey().isEmpty()); // his meet ended
    }

    /** Alice hosts Standup that Bob joined: her participant list offers Invite (his does not), and Carol picked there is rung. */
    @Test
    public void theHostInvitesFromTheParticipantList() throws Exception {
        Activity bobs = standupThatBobJoined();
        assertFalse(((Toolbar) bobs.findViewById(R.id.toolbar_meeting_participant)).getMenu().findItem(R.id.menu_item_text).isVisible());
        Activity alices = ContactsInvitesAndScreensTest.alicesMeetingScreen(manager);
        MenuItem invite = ((Toolbar) alices.findViewById(R.id.toolbar_meeting_participant)).getMenu().findItem(R.id.menu_item_text);
        assertTrue(invite.isVisible());
        invite.getActionView().findViewById(R.id.tv_menu_branding_text).performClick();
        Activity picker = AppLauncher.follow(alices);
        ContactsInvitesAndScreensTest.tap(picker, "Carol Client");
        picker.findViewById(R.id.action_view_add).performClick();
        AppLauncher.idle();
        assertTrue(SessionFactory.getInstance().getSession(manager.getSessionKey()).getInvites().toString().contains("U_carol"));
    }
}

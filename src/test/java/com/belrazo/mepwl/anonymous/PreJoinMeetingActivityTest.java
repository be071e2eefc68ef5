/*
 * Checks the anonymous pre-join form for meeting links. A meeting link opened while signed out
 * shows the form. An empty name is refused with a required-field error and no meet starts; a
 * filled name opens the meeting screen with the guest in its roster. A second test keeps the
 * host's LiveMeetManager, sets up another for a signed-out guest, and checks that the host's meet
 * goes on after the guest leaves. After each test, the meet on the current manager is left and all
 * activities are closed.
 */
package com.belrazo.mepwl.anonymous;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetActivity;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.ContactsInvitesAndScreensTest;
import com.belrazo.mepsdk.SdkSession;
import com.belrazo.mepsdk.meet.MeetsFromTheListsTest;
import com.belrazo.mepwl.AppLauncher;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.meet.HandleJoinMeetActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** A guest joins a meet from the pre-join form: the name is required, then the meeting screen opens. */
@RunWith(RobolectricTestRunner.class)
public class PreJoinMeetingActivityTest {
    @After
    public void leave() {
        LiveMeetManager.getInstance().leaveOrEndMeet(false, null);
        AppLauncher.closeAll();
    }

    @Test
    public void aGuestNeedsANameToJoin() throws Exception {
        SdkClient.reset();
        // Clears LiveMeetManager's static instance field by reflection, so initialize below starts
        // from no manager at all.
        Field instance = LiveMeetManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        LiveMeetManager.initialize(AppLauncher.app());
        // a meeting link opened while logged out
        HandleJoinMeetActivity.start(AppLauncher.app(), Uri.parse("https://acme.belrazo.test/meet?action=join&sessioncode=300100200"));
        // Follows with no activity of its own, since the join screen was started from the
        // application context.
        Activity form = AppLauncher.follow(null);
        assertEquals(PreJoinMeetingActivity.class, form.getClass());

        form.findViewById(R.id.btn_join).performClick();
        AppLauncher.idle();
        // The join click with an empty name shows the required-field error on the name layout.
        assertEquals(form.getString(R.string.Required_field),
                String.valueOf(((TextInputLayout) form.findViewById(R.id.input_layout_name)).getError()));
        assertFalse(LiveMeetManager.isMeetInProgress());

        ((TextView) form.findViewById(R.id.edit_name)).setText("Gail Guest");
        ((TextView) form.findViewById(R.id.edit_email)).setText("gail@guest.test");
        form.findViewById(R.id.btn_join).performClick();
        Activity meet = AppLauncher.follow(form);
        // Joining finishes the form.
        assertTrue(form.isFinishing());
        assertEquals(MeetActivity.class, meet.getClass()); // the meeting screen, with the guest in its roster
        String screen = AppLauncher.screen(meet);
        assertTrue(screen, screen.contains("300100200") && screen.contains("Gail Guest"));
    }

    /** Alice hosts Quarterly review; Gail Guest joins it from a signed-out device and leaves: Alice's meet goes on, with her in it. */
    @Test
    public void aGuestsLeaveLeavesTheHostInTheMeet() throws Exception {
        String link = "https://acme.belrazo.test/meet?action=join&sessioncode=300100200";
        AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        AppLauncher.start(AppLauncher.linkIntent(link));
        // Alice's manager is kept in a variable before another is set up, so her meeting screen
        // can still be read afterwards.
        LiveMeetManager alices = LiveMeetManager.getInstance();
        MeetsFromTheListsTest.meetManagerOf(null); // Gail's device, signed out
        LiveMeetManager.initialize(AppLauncher.app());
        // Logging out makes the guest's device signed out before the link is opened.
        SdkSession.logout(null);
        Activity form = AppLauncher.start(AppLauncher.linkIntent(link));
        ((TextView) form.findViewById(R.id.edit_name)).setText("Gail Guest");
        form.findViewById(R.id.btn_join).performClick();
        AppLauncher.follow(form).findViewById(R.id.meet_btn_leave).performClick();
        String screen = AppLauncher.screen(ContactsInvitesAndScreensTest.alicesMeetingScreen(alices));
        // After Gail leaves, Alice's screen is expected to show one participant, herself.
        assertTrue(screen, screen.contains("1 participant") && screen.contains("Alice Archer") && !screen.contains("Gail Guest"));
    }
}

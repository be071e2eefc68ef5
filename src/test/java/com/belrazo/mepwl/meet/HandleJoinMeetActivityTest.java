/*
 * Meeting-link tests on the Acme portal, driven through AppLauncher. In the first, a link is put
 * on the clipboard while the app is away, and HandleJoinMeetActivity must offer it on return. The
 * second and third open the same link as an intent and check MeetActivity, its session key and
 * whether the opener is host. The last schedules a meet and ends it with MeetsFromTheListsTest's
 * helpers, then opens its link after bobsDevice(); it expects no meet and an explanatory toast.
 */
package com.belrazo.mepwl.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetActivity;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.meet.MeetsFromTheListsTest;
import com.belrazo.mepwl.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** A meeting link copied while the app was in the background, seen when it comes back. */
@RunWith(RobolectricTestRunner.class)
public class HandleJoinMeetActivityTest {

    @Test
    public void aCopiedMeetingLinkIsOfferedWhenTheAppComesToTheForeground() {
        Activity main = AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard is changed inside the callback, while the app is away. The link sits
        // inside longer text after "Join: ", so it has to be found within the text.
        AppLauncher.leaveAndComeBack(main, () -> clipboard.setPrimaryClip(
                ClipData.newPlainText("link", "Join: https://acme.belrazo.test/meet?action=join&sessioncode=300100200")));
        // Follows from the main screen to the activity started when the app returned.
        Activity screen = AppLauncher.follow(main);
        assertTrue(AppLauncher.screen(screen), screen instanceof HandleJoinMeetActivity);
        // The dump shows the dialog's title, then the detected link indented by two spaces.
        assertTrue(AppLauncher.screen(screen), AppLauncher.screen(screen).contains("Meeting Link Detected\n"
                + "  https://acme.belrazo.test/meet?action=join&sessioncode=300100200"));
    }

    @Test
    public void aSignedInMemberOpensAMeetingLinkAndJoinsTheMeet() {
        AppLauncher.startLoggedIn("acme.belrazo.test", "bob@acme.test", "Bob#2024");
        Activity screen = AppLauncher.start(AppLauncher.linkIntent("https://acme.belrazo.test/meet?action=join&sessioncode=300100200"));
        assertTrue(AppLauncher.screen(screen), screen instanceof MeetActivity);
        // The session key is the link's sessioncode value.
        assertEquals("300100200", LiveMeetManager.getInstance().getSessionKey());
        assertTrue(AppLauncher.screen(screen), AppLauncher.screen(screen).contains("Bob Baker"));
        assertFalse(LiveMeetManager.getInstance().isHost()); // the first one in, who is not the meet's host
        // The details menu item is selected on the meet's options menu.
        Shadows.shadowOf(screen).clickMenuItem(R.id.meet_menu_details);
        Activity details = AppLauncher.follow(screen);
        // Details opens a separate activity that stays open.
        assertTrue(AppLauncher.screen(details), details != screen && !details.isFinishing());
        screen.findViewById(R.id.meet_btn_leave).performClick(); // Bob leaves the meet and its screen
        // Leaving ends Bob's meet in the manager, and the meet screen finishes.
        assertFalse(LiveMeetManager.isMeetInProgress());
        assertTrue(screen.isFinishing());
    }

    /** Alice opens the link of her own meet, which no one is in: she is its host, as when she starts it. */
    @Test
    public void theHostWhoOpensHerMeetsLinkIsItsHost() {
        AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        Activity screen = AppLauncher.start(AppLauncher.linkIntent("https://acme.belrazo.test/meet?action=join&sessioncode=300100200"));
        assertTrue(AppLauncher.screen(screen), screen instanceof MeetActivity);
        assertTrue(LiveMeetManager.getInstance().isHost());
    }

    @Test
    public void theLinkOfAMeetThatEndedOpensNoSession() throws Exception {
        Activity main = AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        // The key comes from the scheduled meet, so the link below points to a real meet.
        String key = MeetsFromTheListsTest.schedule("Review call").getMeetSessionKey(); // Bob invited
        MeetsFromTheListsTest.fromHomeTab(main, "Review call").findViewById(R.id.meet_btn_leave).performClick(); // started, ended
        MeetsFromTheListsTest.bobsDevice();
        AppLauncher.start(AppLauncher.linkIntent("https://acme.belrazo.test/meet?action=join&sessioncode=" + key));
        assertFalse(LiveMeetManager.isMeetInProgress());
        // The ended meet is reported by toast rather than by opening a screen.
        assertEquals("This meet has ended or does not exist.", ShadowToast.getTextOfLatestToast());
    }
}

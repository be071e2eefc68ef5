/*
 * Opens the running meet's details from the meeting screen's menu and checks both the id shown and
 * the text handed to the share chooser.
 */
package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.belrazo.mepsdk.R;
import com.belrazo.mepwl.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The running meet's details, from the meeting screen's menu, shared with its link and the org's dial-in number. */
@RunWith(RobolectricTestRunner.class)
public class MeetDetailFragmentTest extends MeetScreenTestBase {

    @Test
    public void theMeetingScreensMenuShowsTheDetailsAndSharesTheLinkWithTheLocalDialIn() {
        Activity screen = startMeetFromHome();
        shadowOf(screen).clickMenuItem(R.id.meet_menu_details);
        Activity details = AppLauncher.follow(screen);
        String key = manager.getSessionKey();
        // The id is shown with spaces, so they are removed before comparing it with the session
        // key.
        assertEquals(key, ((TextView) details.findViewById(R.id.tv_id)).getText().toString().replace(" ", ""));

        details.findViewById(R.id.iv_meet_share).performClick();
        AppLauncher.idle();
        Intent chooser = shadowOf(AppLauncher.app()).getNextStartedActivity();
        // The chooser carries the send intent in EXTRA_INTENT; its text must hold the meet link
        // and the dial-in number and end with the local dial-in link.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("https://acme.belrazo.test/" + key) && text.contains("+1 555 0100 200")
                && text.endsWith("Local dial-in numbers: https://acme.belrazo.test/dialin"));
    }
}

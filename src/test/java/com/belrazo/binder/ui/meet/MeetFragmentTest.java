/*
 * Robolectric tests that drive the meeting screen started from the Home tab through its buttons
 * and Share menu, checking both the visible labels and the LiveMeetManager state each tap changes.
 * Each test opens the screen through openMeetScreen, which adds a second participant to the
 * backend session and drains the main looper so the roster shows two people. The share flows use
 * the base class helpers in a fixed order: share picks a Share menu item, then answer returns an
 * OK result to the activity the screen asked for.
 */
package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.meetsdk.session.SessionFactory;
import com.belrazo.mepsdk.R;
import com.belrazo.mepwl.AppLauncher;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The meeting screen opened from Home > Start Meet: its roster, my own audio and video, what I share. */
@RunWith(RobolectricTestRunner.class)
public class MeetFragmentTest extends MeetScreenTestBase {

    /**
     * Starts the meet as host, then adds U_bob to the session found by the manager's current key;
     * idling the main looper afterwards lets queued roster updates reach the views before a test
     * reads them.
     */
    private Activity openMeetScreen() {
        Activity screen = startMeetFromHome();
        SessionFactory.getInstance().getSession(manager.getSessionKey()).addParticipant("U_bob", "Bob");
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void showsTheRosterAndTogglesMyAudioAndVideo() {
        Activity activity = openMeetScreen();

        RecyclerView roster = activity.findViewById(R.id.participant_list);
        // Two rows: the host plus the participant added in openMeetScreen.
        assertEquals(2, roster.getAdapter().getItemCount());
        TextView count = activity.findViewById(R.id.meet_participant_count);
        assertEquals("2 participants", count.getText().toString()); // Bob joined
        // No looper idle follows, so the assertion below needs the count label to update as soon
        // as the session drops the participant; one person gives the singular wording.
        SessionFactory.getInstance().getSession(manager.getSessionKey()).removeParticipant("U_bob");
        assertEquals("1 participant", count.getText().toString());
        // Puts the participant back so the rest of the test runs with two people, as
        // openMeetScreen left it.
        SessionFactory.getInstance().getSession(manager.getSessionKey()).addParticipant("U_bob", "Bob");

        Button audio = activity.findViewById(R.id.meet_btn_audio);
        // The audio button's label cycles: Join Audio before joining, Mute once joined, then
        // Unmute and Mute as each later click toggles muting.
        assertEquals("Join Audio", audio.getText().toString());
        audio.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(manager.isAudioEnabled());
        assertEquals("Mute", audio.getText().toString());
        audio.performClick();
        assertTrue(manager.isAudioMuted());
        assertEquals("Unmute", audio.getText().toString());
        audio.performClick();
        assertFalse(manager.isAudioMuted());

        Button video = activity.findViewById(R.id.meet_btn_video);
        video.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(manager.getVideoProvider().getLocalVideo().isOn());
        assertEquals("Stop Video", video.getText().toString());
        video.performClick();
        assertFalse(manager.getVideoProvider().getLocalVideo().isOn());
    }

    @Test
    public void sharesMyScreenThroughItsServiceThenPresentsAFileAndAWhiteboard() throws Exception {
        Activity screen = openMeetScreen();
        share(screen, "Share Screen");
        // Share Screen asks for a capture permission first; answering with RESULT_OK and an empty
        // Intent is what lets sharing start and the service be launched.
        answer(screen, new Intent());
        assertTrue(manager.isScreenSharingStarted());
        List<Intent> services = shadowOf(AppLauncher.app()).getAllStartedServices();
        // The last started service is taken because the list holds every service started during
        // the test.
        Intent service = services.get(services.size() - 1);
        assertEquals(ScreenShareService.class.getName(), service.getComponent().getClassName());
        // The default of 0 differs from RESULT_OK (-1), so a missing result_code extra fails this
        // check.
        assertEquals(Activity.RESULT_OK, service.getIntExtra("result_code", 0));
        manager.getScreenShare().setPaused(true); // the engine pauses the shared screen: its placeholder
        assertTrue(AppLauncher.screen(screen), AppLauncher.screen(screen).contains("Screen sharing is paused"));
        manager.getScreenShare().setPaused(false);
        assertFalse(AppLauncher.screen(screen), AppLauncher.screen(screen).contains("Screen sharing is paused"));
        share(screen, "Stop Sharing");
        assertFalse(manager.isScreenSharingStarted());
        assertEquals(ScreenShareService.class.getName(), shadowOf(AppLauncher.app()).getNextStoppedService().getComponent().getClassName());

        // A real temporary file gives Uri.fromFile a path to hand back as the picker's result
        // data.
        File plan = File.createTempFile("plan", ".pdf");
        share(screen, "Present a File");
        answer(screen, new Intent().setData(Uri.fromFile(plan)));
        assertTrue(manager.isFilePresenting());
        share(screen, "Stop Sharing");
        assertFalse(manager.isFilePresenting());

        // Whiteboard has no picker step, so no answer call follows and file presenting turns on
        // directly.
        share(screen, "Whiteboard");
        assertTrue(manager.isFilePresenting());
    }
}

package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.meetsdk.session.SessionConfig;
import com.belrazo.meetsdk.session.SessionFactory;
import com.belrazo.mepsdk.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowLooper;

/** The live meet screen: its roster, and my own audio and video controls. */
@RunWith(RobolectricTestRunner.class)
public class MeetFragmentTest extends MeetScreenTestBase {

    private MXStackActivity openMeetScreen() {
        manager.startMeetFromBinder(new UserBinder("UB_B_review", "U_alice"), new SessionConfig.Params(), null);
        ShadowLooper.idleMainLooper();
        SessionFactory.getInstance().getSession(manager.getSessionKey()).addParticipant("U_bob", "Bob");
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class)
                        .putExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS, MeetFragment.class.getName()))
                .setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Picks the share menu's item and answers the screen it opens with data. */
    private static void share(MXStackActivity activity, String item, Intent data) {
        activity.findViewById(R.id.meet_btn_share).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (item.equals(menu.getMenu().getItem(i).getTitle().toString())) {
                Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
            }
        }
        if (data != null) {
            Intent asked = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
            Shadows.shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, data);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void showsTheRosterAndTogglesMyAudioAndVideo() {
        MXStackActivity activity = openMeetScreen();

        assertEquals("2 participants", ((TextView) activity.findViewById(R.id.meet_participant_count)).getText().toString());
        RecyclerView roster = activity.findViewById(R.id.participant_list);
        assertEquals(2, roster.getAdapter().getItemCount());

        Button audio = activity.findViewById(R.id.meet_btn_audio);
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
    public void sharesMyScreenAndPresentsAFile() throws Exception {
        MXStackActivity activity = openMeetScreen();
        share(activity, "Share Screen", new Intent());
        assertTrue(manager.isScreenSharingStarted());
        share(activity, "Stop Sharing", null);
        assertFalse(manager.isScreenSharingStarted());

        File plan = File.createTempFile("plan", ".pdf");
        share(activity, "Present a File", new Intent().setData(Uri.fromFile(plan)));
        assertTrue(manager.isFilePresenting());
        share(activity, "Stop Sharing", null);
        assertFalse(manager.isFilePresenting());
    }
}

/*
 * Checks CallNowFragment's Start action. It covers starting an instant meet that invites the
 * picked people, and refusing to start when the participant limit is exceeded. Each test hosts the
 * fragment in a fresh activity, picks people through the invite screen's result path, then selects
 * Start. The outcome is read through LiveMeetManager, SessionFactory and the latest dialog.
 * manager comes from MeetScreenTestBase.
 */
package com.belrazo.mepsdk.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetScreenTestBase;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.meetsdk.session.SessionFactory;
import com.belrazo.mepsdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CallNowFragmentTest extends MeetScreenTestBase {
    private AppCompatActivity activity;
    private CallNowFragment fragment;

    @Before
    public void open() {
        org.robolectric.android.controller.ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is applied before setup so that the fragment's views inflate under it.
        controller.get().setTheme(R.style.Theme_MaterialComponents_Light_NoActionBar);
        activity = controller.setup().get();
        fragment = new CallNowFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    /** People picked in the invite screen come back as the selection. */
    private void pick(String... userIds) {
        // The add button sits in the last child of the members layout, after any picked rows.
        LinearLayout members = activity.findViewById(R.id.layout_members);
        members.getChildAt(members.getChildCount() - 1).findViewById(R.id.contact_add).performClick();
        Intent invite = Shadows.shadowOf(activity).getNextStartedActivity();
        ArrayList<ContactInfo> picked = new ArrayList<>();
        for (String id : userIds) {
            // Contacts are built by id with InviteSendListenerTest's helper.
            picked.add(InviteSendListenerTest.user(id));
        }
        // Returns the picked list to the fragment as a RESULT_OK result for the invite intent it
        // started, under the "contacts" extra.
        Shadows.shadowOf(activity).receiveResult(invite, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("contacts", picked));
        // The result is handled through the main looper, so idling applies the selection before
        // the test goes on.
        ShadowLooper.idleMainLooper();
    }

    /** Start makes an instant meet and invites the people picked; the screen closes. */
    @Test
    public void instantMeetStartedWithPickedContacts() {
        pick("U_bob", "U_carol");
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_start));
        ShadowLooper.idleMainLooper();

        assertTrue(LiveMeetManager.isMeetInProgress());
        // The session records one batch of invites holding both picked ids, in pick order.
        assertEquals("[[U_bob, U_carol]]", SessionFactory.getInstance().getSession(manager.getSessionKey()).getInvites().toString());
        // Once the meet is started, the hosting activity is finishing.
        assertTrue(activity.isFinishing());
    }

    /** Five picked and the user make six, over Acme's five: the alert shows and Start is refused. */
    @Test
    public void participantLimitRefusesStart() {
        pick("U_bob", "U_carol", "U_dan", "U_erin", "U_gina");
        TextView alert = activity.findViewById(R.id.tv_meet_alert);
        assertEquals(View.VISIBLE, alert.getVisibility());
        // The alert shows as soon as the picks exceed the limit, before Start is pressed.
        assertTrue(alert.getText().toString().endsWith("(6/5)"));

        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_start));
        // Start now opens an alert dialog instead of a meet, and no meet is in progress
        // afterwards.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Unable to start", Shadows.shadowOf(dialog).getTitle().toString());
        assertFalse(LiveMeetManager.isMeetInProgress());
    }
}

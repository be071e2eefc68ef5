/*
 * Drives the meet details screen inside MXStackActivity against the backend seeded by
 * MeetScreenTestBase. open builds the activity with the meet in its arguments, click presses a
 * control and returns its label, and chooseScope answers the dialog that a recurring meet shows.
 * Each test signs in, sometimes schedules a meet as the host and invites a second user, then opens
 * the screen as the user under test. Results are read back from a freshly constructed UserBinder
 * or from the backend. login does not reset the client, so state from the base's set-up and from
 * earlier steps in the same test carries over.
 */
package com.belrazo.mepsdk.flow.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.model.interactor.MeetInteractor;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.meet.MeetScreenTestBase;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.SdkSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

/** The meet details screen, opened on a meet as the notifications open it (it handles the meet itself). */
@RunWith(RobolectricTestRunner.class)
public class MeetDetailsFragmentTest extends MeetScreenTestBase {
    /**
     * Set by open and replaced on each call, so click and the assertions act on the most recently
     * opened screen.
     */
    private MXStackActivity activity;
    private MeetDetailsFragment screen;

    /** Signs in on the backend that the base's set-up seeded, keeping what was done before. */
    private static void login(String user, String password) {
        // Initialises the session and its base domain before the local login; the login's result
        // argument is null, so this helper does not check whether sign-in succeeded.
        SdkSession.initialize(RuntimeEnvironment.getApplication());
        SdkSession.setBaseDomain("acme.belrazo.test", "acme-client");
        new AuthInteractorImpl().loginWithLocal(user + "@acme.test", null, password, null, null, false, null, null, null);
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private void open(UserBinder meet) {
        Bundle args = new Bundle();
        args.putBoolean("arg_handler", true);
        // Wraps a view object built from the meet with Parceler so it fits in the Bundle.
        args.putParcelable("arg_meet_from_calendar", Parcels.wrap(UserBinderVO.fromUserBinder(meet)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class)
                .putExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS, MeetDetailsFragment.class.getName())
                .putExtra(MXStackActivity.EXTRA_FRAGMENT_ARGS, args);
        activity = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        // The screen is taken as the first fragment in the activity's manager.
        screen = (MeetDetailsFragment) activity.getSupportFragmentManager().getFragments().get(0);
        idle();
    }

    private String click(int id) {
        View v = activity.findViewById(id);
        // Reads the label before clicking, since the click may change the text or replace the
        // screen; views without text give an empty string.
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
        v.performClick();
        idle();
        return text;
    }

    /** Alice schedules a meet for tomorrow (repeating by rrule when given) and invites Bob. */
    private UserBinder schedule(String rrule) {
        login("alice", "Alice#2024");
        // Rounds down to the current whole hour and adds 24 hours: at 09:37 the meet starts at
        // 09:00 the next day, a future start on an hour boundary.
        long start = (System.currentTimeMillis() / 3600000L + 24) * 3600000L;
        Result<UserBinder> scheduled = new Result<>();
        MeetInteractor meets = new MeetInteractor();
        meets.scheduleMeet("Weekly sync", start, start + 3600000L, "UTC", null, "Goals", false, rrule,
                0L, Collections.<String, String>emptyMap(), scheduled);
        InviteesVO invitees = new InviteesVO();
        invitees.setUserIds(Collections.singletonList("U_bob"));
        // The invitation is added after scheduling and its result is not checked; the meet
        // returned is the one from scheduling.
        meets.inviteToMeet(scheduled.ok(), null, invitees, new Result<>());
        return scheduled.ok();
    }

    /** Picks the option at this place in the recurring-meet dialog (0 this meeting, 2 all meetings) and confirms. */
    private void chooseScope(int option) {
        // The recurring-scope question is found under its tag in the screen's child fragment
        // manager and read as a framework AlertDialog.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ((DialogFragment) screen.getChildFragmentManager()
                .findFragmentByTag("update_recurring_meet_confirm_dlg")).getDialog();
        RecyclerView options = (RecyclerView) dialog.findViewById(R.id.recycler_view);
        // A detached RecyclerView has no child rows until it is measured and laid out; the fixed
        // 480 by 2000 size gives the option rows room to exist so getChildAt can reach them.
        options.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        options.layout(0, 0, 480, 2000);
        options.getChildAt(option).performClick();
        // The chosen option only takes effect once the positive button confirms it.
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void declineScheduledMeet() {
        login("bob", "Bob#2024");
        UserBinder meet = new UserBinder("UB_B_review", "U_bob");
        open(meet);
        // The invitee starts at rsvp status 0; after Decline, a freshly built UserBinder on the
        // same ids reads 30, which shows the change reached the backend and not just this object.
        assertEquals(0, meet.getRsvpStatus());
        assertEquals("Decline", click(R.id.btn_action_1));
        assertEquals(30, new UserBinder("UB_B_review", "U_bob").getRsvpStatus());
        // Reopening on a fresh object shows the declined state as it was loaded, not as the click
        // left it.
        open(new UserBinder("UB_B_review", "U_bob"));
        assertEquals("Invitation Declined", ((TextView) activity.findViewById(R.id.tv_invitation)).getText().toString());
        assertEquals("No reminder", ((TextView) activity.findViewById(R.id.tv_meet_remind)).getText().toString());
    }

    /** Once the meet ended, its host deletes it from the screen (confirmed): the backend no longer has it. */
    @Test
    public void endedMeetDeletedByItsHost() {
        login("alice", "Alice#2024");
        open(new UserBinder("UB_B_review", "U_alice"));
        // For the host, the second action starts the meet; leaveOrEndMeet(true, null) on the
        // base's manager then ends it, so the reopened screen offers delete.
        click(R.id.btn_action_2);
        manager.leaveOrEndMeet(true, null);
        idle();
        open(new UserBinder("UB_B_review", "U_alice"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_delete_meet).getVisibility());
        click(R.id.btn_delete_meet);
        // The first click only brings up delete_confirm_dlg; the delete is confirmed through its
        // positive button.
        DialogFragment dialog = (DialogFragment) screen.getChildFragmentManager().findFragmentByTag("delete_confirm_dlg");
        ((android.app.AlertDialog) dialog.getDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The board is looked up under its id without the UB_ prefix that the UserBinder id
        // carries.
        assertFalse(SdkClient.getInstance().getBackend().hasObject("B_review"));
        assertTrue(activity.isFinishing()); // the details of the deleted meet close
    }

    /** Bob answers a repeating meet: Decline goes to the whole series at first; once answered, Accept asks the scope. */
    @Test
    public void acceptRecurringMeetWithItsScope() {
        UserBinder series = schedule("FREQ=WEEKLY;COUNT=4");
        login("bob", "Bob#2024");
        // The invitee's view of the series: UB_ plus the series' board id, with the invitee's user
        // id.
        UserBinder meet = new UserBinder("UB_" + series.getBoardId(), "U_bob");
        open(meet);
        assertEquals("Decline", click(R.id.btn_action_1));
        // The first Decline applies without a scope dialog, and the status read on the same object
        // becomes 30.
        assertEquals(30, meet.getRsvpStatus());

        assertEquals("Accept", click(R.id.btn_action_2));
        // Once answered, Accept brings up the scope dialog; option 2 (all meetings) sets status 20
        // and leaves rsvp_occurrence_start at 0, so no single occurrence is recorded.
        chooseScope(2);
        assertEquals(20, meet.getRsvpStatus());
        assertEquals(0, meet.getLong("rsvp_occurrence_start"));

        assertEquals("Accept", click(R.id.btn_action_2));
        chooseScope(0);
        // Option 0 (this meeting) stores the occurrence's start, here the series' first scheduled
        // start.
        assertEquals(series.getScheduledStartTime(), meet.getLong("rsvp_occurrence_start"));
    }

    /** Bob's share copies the meet's link; Remind me opens the offset picker and the offset picked is saved. */
    @Test
    public void shareLinkAndRemindMe() {
        UserBinder scheduled = schedule(null);
        login("bob", "Bob#2024");
        UserBinder meet = new UserBinder("UB_" + scheduled.getBoardId(), "U_bob");
        open(meet);
        // The share icon puts text on the clipboard; the assertion only needs it to contain the
        // meet URL, and it prints the copied text when it fails.
        click(R.id.iv_share_link);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String shared = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(shared, meet.getMeetUrl() != null && shared.contains(meet.getMeetUrl()));

        click(R.id.layout_remind_me);
        // Remind me starts the offset picker for a result; the test builds that picker from the
        // recorded intent, taps row 3 and hands its result code and intent back to the details
        // activity.
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        android.app.Activity picker = Robolectric.buildActivity(MXStackActivity.class, asked.intent).setup().get();
        idle();
        ListView offsets = (ListView) picker.findViewById(R.id.list_offsets);
        offsets.performItemClick(offsets.getChildAt(3), 3, 3);
        Shadows.shadowOf(activity).receiveResult(asked.intent, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
        idle();
        // Row 3 of the offset list saves a 15-minute reminder, 900,000 ms, read back through a
        // fresh UserBinder.
        assertEquals(15 * 60000L, new UserBinder(meet.getId(), "U_bob").getReminderInterval());
    }
}

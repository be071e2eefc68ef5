/*
 * Tests the meet edit screen hosted in MXStackActivity. schedule resets the client, signs in the
 * host, creates a meet and opens the screen on it, keeping activity and screen for the helpers.
 * Edits go through real views or through the listeners of the date, time, repeat, reminder and
 * invite pickers. save presses the action-bar button, and a recurring meet is finished through
 * chooseScope. Saved values are read back through a new UserBinder on the same ids, and the
 * split-occurrence test also listens on the EventBus for the meet the screen posts.
 */
package com.belrazo.mepsdk.flow.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.model.interactor.MeetInteractor;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

/** The meet edit screen: a host changes a single and a recurring meet and saves it to the backend. */
@RunWith(RobolectricTestRunner.class)
public class MeetFlowEditFragmentTest {
    /**
     * Both are set by schedule, which every test calls first, so the helpers act on the screen of
     * the current test.
     */
    private MXStackActivity activity;
    private MeetFlowEditFragment screen;

    /**
     * The reset makes each test begin from the seeded backend plus only the meet created in this
     * call.
     */
    private UserBinder schedule(String topic, long start, String rrule) {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        Result<UserBinder> scheduled = new Result<>();
        new MeetInteractor().scheduleMeet(topic, start, start + 3600000L, "UTC", null, "Goals", false, rrule,
                -1L, Collections.<String, String>emptyMap(), scheduled);
        UserBinder meet = scheduled.ok();
        Bundle args = new Bundle();
        // The screen reads the meet from the UserBinderVO key, wrapped with Parceler to fit in the
        // Bundle.
        args.putParcelable("UserBinderVO", Parcels.wrap(UserBinderVO.fromUserBinder(meet)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class)
                .putExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS, MeetFlowEditFragment.class.getName())
                .putExtra(MXStackActivity.EXTRA_FRAGMENT_ARGS, args);
        activity = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        screen = (MeetFlowEditFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // Lets the screen finish its main-looper work before any view is looked up.
        idle();
        return meet;
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a row's screen and hands back the answer that the screen gives for the tapped item. */
    private void pickInScreenOf(int row, int item) {
        // Each picker opens as another MXStackActivity for a result; Robolectric only records that
        // intent, so the test builds the picker itself and passes its result back by hand.
        activity.findViewById(row).performClick();
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(MXStackActivity.class, asked.intent).setup().get();
        idle();
        ListView list = (ListView) picker.findViewById(R.id.list_offsets);
        // A ListView item click takes the child view, its position and an id; the position is
        // passed as the id too.
        list.performItemClick(list.getChildAt(item), item, item);
        ShadowActivity shadow = Shadows.shadowOf(picker);
        Shadows.shadowOf(activity).receiveResult(asked.intent, shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    /** Presses Save on the action bar that MXStackActivity sets up from the screen's config. */
    private void save() {
        TextView save = (TextView) activity.findViewById(R.id.btn_right_text);
        // Checks the label first, so a click on a different right-side button fails here and not
        // later in the test.
        assertEquals(activity.getString(R.string.Save), save.getText().toString());
        save.performClick();
        idle();
    }

    /** A recurring meet asks for the scope of a change first. */
    private void chooseScope(String scope) {
        DialogFragment dialog = (DialogFragment) screen.getChildFragmentManager().findFragmentByTag("update_recurring_meet_confirm_dlg");
        RecyclerView options = (RecyclerView) dialog.getDialog().findViewById(R.id.recycler_view);
        // Measure and layout give the detached RecyclerView its option rows; without them the loop
        // below would find no rows to click.
        options.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        options.layout(0, 0, 480, 2000);
        // Matches the option by its visible text, not by position; if no text matches, nothing is
        // clicked before the confirm.
        for (int i = 0; i < options.getChildCount(); i++) {
            if (scope.equals(((TextView) options.getChildAt(i)).getText().toString())) options.getChildAt(i).performClick();
        }
        ((android.app.AlertDialog) dialog.getDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void singleMeetTopicTimeRepeatReminderAndInviteeSaved() {
        // Rounds down to the current hour boundary and adds 24 hours, so the meet starts on the
        // hour a day ahead.
        long start = (System.currentTimeMillis() / 3600000L + 24) * 3600000L;
        UserBinder meet = schedule("Plan kickoff", start, null);
        EditText title = (EditText) activity.findViewById(R.id.et_meet_title);
        assertEquals("Plan kickoff", title.getText().toString());
        title.setText("Plan review");

        // The start moves to the next day at 10:00 (in the meet's zone); the end follows one hour later.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // A UTC calendar one day after the start; only its year, month and day go to the date
        // picker.
        day.setTimeInMillis(start + 24 * 3600000L);
        activity.findViewById(R.id.layout_start_time).performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // Calls the picker's listener directly instead of tapping its calendar, passing the
        // zero-based month that Calendar returns.
        date.getOnDateSetListener().onDateSet(date, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        idle();
        // The time picker is looked up only after the date is set and the looper has run.
        TimePickerDialog time = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag("Timepickerdialog");
        time.getOnTimeSetListener().onTimeSet(time, 10, 0, 0);
        // The expected start is the chosen day at 10:00:00.000 UTC, which the saved start must
        // equal exactly.
        day.set(Calendar.HOUR_OF_DAY, 10);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);

        // Row 2 of the repeat list is weekly, so the summary must end with the weekday name of the
        // new start.
        pickInScreenOf(R.id.layout_repeat, 2); // Weekly
        // Weekday names come from the default locale and are indexed by Calendar.DAY_OF_WEEK, 1 to
        // 7.
        String weekday = new java.text.DateFormatSymbols().getWeekdays()[day.get(Calendar.DAY_OF_WEEK)];
        assertTrue(((TextView) activity.findViewById(R.id.tv_repeat)).getText().toString().endsWith(weekday));
        // The reminder picker uses the same list_offsets list; row 3 gives the 15-minute reminder
        // checked after saving.
        pickInScreenOf(R.id.layout_remind_me, 3); // 15 minutes before

        // The invitee is a Member with its object and user id both set, then turned into the
        // ContactInfo that an invite screen returns.
        Member bob = new Member();
        bob.setObjectId("U_bob");
        bob.setId("U_bob");
        ArrayList<ContactInfo> invited = new ArrayList<>();
        invited.add(ContactInfo.fromAssignee(bob));
        // onAddClick starts the invite screen for a result; its invite_type extra must be 22, and
        // the test answers RESULT_OK with the contact list under contacts.
        screen.onAddClick(null);
        ShadowActivity.IntentForResult invite = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(22, invite.intent.getIntExtra("invite_type", 0));
        Shadows.shadowOf(activity).receiveResult(invite.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("contacts", invited));

        save();
        // A new UserBinder on the same ids reads what was stored, not the object the screen
        // edited.
        UserBinder saved = new UserBinder(meet.getId(), meet.getObjectId());
        assertEquals("Plan review", saved.getMeetTopic());
        assertEquals(day.getTimeInMillis(), saved.getScheduledStartTime());
        // The end follows the moved start and keeps the original one-hour length.
        assertEquals(day.getTimeInMillis() + 3600000L, saved.getScheduledEndTime());
        // Only the FREQ=WEEKLY prefix is checked, since the rest of the rule depends on the chosen
        // day; the rule is the failure message.
        assertTrue(saved.getRrule(), saved.getRrule().startsWith("FREQ=WEEKLY"));
        assertEquals(15 * 60000L, saved.getMeetReminderInterval());
        // The invitee's own binder entry, UB_ plus the board id under the invitee's user id, must
        // have an id once the invite is saved.
        assertNotNull(SdkClient.getInstance().getValue("U_bob", "UB_" + meet.getBoardId(), "id")); // Bob was invited
        // Saving a single meet closes the edit screen without calling chooseScope.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recurringMeetSavedForAllMeetings() {
        long start = (System.currentTimeMillis() / 3600000L + 24) * 3600000L;
        // A daily series of five meetings makes save ask for the scope of the change.
        UserBinder meet = schedule("Daily standup", start, "FREQ=DAILY;COUNT=5");
        ((EditText) activity.findViewById(R.id.et_meet_title)).setText("Team standup");
        save();

        chooseScope("All meetings");

        UserBinder saved = new UserBinder(meet.getId(), meet.getObjectId());
        assertEquals("Team standup", saved.getMeetTopic());
        assertEquals("FREQ=DAILY;COUNT=5", saved.getRrule());
        // With All meetings the rule and the start stay as scheduled; only the topic changes.
        assertEquals(start, saved.getScheduledStartTime());
        assertTrue(activity.isFinishing());
    }

    /**
     * Set by onEvent while the split test is registered; it holds the data of the last type 211
     * event received.
     */
    private UserBinder posted;

    @org.greenrobot.eventbus.Subscribe
    public void onEvent(com.belrazo.binder.common.event.SubscribeEvent event) {
        // EventBus calls this on the posting thread by default; the cast expects a type 211 event
        // to carry a UserBinder.
        if (event.getType() == 211) posted = (UserBinder) event.getData();
    }

    @Test
    public void thisMeetingOfARecurringMeetBecomesAMeetOfItsOwn() {
        long start = (System.currentTimeMillis() / 3600000L + 24) * 3600000L;
        UserBinder meet = schedule("Daily standup", start, "FREQ=DAILY;COUNT=5");
        ((EditText) activity.findViewById(R.id.et_meet_title)).setText("Budget review");
        // Registers only around save and the scope choice, and unregisters in finally so a failing
        // step does not leave this test object on the shared default bus.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        try {
            save();
            chooseScope("This meeting");
        } finally {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        }
        // The changed occurrence is a meet of its own; the series now starts at its next occurrence.
        assertEquals("Budget review", posted.getMeetTopic());
        // The split-off meet keeps the first occurrence's start and has no rule; a null rule
        // counts as empty.
        assertEquals(start, posted.getScheduledStartTime());
        assertEquals("", posted.getRrule() == null ? "" : posted.getRrule());
        UserBinder series = new UserBinder(meet.getId(), meet.getObjectId());
        assertEquals("Daily standup", series.getMeetTopic());
        // The series keeps its topic, rule and agenda but now starts one day later, at its second
        // daily occurrence.
        assertEquals(start + 24 * 3600000L, series.getScheduledStartTime());
        assertEquals("FREQ=DAILY;COUNT=5", series.getRrule());
        assertEquals("Goals", series.getAgenda());
    }
}

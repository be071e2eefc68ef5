package com.belrazo.mepsdk.meet;

import static com.belrazo.binder.ui.meet.MeetScreenTestBase.find;
import static com.belrazo.binder.ui.meet.MeetScreenTestBase.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.model.interactor.MeetInteractor;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.util.DateUtil;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetActivity;
import com.belrazo.isdk.SdkClient;
import com.belrazo.meetsdk.session.SessionProvider;
import com.belrazo.mepsdk.ContactsInvitesAndScreensTest;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.calendar.CalendarFragment;
import com.belrazo.binder.ui.vo.MeetListItem;
import com.belrazo.mepsdk.internal.landing.HomeFragment;
import com.belrazo.mepsdk.internal.landing.TabsAdapter;
import com.belrazo.mepsdk.timeline.TimelineFragment;
import com.belrazo.mepwl.AppLauncher;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** Meets reached from the main screen's lists, as their host and as an invitee. */
@RunWith(RobolectricTestRunner.class)
public class MeetsFromTheListsTest {
    private static final long HOUR = 3600000L;

    @After
    public void endMeet() {
        LiveMeetManager.getInstance().leaveOrEndMeet(true, null);
    }

    /** Alice schedules a meet in two hours that reminds three hours ahead, and invites Bob. */
    public static UserBinder schedule(String topic) {
        return schedule(topic, 3 * HOUR);
    }

    /** Alice schedules a meet in two hours that reminds this long ahead, and invites Bob. */
    public static UserBinder schedule(String topic, long reminder) {
        long start = (System.currentTimeMillis() / HOUR + 2) * HOUR;
        Result<UserBinder> meet = new Result<>();
        MeetInteractor meets = new MeetInteractor();
        meets.scheduleMeet(topic, start, start + HOUR, "UTC", null, null, false, null, reminder,
                Collections.<String, String>emptyMap(), meet);
        InviteesVO invitees = new InviteesVO();
        invitees.setUserIds(Collections.singletonList("U_bob"));
        meets.inviteToMeet(meet.ok(), null, invitees, new Result<>());
        return meet.ok();
    }

    /** Bob's own device, beside Alice's meet: a meet manager of its own, Bob signed in, the app started. */
    public static Activity bobsDevice() throws Exception {
        return deviceOf("bob@acme.test", "Bob#2024");
    }

    /** A user's own device: a meet manager of its own, the user signed in, the app started. */
    private static Activity deviceOf(String email, String password) throws Exception {
        meetManagerOf(null);
        LiveMeetManager.initialize(AppLauncher.app());
        new AuthInteractorImpl().loginWithLocal(email, null, password, null, null, false, null, null, new Result<>());
        return AppLauncher.start(AppLauncher.launcherIntent());
    }

    /** The device whose meet manager hears the meet's events (null: a new device's): in this one process, that manager is made current. */
    public static void meetManagerOf(LiveMeetManager device) throws Exception {
        Field instance = LiveMeetManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, device);
    }

    /** Swipes the main screen to the tab of this class. */
    public static Fragment tab(Activity main, Class<? extends Fragment> cls) {
        ViewPager pager = main.findViewById(R.id.main_pager);
        TabsAdapter tabs = (TabsAdapter) pager.getAdapter();
        for (int i = 0; i < tabs.getCount(); i++) {
            if (tabs.getTabClass(i) == cls) pager.setCurrentItem(i);
        }
        AppLauncher.idle();
        return tabs.findFragment(cls);
    }

    /** Meetings tab, the meet's row, then a button of its details (Start, Join, Edit; none: the details); the screen it leads to. */
    public static Activity fromMeetingsTab(Activity main, String topic, String button) {
        View row = (View) find(tab(main, CalendarFragment.class).getView(), topic).getParent();
        row.performClick();
        Activity details = AppLauncher.follow(main);
        return button == null ? details : tap(details, button);
    }

    /** The menu tab ("+"), its item of this text; the screen that it opens. */
    private static Activity fromMenu(Activity main, String item) {
        tab(main, HomeFragment.class);
        return tap(main, item);
    }

    /** The answer of a screen that an other asked for, handed back to it. */
    public static void answer(Activity asker, Activity answerer) {
        Shadows.shadowOf(asker).receiveResult(Shadows.shadowOf(asker).getNextStartedActivityForResult().intent,
                Shadows.shadowOf(answerer).getResultCode(), Shadows.shadowOf(answerer).getResultIntent());
        AppLauncher.idle();
    }

    /** Schedule Meet from the menu tab: the title typed, these switches turned on, Save. */
    private static void scheduleWithSwitchesOn(Activity main, String title, int... switches) {
        Activity form = fromMenu(main, "Schedule Meet");
        ((EditText) form.findViewById(R.id.et_meet_title)).setText(title);
        for (int id : switches) ((android.widget.CompoundButton) form.findViewById(id)).setChecked(true);
        form.findViewById(R.id.btn_right_text).performClick();
        AppLauncher.follow(form);
    }

    /** A row of the form opens its picker; the item picked there comes back to the form. */
    private static void pick(Activity form, int row, int item) {
        form.findViewById(row).performClick();
        Activity picker = AppLauncher.follow(form);
        ListView items = picker.findViewById(R.id.list_offsets);
        items.performItemClick(items.getChildAt(item), item, item);
        answer(form, picker);
    }

    /** The meet of the Meetings tab's row of this topic. */
    private static UserBinder listed(Activity main, String topic) {
        View row = (View) find(tab(main, CalendarFragment.class).getView(), topic).getParent();
        return ((MeetListItem) row.getTag()).getMeet();
    }

    /** The rows that the Home tab draws. */
    public static List<String> homeRows(Activity main) {
        ListView list = (ListView) tab(main, TimelineFragment.class).getView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    /** Home tab: the row of this title, drawn and tapped; the screen then shown, null when the tab shows no such row. */
    public static Activity fromHomeTab(Activity main, String title) {
        ListView list = (ListView) tab(main, TimelineFragment.class).getView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(list.getAdapter().getItem(i)) && list.performItemClick(row, i, i)) {
                return AppLauncher.follow(main);
            }
        }
        return null;
    }

    @Test
    public void hostStartsAndInviteeJoinsFromTheHomeTab() throws Exception {
        Activity main = AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        UserBinder meet = schedule("Standup");
        assertTrue(fromHomeTab(main, "Standup") instanceof MeetActivity);
        assertEquals(meet.getMeetSessionKey(), LiveMeetManager.getInstance().getSessionKey());
        assertTrue(LiveMeetManager.getInstance().isHost());

        assertTrue(fromHomeTab(bobsDevice(), "Standup") instanceof MeetActivity);
        assertEquals(meet.getMeetSessionKey(), LiveMeetManager.getInstance().getSessionKey());
    }

    /** Bob taps Alice's meet, not started, on his Home tab: its details (with its count of participants), as his Meetings tab opens them; nothing starts. */
    @Test
    public void anInviteesHomeRowOpensTheMeetsDetails() throws Exception {
        AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        schedule("Standup");
        String shown = AppLauncher.screen(fromHomeTab(bobsDevice(), "Standup"));
        assertTrue(shown, shown.contains("Accept") && shown.contains("Decline") && shown.contains("2 participants"));
        assertFalse(LiveMeetManager.isMeetInProgress());
    }

    /** Alice copies the meet's link on its details from the Meetings tab; Bob opens it as a browser link and joins. */
    @Test
    public void theLinkCopiedFromTheMeetingsTabOpensTheMeet() throws Exception {
        Activity main = AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        UserBinder meet = schedule("Standup");
        fromMeetingsTab(main, "Standup", null).findViewById(R.id.iv_share_link).performClick();
        AppLauncher.idle();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString().replaceAll("(?s).*?(https://\\S+).*", "$1");
        bobsDevice();
        Activity screen = AppLauncher.start(AppLauncher.linkIntent(link));
        assertTrue(link + AppLauncher.screen(screen), screen instanceof MeetActivity);
        assertEquals(meet.getMeetSessionKey(), LiveMeetManager.getInstance().getSessionKey());
    }

    /** A meet scheduled with no title gets the user's default name; one that repeats weekly is scheduled so. */
    @Test
    public void newMeetsScheduledOnceAndWeekly() {
        Activity main = AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        Activity form = fromMenu(main, "Schedule Meet");
        form.findViewById(R.id.btn_right_text).performClick();
        AppLauncher.follow(form);
        assertTrue(form.isFinishing());
        assertTrue(listed(main, "Alice's Meet").isHost());

        form = fromMenu(main, "Schedule Meet");
        ((EditText) form.findViewById(R.id.et_meet_title)).setText("Weekly sync");
        pick(form, R.id.layout_repeat, 2);
        form.findViewById(R.id.btn_right_text).performClick();
        AppLauncher.follow(form);
        assertTrue(listed(main, "Weekly sync").getRrule().startsWith("FREQ=WEEKLY"));
    }

    @Test
    public void aMeetStartingInThePastIsRefused() {
        Activity main = AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        Activity form = fromMenu(main, "Schedule Meet");
        ((EditText) form.findViewById(R.id.et_meet_title)).setText("Late sync");
        pickStart(form, past -> past.add(Calendar.MINUTE, -2));
        form.findViewById(R.id.btn_right_text).performClick();
        AppLauncher.idle();
        assertTrue(AppLauncher.screen(form), AppLauncher.screen(form).contains("Meeting start time cannot be in the past"));
        assertFalse(form.isFinishing());
        assertNull(find(tab(main, CalendarFragment.class).getView(), "Late sync"));
    }

    @Test
    public void editedTopicShownInTheMeetingsTab() {
        Activity main = AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        schedule("Standup");
        Activity edit = fromMeetingsTab(main, "Standup", "Edit");
        ((EditText) edit.findViewById(R.id.et_meet_title)).setText("Team sync");
        edit.findViewById(R.id.btn_right_text).performClick();
        AppLauncher.follow(edit);
        assertTrue(edit.isFinishing());
        assertNull(find(tab(main, CalendarFragment.class).getView(), "Standup"));
        assertEquals("Team sync", listed(main, "Team sync").getMeetTopic());
    }

    /** Sets the form's start through its date and time pickers to now (in the pickers' zone) as moved; answers that time. */
    private static Calendar pickStart(Activity form, java.util.function.Consumer<Calendar> move) {
        form.findViewById(R.id.layout_start_time).performClick();
        AppLauncher.idle();
        DatePickerDialog date = (DatePickerDialog) form.getFragmentManager().findFragmentByTag("Datepickerdialog");
        Calendar when = Calendar.getInstance(date.getTimeZone());
        move.accept(when);
        date.getOnDateSetListener().onDateSet(date, when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        AppLauncher.idle();
        TimePickerDialog time = (TimePickerDialog) form.getFragmentManager().findFragmentByTag("Timepickerdialog");
        time.getOnTimeSetListener().onTimeSet(time, when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE), 0);
        return when;
    }

    /** Alice's Edit moves Standup two days on: the details that Save brings her back to read the meet's new day, on its badge and its date line. */
    @Test
    public void theDetailsReadTheDayAMeetWasMovedTo() {
        Activity main = AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        schedule("Standup");
        Activity details = fromMeetingsTab(main, "Standup", null);
        Calendar[] later = new Calendar[1];
        AppLauncher.leaveAndComeBack(details, () -> {
            Activity edit = tap(details, "Edit");
            later[0] = pickStart(edit, day -> {
                day.add(Calendar.DAY_OF_MONTH, 2);
                day.set(Calendar.HOUR_OF_DAY, 12);
                day.set(Calendar.MINUTE, 0);
            });
            edit.findViewById(R.id.btn_right_text).performClick();
            AppLauncher.follow(edit);
        });
        AppLauncher.idle();
        assertEquals(String.format("%td %<tb", later[0]), ((TextView) details.findViewById(R.id.tv_date)).getText() + " " + ((TextView) details.findViewById(R.id.tv_month)).getText());
        assertEquals(DateUtil.formatDate(later[0].getTimeInMillis()), ((TextView) details.findViewById(R.id.tv_meet_date)).getText().toString());
    }

    /** Bob opens Standup's link before Alice is in it: her details then offer Join, which takes her into his meet as its host. */
    @Test
    public void theHostWhoComesAfterAnInviteeJoinsHisMeetAsItsHost() throws Exception {
        AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        String key = schedule("Standup").getMeetSessionKey();
        bobsDevice();
        AppLauncher.start(AppLauncher.linkIntent("https://acme.belrazo.test/meet?action=join&sessioncode=" + key));
        assertFalse(LiveMeetManager.getInstance().isHost());
        fromMeetingsTab(deviceOf("alice@acme.test", "Alice#2024"), "Standup", "Join");
        assertEquals(key, LiveMeetManager.getInstance().getSessionKey());
        assertTrue(LiveMeetManager.getInstance().isHost());
        assertEquals(SessionProvider.RecordingState.None, LiveMeetManager.getInstance().getRecordingState()); // not set to be recorded
    }

    /** A meet set to be recorded, started by Bob, its invitee, who opens its link first: it records. */
    @Test
    public void aMeetSetToBeRecordedRecordsWhenAJoinStartsIt() throws Exception {
        AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        UserBinder meet = schedule("Review");
        new MeetInteractor().updateMeet(meet, null, "Review", meet.getScheduledStartTime(), meet.getScheduledEndTime(), "UTC", null, true,
                null, null, false, true, false, false, null, false, new Result<>()); // Record Meet on
        bobsDevice();
        AppLauncher.start(AppLauncher.linkIntent("https://acme.belrazo.test/meet?action=join&sessioncode=" + meet.getMeetSessionKey()));
        assertEquals(SessionProvider.RecordingState.Started, LiveMeetManager.getInstance().getRecordingState());
    }

    /** Schedule Meet with Record Meet on: the meet records once its host starts it. */
    @Test
    public void aMeetScheduledToBeRecordedRecordsOnceStarted() {
        Activity main = AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        scheduleWithSwitchesOn(main, "Review", R.id.switch_auto_record);
        fromMeetingsTab(main, "Review", "Start");
        assertEquals(SessionProvider.RecordingState.Started, LiveMeetManager.getInstance().getRecordingState());
    }

    /** Schedule Meet with Host video on and Mute participants on entry, not Record Meet: its Edit screen shows them so. */
    @Test
    public void theEditScreenShowsTheOptionsAMeetWasScheduledWith() {
        Activity main = AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        scheduleWithSwitchesOn(main, "Review", R.id.switch_host_video_on, R.id.switch_host_mute_participant_on);
        Activity edit = tap(fromMeetingsTab(main, "Review", null), "Edit");
        assertTrue(((android.widget.CompoundButton) edit.findViewById(R.id.switch_host_video_on)).isChecked());
        assertTrue(((android.widget.CompoundButton) edit.findViewById(R.id.switch_host_mute_participant_on)).isChecked());
        assertFalse(((android.widget.CompoundButton) edit.findViewById(R.id.switch_auto_record)).isChecked()); // not set to be recorded
    }

    /** A meet with no reminder that its host starts is listed on her Home while it runs, its row leading back to it, and not once it ended. */
    @Test
    public void aStartedMeetIsListedOnHome() {
        Activity main = AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        schedule("Standup", 0);
        assertFalse(homeRows(main).contains("Standup"));
        Activity screen = fromMeetingsTab(main, "Standup", "Start");
        assertTrue(homeRows(main).toString(), homeRows(main).contains("Standup"));
        screen.onBackPressed(); // closed with her alone in it: no float, and its row on Home leads back to it
        AppLauncher.follow(main);
        assertNull(find(main.getWindow().getDecorView(), "Meet in progress"));
        screen = fromHomeTab(main, "Standup");
        assertTrue(AppLauncher.screen(screen), screen instanceof MeetActivity);
        screen.findViewById(R.id.meet_btn_leave).performClick(); // the host alone ends it
        AppLauncher.idle();
        assertFalse(homeRows(main).toString(), homeRows(main).contains("Standup")); // and it leaves the open Home
    }

    /** Schedule Meet, "+", an address no one has typed in the picker's search, its invite row, Add, Save: the meet invites it, and its details count it. */
    @Test
    public void anAddressTypedInScheduleMeetsPickerIsInvited() {
        Activity main = AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        Activity form = fromMenu(main, "Schedule Meet");
        ((EditText) form.findViewById(R.id.et_meet_title)).setText("Intro");
        form.findViewById(R.id.contact_add).performClick();
        Activity invite = AppLauncher.follow(form);
        ContactsInvitesAndScreensTest.search(invite, "gus@nova.test");
        ContactsInvitesAndScreensTest.tap(invite, "+INVITE");
        invite.findViewById(R.id.action_view_add).performClick();
        answer(form, invite);
        form.findViewById(R.id.btn_right_text).performClick();
        AppLauncher.follow(form);
        String shown = AppLauncher.screen(fromMeetingsTab(main, "Intro", null));
        assertTrue(shown, shown.contains("2 participants"));
    }

    /** Bob has not answered his invitation: his details offer Accept and Decline, and don't call it accepted. */
    @Test
    public void anUnansweredInvitationIsNotShownAsAccepted() throws Exception {
        AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        schedule("Standup");
        String shown = AppLauncher.screen(fromMeetingsTab(bobsDevice(), "Standup", null));
        assertTrue(shown, shown.contains("Accept") && shown.contains("Decline") && !shown.contains("Invitation Accepted"));
    }

    /** Bob accepts Standup on its details; Alice's Edit moves its start two days on: Bob's details offer Accept and Decline again. */
    @Test
    public void movingAMeetAsksItsInviteesAgain() throws Exception {
        AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        schedule("Standup");
        Activity bobs = fromMeetingsTab(bobsDevice(), "Standup", null);
        tap(bobs, "Accept");
        assertTrue(AppLauncher.screen(bobs), AppLauncher.screen(bobs).contains("Invitation Accepted"));
        Activity edit = fromMeetingsTab(deviceOf("alice@acme.test", "Alice#2024"), "Standup", "Edit");
        pickStart(edit, day -> day.add(Calendar.DAY_OF_MONTH, 2));
        edit.findViewById(R.id.btn_right_text).performClick();
        AppLauncher.follow(edit);
        String shown = AppLauncher.screen(fromMeetingsTab(bobsDevice(), "Standup", null));
        assertTrue(shown, shown.contains("Accept") && shown.contains("Decline") && !shown.contains("Invitation Accepted"));
    }

    @Test
    public void hostDeletesAMeetFromItsEditScreen() {
        AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        UserBinder meet = schedule("Standup");
        Activity main = AppLauncher.start(AppLauncher.launcherIntent());
        assertTrue(homeRows(main).contains("Standup"));
        Activity details = fromMeetingsTab(main, "Standup", null);
        Activity[] edit = new Activity[1];
        AppLauncher.leaveAndComeBack(details, () -> {
            edit[0] = tap(details, "Edit");
            edit[0].findViewById(R.id.tv_delete).performClick();
            AppLauncher.idle();
            ((android.app.AlertDialog) AppLauncher.dialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            AppLauncher.follow(edit[0]);
        });

        assertFalse(SdkClient.getInstance().getBackend().hasObject(meet.getBoardId()));
        assertTrue(edit[0].isFinishing());
        assertTrue(details.isFinishing()); // the details of the meet that is gone close
        assertNull(find(tab(main, CalendarFragment.class).getView(), "Standup"));
        assertFalse(homeRows(main).contains("Standup"));
    }

    @Test
    public void hostStartsAndInviteeJoinsFromTheMeetingsTab() throws Exception {
        Activity main = AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        UserBinder meet = schedule("Standup");
        fromMeetingsTab(main, "Standup", "Start");
        assertTrue(LiveMeetManager.isMeetInProgress());
        assertEquals(meet.getMeetSessionKey(), LiveMeetManager.getInstance().getSessionKey());
        assertTrue(LiveMeetManager.getInstance().isHost());

        fromMeetingsTab(bobsDevice(), "Standup", "Join");
        assertTrue(LiveMeetManager.isMeetInProgress());
        assertEquals(meet.getMeetSessionKey(), LiveMeetManager.getInstance().getSessionKey());
    }
}

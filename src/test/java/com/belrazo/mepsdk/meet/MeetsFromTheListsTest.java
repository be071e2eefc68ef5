package com.belrazo.mepsdk.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.model.interactor.MeetInteractor;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.calendar.CalendarFragment;
import com.belrazo.mepsdk.internal.landing.TabsAdapter;
import com.belrazo.mepsdk.timeline.TimelineFragment;
import com.belrazo.mepwl.AppLauncher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;

/** Meets reached from the main screen's lists, as their host and as an invitee. */
@RunWith(RobolectricTestRunner.class)
public class MeetsFromTheListsTest {
    private static final long HOUR = 3600000L;

    @After
    public void endMeet() {
        LiveMeetManager.getInstance().leaveOrEndMeet(true, null);
    }

    /** Alice schedules a meet in two hours that reminds three hours ahead, and invites Bob. */
    private static UserBinder schedule(String topic) {
        long start = (System.currentTimeMillis() / HOUR + 2) * HOUR;
        Result<UserBinder> meet = new Result<>();
        MeetInteractor meets = new MeetInteractor();
        meets.scheduleMeet(topic, start, start + HOUR, "UTC", null, null, false, null, 3 * HOUR,
                Collections.<String, String>emptyMap(), meet);
        InviteesVO invitees = new InviteesVO();
        invitees.setUserIds(Collections.singletonList("U_bob"));
        meets.inviteToMeet(meet.ok(), null, invitees, new Result<>());
        return meet.ok();
    }

    /** Bob's own device, beside Alice's meet: a meet manager of its own, Bob signed in, the app started. */
    private static Activity bobsDevice() throws Exception {
        Field instance = LiveMeetManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        LiveMeetManager.initialize(AppLauncher.app());
        new AuthInteractorImpl().loginWithLocal("bob@acme.test", null, "Bob#2024", null, null, false, null, null, new Result<>());
        return AppLauncher.start(AppLauncher.launcherIntent());
    }

    /** Swipes the main screen to the tab of this class. */
    static Fragment tab(Activity main, Class<? extends Fragment> cls) {
        ViewPager pager = main.findViewById(R.id.main_pager);
        TabsAdapter tabs = (TabsAdapter) pager.getAdapter();
        for (int i = 0; i < tabs.getCount(); i++) {
            if (tabs.getTabClass(i) == cls) pager.setCurrentItem(i);
        }
        AppLauncher.idle();
        return tabs.findFragment(cls);
    }

    /** The view under the group that shows this text. */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Meetings tab, the meet's row, then its Start or Join button. */
    private static void fromMeetingsTab(Activity main, String topic, String button) {
        View row = (View) find(tab(main, CalendarFragment.class).getView(), topic).getParent();
        row.performClick();
        Activity details = AppLauncher.follow(main);
        View action = find(details.getWindow().getDecorView(), button);
        action.performClick();
        AppLauncher.follow(details);
    }

    /** Home tab: the row of this title, drawn and tapped; false when the tab shows no such row. */
    static boolean fromHomeTab(Activity main, String title) {
        ListView list = (ListView) tab(main, TimelineFragment.class).getView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(list.getAdapter().getItem(i)) && list.performItemClick(row, i, i)) {
                AppLauncher.follow(main);
                return true;
            }
        }
        return false;
    }

    @Test
    public void hostStartsAndInviteeJoinsFromTheHomeTab() throws Exception {
        Activity main = AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        UserBinder meet = schedule("Standup");
        assertTrue(fromHomeTab(main, "Standup"));
        assertEquals(meet.getMeetSessionKey(), LiveMeetManager.getInstance().getSessionKey());
        assertTrue(LiveMeetManager.getInstance().isHost());

        assertTrue(fromHomeTab(bobsDevice(), "Standup"));
        assertEquals(meet.getMeetSessionKey(), LiveMeetManager.getInstance().getSessionKey());
    }

    @Test
    public void hostStartsAndInviteeJoinsFromTheMeetingsTab() throws Exception {
        Activity main = AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        UserBinder meet = schedule("Standup");
        fromMeetingsTab(main, "Standup", "Start");
        assertEquals(meet.getMeetSessionKey(), LiveMeetManager.getInstance().getSessionKey());
        assertTrue(LiveMeetManager.getInstance().isHost());

        fromMeetingsTab(bobsDevice(), "Standup", "Join");
        assertEquals(meet.getMeetSessionKey(), LiveMeetManager.getInstance().getSessionKey());
    }
}

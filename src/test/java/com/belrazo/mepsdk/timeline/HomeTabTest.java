package com.belrazo.mepsdk.timeline;

import static com.belrazo.mepsdk.meet.MeetsFromTheListsTest.bobsDevice;
import static com.belrazo.mepsdk.meet.MeetsFromTheListsTest.homeRows;
import static com.belrazo.mepsdk.meet.MeetsFromTheListsTest.schedule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.ServiceRequestInteractor;
import com.belrazo.binder.ui.call.impl.CallSessionRegistry;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetActivity;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.ContactsInvitesAndScreensTest;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.domain.ChatScreenTest;
import com.belrazo.mepsdk.meet.MeetWrapper;
import com.belrazo.mepsdk.meet.MeetsFromTheListsTest;
import com.belrazo.mepwl.AppLauncher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

/** The Home tab's own actions: a row's long-press menu, the toolbar's search, the unread count on the tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    @After
    public void endMeet() {
        LiveMeetManager.getInstance().leaveOrEndMeet(true, null);
    }

    private static Activity alice() {
        return AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
    }

    /** Long-presses the Home tab's row of this title and picks the action of its menu: the screen then shown, null when the menu lacks it. */
    private static Activity longPress(Activity main, String title, String action) {
        ListView list = (ListView) MeetsFromTheListsTest.tab(main, TimelineFragment.class).getView();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000); // as the screen draws it
        int i = 0;
        while (!title.equals(list.getAdapter().getItem(list.getFirstVisiblePosition() + i))) i++;
        list.getChildAt(i).performLongClick();
        ListView items = ((AlertDialog) AppLauncher.dialog()).getListView();
        for (i = 0; i < items.getAdapter().getCount(); i++) {
            if (action.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(null, i, i);
                return AppLauncher.follow(main);
            }
        }
        AppLauncher.dialog().dismiss();
        return null;
    }

    @Test
    public void chatStarredThenUnstarred() {
        Activity main = alice();
        assertNull(longPress(main, "Retirement plan", "Unstar"));
        assertNotNull(longPress(main, "Retirement plan", "Star"));
        assertNotNull(longPress(main, "Retirement plan", "Unstar"));
        assertNotNull(longPress(main, "Retirement plan", "Star"));
    }

    /** Bob accepts one meet, which stays listed, and declines another, which leaves the tab. */
    @Test
    public void inviteeAcceptsOneMeetAndDeclinesAnother() throws Exception {
        alice();
        schedule("Standup");
        schedule("Review");
        Activity bob = bobsDevice();
        assertNotNull(longPress(bob, "Standup", "Accept"));
        assertEquals("Meeting accepted", ShadowToast.getTextOfLatestToast());
        assertNotNull(longPress(bob, "Review", "Decline"));
        assertEquals("Meeting declined", ShadowToast.getTextOfLatestToast());
        assertTrue(homeRows(bob).contains("Standup"));
        assertFalse(homeRows(bob).contains("Review"));
    }

    /** A reminder half an hour ahead of a meet two hours away: the meet leaves the tab until then. */
    @Test
    public void reminderPickedForAMeet() {
        Activity main = alice();
        schedule("Standup");
        Activity picker = longPress(main, "Standup", "Remind me");
        ListView offsets = picker.findViewById(R.id.list_offsets);
        offsets.performItemClick(null, 4, 4);
        MeetsFromTheListsTest.answer(main, picker);
        assertFalse(homeRows(main).contains("Standup"));
    }

    /** A meet is one row of the Home tab: its meet's, not also its binder's as a chat. */
    @Test
    public void meetListedOnce() {
        Activity main = alice();
        schedule("Standup");
        assertEquals(1, Collections.frequency(homeRows(main), "Standup"));
    }

    /** Bob, invited to a meet later today whose reminder is not due yet, sees it as an invitation (state 2). */
    @Test
    public void inviteeSeesAnInvitationBeforeItsReminder() throws Exception {
        alice();
        schedule("Sync", 900000L);
        Activity bob = bobsDevice();
        Field rows = TimelineFragment.class.getDeclaredField("rows");
        rows.setAccessible(true);
        List<?> shown = (List<?>) rows.get(MeetsFromTheListsTest.tab(bob, TimelineFragment.class));
        assertEquals(2, ((MeetWrapper) shown.get(homeRows(bob).indexOf("Sync"))).getState());
    }

    @Test
    public void hostDeletesAMeet() {
        Activity main = alice();
        UserBinder meet = schedule("Standup");
        assertNotNull(longPress(main, "Standup", "Delete"));
        assertFalse(SdkClient.getInstance().getBackend().hasObject(meet.getBoardId()));
        assertFalse(homeRows(main).contains("Standup"));
    }

    /** Alice starts the meet from the Home tab; Bob joins its audio call, shown on the call screen. */
    @Test
    public void inviteeJoinsTheAudioCallOfAMeetInProgress() throws Exception {
        Activity main = alice();
        schedule("Standup");
        assertNotNull(MeetsFromTheListsTest.fromHomeTab(main, "Standup"));
        Activity bob = bobsDevice();
        Activity call = longPress(bob, "Standup", "Join Audio");
        assertTrue(AppLauncher.screen(call), call instanceof MeetActivity);
        assertTrue(call.getIntent().hasExtra("call_peer_user"));
        assertTrue(CallSessionRegistry.getInstance().getActiveSession() != null);
    }

    /** "Bob" finds the chats he is in, though their titles don't name him; an empty search shows all again. */
    @Test
    public void chatsSearchedByMember() {
        Activity main = alice();
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_item_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("Bob", false);
        AppLauncher.idle();
        assertTrue(homeRows(main).toString(), homeRows(main).contains("Retirement plan"));
        assertFalse(homeRows(main).contains("Archive"));
        assertNotNull(MeetsFromTheListsTest.fromHomeTab(main, "Load more"));
        assertEquals("Load more", homeRows(main).get(homeRows(main).size() - 1));
        ((SearchView) item.getActionView()).setQuery("", false);
        assertTrue(homeRows(main).contains("Archive"));
    }

    @Test
    public void unreadMessagesCountedOnTheHomeTab() throws Exception {
        alice();
        new ServiceRequestInteractor().sendReply("B_plan", "Can we meet on Tuesday?", new Result<>());
        Activity bob = bobsDevice();
        TabLayout tabs = bob.findViewById(R.id.main_tabs);
        assertEquals("Home (1)", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tab_label)).getText().toString());
        ListView rows = (ListView) MeetsFromTheListsTest.tab(bob, TimelineFragment.class).getView();
        String counts = "";
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            counts += rows.getAdapter().getItem(i) + ":" + ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv_unread)).getText() + " ";
        }
        assertTrue(counts, counts.contains("Retirement plan:1 ") && counts.contains("2024 return: ")); // the row of the chat with the message counts it
    }

    /** Bob opens the service request submitted in November: it reads the day, not a time of day. */
    @Test
    public void anOlderRequestReadsTheDayItWasSubmitted() {
        Activity bob = AppLauncher.startLoggedIn("acme.belrazo.test", "bob@acme.test", "Bob#2024");
        Activity request = MeetsFromTheListsTest.fromHomeTab(bob, "2024 return");
        assertEquals("Submitted on Nov 15, 2026", ((TextView) request.findViewById(R.id.tv_sr_addtime)).getText().toString());
    }

    /** Bob's request: the toolbar on top reads its title, over the request; the edit box shows, in place of the reply input, only once he edits a reply. */
    @Test
    public void aRequestsEditBoxShowsOnlyWhileAReplyIsEdited() {
        Activity bob = AppLauncher.startLoggedIn("acme.belrazo.test", "bob@acme.test", "Bob#2024");
        Activity request = MeetsFromTheListsTest.fromHomeTab(bob, "2024 return");
        View screen = request.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Toolbar toolbar = request.findViewById(R.id.toolbar);
        int[] top = new int[2], title = new int[2];
        toolbar.getLocationInWindow(top);
        request.findViewById(R.id.tv_sr_title).getLocationInWindow(title);
        assertEquals("Service Request", String.valueOf(toolbar.getTitle()));
        assertTrue(top[1] + toolbar.getHeight() <= title[1]);
        assertFalse(request.findViewById(R.id.et_msg_input).isShown());
        ((TextView) request.findViewById(R.id.et_input)).setText("Please send your W-2s");
        request.findViewById(R.id.btn_send).performClick();
        AppLauncher.idle();
        ChatScreenTest.laidOut((RecyclerView) request.findViewById(R.id.sr_feed_recyclerview)).getChildAt(0).performLongClick();
        ((AlertDialog) AppLauncher.dialog()).getListView().performItemClick(null, 0, 0); // Edit
        assertTrue(request.findViewById(R.id.et_msg_input).isShown());
        assertFalse(request.findViewById(R.id.et_input).isShown());
    }

    /** Rita's live chat opens again from its Home row (the same chat); Carol's own request, which a client can't open here, says so. */
    @Test
    public void aClientsLiveChatReopensFromHomeAndHerRequestSaysWhyNot() {
        Activity rita = AppLauncher.startLoggedIn("nova.belrazo.test", "rita@client.test", "Rita#2024");
        Activity chat = ContactsInvitesAndScreensTest.menu(rita, "Live chat: Help desk");
        chat.onBackPressed();
        Activity again = MeetsFromTheListsTest.fromHomeTab(rita, "Help desk");
        assertEquals(chat.getIntent().getStringExtra("user_binder_id"), again.getIntent().getStringExtra("user_binder_id"));
        Activity carol = AppLauncher.startLoggedIn("acme.belrazo.test", "carol@client.test", "Carol#2024");
        MeetsFromTheListsTest.fromHomeTab(carol, "2024 return");
        assertTrue(AppLauncher.screen(carol), AppLauncher.screen(carol).contains("You don't have permission to open this here."));
    }
}

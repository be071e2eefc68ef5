/*
 * Runs end-to-end checks of contacts, invitations, calls, presence, account screens and other
 * screens reached from the main window, each signed in through AppLauncher from the app's start. A
 * set of helpers drives the UI by what it shows. views walks the view tree; tap selects a tab,
 * clicks a list row or climbs to a clickable view holding a text; menu and search act on the first
 * toolbar; rows lays out every RecyclerView and reads its tv_title texts. The call tests move
 * between the users' devices through MeetsFromTheListsTest helpers and read pushes and session
 * state from the backend and the registries. After each test, the live meet is left or ended.
 */
package com.belrazo.mepsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.model.interactor.UserPresenceInteractorImpl;
import com.belrazo.binder.ui.call.common.CallManager;
import com.belrazo.binder.ui.call.impl.CallSessionRegistry;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetActivity;
import com.belrazo.binder.ui.meet.MeetScreenTestBase;
import com.belrazo.binder.ui.meet.MeetService;
import com.belrazo.binder.ui.meet.MeetingScreenTest;
import com.belrazo.binder.ui.meet.ring.RingActivity;
import com.belrazo.isdk.SdkClient;
import com.belrazo.meetsdk.session.SessionFactory;
import com.belrazo.mepsdk.domain.ChatScreenTest;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.meet.MeetsFromTheListsTest;
import com.belrazo.mepwl.AppLauncher;
import com.belrazo.mepwl.invitation.BusinessCardActivity;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.CallState;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** Contacts, invitations and the screens reached from the main window, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ContactsInvitesAndScreensTest {

    private static Activity start(String email, String password) {
        // The portal host is chosen by the address's domain suffix: one suffix maps to the first
        // host, and any other address to the second.
        return AppLauncher.startLoggedIn(email.endsWith("acme.test") ? "acme.belrazo.test" : "nova.belrazo.test", email, password);
    }

    @After
    public void endMeet() {
        // Runs after every test, so a meet a test left live does not carry into the next.
        LiveMeetManager.getInstance().leaveOrEndMeet(true, null);
    }

    /** Views under root (of the class, with the text when given). */
    private static <T extends View> List<T> views(View root, Class<T> type, String text) {
        // The walk is depth first, so matches come in tree order and get(0) is the first one from
        // the top.
        List<T> found = new ArrayList<>();
        // With text null, any visible view of the type matches; otherwise the view must be a
        // TextView whose text equals the given text exactly.
        if (root.getVisibility() == View.VISIBLE && type.isInstance(root)
                && (text == null || root instanceof TextView && text.equals(((TextView) root).getText().toString()))) {
            found.add(type.cast(root));
        }
        // Children are walked even when their parent is not visible, though such a child is
        // collected only if it is VISIBLE itself.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), type, text));
        }
        return found;
    }

    /** Taps the tab, list row or view that shows the text, then follows what the app starts. */
    public static Activity tap(Activity screen, String text) {
        View root = screen.getWindow().getDecorView();
        // Tabs are tried before any other view, so a tab label wins over a row or button with the
        // same text.
        for (TabLayout tabs : views(root, TabLayout.class, null)) {
            for (int i = 0; i < tabs.getTabCount(); i++) {
                if (tabs.getTabAt(i).getCustomView() == null) continue; // a screen's own tabs (Search's)
                TextView label = tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_label);
                // A custom tab view without tab_label is matched by the text +, which is how
                // callers reach the plus tab.
                if (text.equals(label == null ? "+" : label.getText().toString())) {
                    tabs.getTabAt(i).select();
                    return AppLauncher.follow(screen);
                }
            }
        }
        // get(0) throws when no visible TextView shows the text, so a missing label fails the test
        // at the tap.
        View view = views(root, TextView.class, text).get(0);
        // Climbs from the text to the first ancestor whose parent is an AdapterView, then clicks
        // that item at its position, as a finger on a list row would.
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return AppLauncher.follow(screen);
            }
        }
        // Otherwise climbs until some view's performClick returns true, meaning it had a click
        // listener; at the root it stops even if nothing handled the click.
        for (View v = view; !v.performClick() && v.getParent() instanceof View; v = (View) v.getParent()) { }
        return AppLauncher.follow(screen);
    }

    /** Chooses the toolbar's shown menu item with the title. */
    public static Activity menu(Activity screen, String title) {
        Toolbar toolbar = views(screen.getWindow().getDecorView(), Toolbar.class, null).get(0);
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            // Only visible items are matched, and each item with that exact title is run through
            // performIdentifierAction.
            if (toolbar.getMenu().getItem(i).isVisible() && title.equals(String.valueOf(toolbar.getMenu().getItem(i).getTitle()))) {
                toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(i).getItemId(), 0);
            }
        }
        return AppLauncher.follow(screen);
    }

    /** Opens the screen's search and types the text; the contact rows' titles found. */
    public static String search(Activity screen, String text) {
        Toolbar toolbar = views(screen.getWindow().getDecorView(), Toolbar.class, null).get(0);
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            // Each item whose action view is a SearchView is expanded and given the query without
            // submitting it.
            if (toolbar.getMenu().getItem(i).getActionView() instanceof SearchView) {
                toolbar.getMenu().getItem(i).expandActionView();
                ((SearchView) toolbar.getMenu().getItem(i).getActionView()).setQuery(text, false);
            }
        }
        // Running the looper for 900 ms lets work that the query posts with a delay finish before
        // the rows are read.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        return rows(screen);
    }

    /** The titles of the contact rows on screen. */
    private static String rows(Activity screen) {
        List<String> titles = new ArrayList<>();
        for (RecyclerView list : views(screen.getWindow().getDecorView(), RecyclerView.class, null)) {
            // Each list is measured and laid out at 480 by 4000 pixels, so its adapter binds
            // enough rows to read whether or not it was drawn.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
            for (TextView title : views(list, TextView.class, null)) {
                // Only TextViews with id tv_title count; the picker test shows that a section
                // heading is among them.
                if (title.getId() == R.id.tv_title) titles.add(title.getText().toString());
            }
        }
        return titles.toString();
    }

    private static Intent nextStarted() {
        // Takes and removes the next intent the application started, so repeated calls return
        // later ones.
        return Shadows.shadowOf(AppLauncher.app()).getNextStartedActivity();
    }

    @Test
    public void theNewConversationPickerSearchFindsAndMisses() {
        // The plus tab, then its New Conversation row, opens the picker.
        Activity picker = tap(tap(start("alice@acme.test", "Alice#2024"), "+"), "New Conversation");
        // A match lists the section heading along with the contact, while a query with no match
        // leaves no titles at all.
        assertEquals("[Your Contacts, Carol Client]", search(picker, "car"));
        assertEquals("[]", search(picker, "zzz"));
    }

    @Test
    public void theContactsTabOfAnOrgWithoutCalendarSearchesItsPeople() {
        Activity main = start("nina@nova.test", "Nina#2024");
        // Passing the screen dump as the message makes a failing assert print what was on screen;
        // the other tests follow the same pattern.
        assertTrue(AppLauncher.screen(main), AppLauncher.screen(main).contains("Contacts"));
        Activity contacts = menu(main, "Search");
        assertTrue(search(contacts, "pia").contains("Pia Park"));
        assertEquals("[]", search(contacts, "zzz"));
    }

    @Test
    public void chatFromAPersonsProfileOpensTheOneToOneChat() {
        Activity contacts = tap(start("nina@nova.test", "Nina#2024"), "Contacts");
        // rows is called for its layout, so the contact rows exist as views before tap looks for a
        // name.
        rows(contacts);
        Activity chat = tap(tap(contacts, "Pia Park"), "Chat");
        Intent opened = chat.getIntent();
        assertTrue(AppLauncher.screen(chat), chat instanceof OpenChat.ChatActivity);
        // The chat's intent names the user binder and its owner, and the board_id read from that
        // user binder must be the two users' one-to-one binder.
        assertEquals("B_p2p_U_nina_U_pia", SdkClient.getInstance().getValue(opened.getStringExtra("user_binder_object_id"), opened.getStringExtra("user_binder_id"), "board_id"));
        assertEquals("Pia Park", String.valueOf(((Toolbar) chat.findViewById(R.id.toolbar)).getTitle()));
        assertEquals("Nina North", SdkClient.getInstance().getValue("U_pia", "UB_B_p2p_U_nina_U_pia", "name")); // Pia's side
    }

    /** Nina chats Pia and writes; Pia's Chat from Nina's profile (found by Search) opens that chat, with the message. */
    @Test
    public void chatFromTheOtherSideOpensTheSameChat() {
        Activity contacts = tap(start("nina@nova.test", "Nina#2024"), "Contacts");
        rows(contacts);
        Activity chat = tap(tap(contacts, "Pia Park"), "Chat");
        ((TextView) chat.findViewById(R.id.chat_input)).setText("Hello Pia");
        chat.findViewById(R.id.chat_send).performClick();
        // Signing in as the other user and starting the launcher intent plays the second side on
        // the same backend.
        new AuthInteractorImpl().loginWithLocal("pia@nova.test", null, "Pia#2024", null, null, false, null, null, new Result<>());
        contacts = menu(AppLauncher.start(AppLauncher.launcherIntent()), "Search"); // Home's "Nina North" row is that chat too
        search(contacts, "nina");
        chat = tap(tap(contacts, "Nina North"), "Chat");
        // The second side's Chat must open the binder the first side wrote in, which the sent
        // message proves.
        assertTrue(AppLauncher.screen(chat), AppLauncher.screen(chat).contains("Hello Pia"));
    }

    /** Meet from Pia's profile opens the call screen, and Pia is rung. */
    @Test
    public void meetFromAPersonsProfileRingsThePerson() {
        Activity contacts = tap(start("nina@nova.test", "Nina#2024"), "Contacts");
        rows(contacts);
        Activity call = tap(tap(contacts, "Pia Park"), "Meet");
        assertTrue(AppLauncher.screen(call), call instanceof MeetActivity && AppLauncher.screen(call).contains("Pia Park"));
        // The first push queued for U_pia must carry action_loc_key MIA, the same value the ring
        // tests below look for.
        assertEquals("MIA", SdkClient.getInstance().getBackend().pushesTo("U_pia").get(0).get("action_loc_key"));
        call.findViewById(R.id.meet_btn_leave).performClick();
    }

    /** Bob's own device, rung: the call push that the server sent him, as its notification's tap opens it. */
    private static Activity ringOnBobsDevice() throws Exception {
        // Switches to the callee's device and clears its call session, so that device holds none
        // of the caller's call.
        MeetsFromTheListsTest.bobsDevice();
        CallManager.getInstance().setSession(null); // his device holds no call of Alice's
        List<String> extras = new ArrayList<>();
        List<Map<String, String>> pushes = SdkClient.getInstance().getBackend().pushesTo("U_bob");
        // Flattens the latest push sent to U_bob into alternating key and value strings, the form
        // that tapPush takes.
        pushes.get(pushes.size() - 1).forEach((key, value) -> extras.addAll(Arrays.asList(key, value)));
        return MeetingScreenTest.tapPush(null, extras.toArray(new String[0]));
    }

    /** Back on Alice's device (her meet manager, Alice signed in), her meet's ongoing notification tapped: its screen. */
    public static Activity alicesMeetingScreen(LiveMeetManager alices) throws Exception {
        // Restores the caller's meet manager and sign-in before reading her device.
        MeetsFromTheListsTest.meetManagerOf(alices);
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        MeetService service = Robolectric.buildService(MeetService.class).create().get();
        // The content intent of the last foreground notification of a freshly built MeetService is
        // opened as a tap on the meet's ongoing notification would open it.
        return AppLauncher.start(Shadows.shadowOf(Shadows.shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent());
    }

    private static Activity callBobFromHisProfile() {
        // The caller's Search finds the callee, and the Meet button on the callee's profile starts
        // the call.
        Activity contacts = menu(start("alice@acme.test", "Alice#2024"), "Search");
        search(contacts, "bob");
        return tap(tap(contacts, "Bob Baker"), "Meet");
    }

    /** Alice calls Bob from his profile: his ring screen shows her call, and once he accepts, her call screen lists both. */
    @Test
    public void aCallFromAProfileRingsThePersonWhoseAcceptJoinsIt() throws Exception {
        callBobFromHisProfile();
        // The caller's meet manager is kept before the switch to the other device, so
        // alicesMeetingScreen can restore it later.
        LiveMeetManager alices = LiveMeetManager.getInstance();
        // The session is taken while the caller's device is current, and its state is read again
        // after the callee acts.
        CallSession call = CallSessionRegistry.getInstance().getActiveSession();
        Activity ring = ringOnBobsDevice();
        assertTrue(AppLauncher.screen(ring), ring instanceof RingActivity && AppLauncher.screen(ring).contains("Alice Archer"));
        tap(ring, "Accept");
        // Accepting on the callee's device must connect the caller's session.
        assertEquals(CallState.CONNECTED, call.getCallState());
        Activity screen = alicesMeetingScreen(alices);
        String shown = AppLauncher.screen(screen);
        // The participants text must count two and list the host first, with the callee under the
        // host.
        assertTrue(shown, shown.contains("2 participants\n") && shown.contains("Alice Archer\n  Host\n  Bob Baker"));
        screen.findViewById(R.id.meet_btn_leave).performClick(); // the meet's screen from its notification: the call ends with it
        assertEquals(CallState.ENDED, call.getCallState());
    }

    /** Another meet rings on Bob's device while Alice's call rings there: Accept on her call's ring screen joins her call. */
    @Test
    public void acceptOnTheFirstOfTwoRingScreensJoinsItsOwnMeet() throws Exception {
        callBobFromHisProfile();
        CallSession call = CallSessionRegistry.getInstance().getActiveSession();
        Activity ring = ringOnBobsDevice();
        // A second ring push with another session key opens a second ring screen, and Accept on
        // the first must still join the first call.
        MeetingScreenTest.tapPush(null, "user_id", "U_bob", "action_loc_key", "MIA", "session_key", "300100200");
        tap(ring, "Accept");
        assertEquals(CallState.CONNECTED, call.getCallState());
    }

    /** Bob accepts Alice's call, then taps Leave: her call ends, and so does its meet. */
    @Test
    public void theCalleesLeaveEndsTheCallersCall() throws Exception {
        Activity alicesCall = callBobFromHisProfile();
        CallSession call = CallSessionRegistry.getInstance().getActiveSession();
        // The session key is kept so the meet's end can be checked in SessionFactory afterwards.
        String key = LiveMeetManager.getInstance().getSessionKey();
        // Accept leads to the callee's call screen, and its Leave button is clicked at once.
        tap(ringOnBobsDevice(), "Accept").findViewById(R.id.meet_btn_leave).performClick();
        assertEquals(CallState.ENDED, call.getCallState());
        assertNull(SessionFactory.getInstance().getSession(key));
        // The caller's call screen, opened by the profile's Meet, must finish too.
        assertTrue(alicesCall.isFinishing());
    }

    /** Bob accepts Alice's call; she hangs up: his call ends too. */
    @Test
    public void theCallersHangUpEndsTheCalleesCall() throws Exception {
        callBobFromHisProfile();
        LiveMeetManager alices = LiveMeetManager.getInstance();
        // The callee's call screen is kept to check that it finishes once the caller leaves.
        Activity bobsCall = tap(ringOnBobsDevice(), "Accept");
        // The session is read after Accept, while the callee's device is current.
        CallSession call = CallSessionRegistry.getInstance().getActiveSession();
        alicesMeetingScreen(alices).findViewById(R.id.meet_btn_leave).performClick();
        assertEquals(CallState.ENDED, call.getCallState());
        assertTrue(bobsCall.isFinishing());
    }

    @Test
    public void aCallDeclinedEndsForTheCaller() throws Exception {
        callBobFromHisProfile();
        LiveMeetManager alices = LiveMeetManager.getInstance();
        String key = alices.getSessionKey();
        Activity ring = ringOnBobsDevice();
        MeetsFromTheListsTest.meetManagerOf(alices); // Bob's answer reaches Alice's device through the server
        tap(ring, "Decline");
        // The session active after the decline must have ended.
        assertEquals(CallState.ENDED, CallSessionRegistry.getInstance().getActiveSession().getCallState());
        assertNull(SessionFactory.getInstance().getSession(key)); // the call's meet ended
    }

    /** Start Meet with Bob and Carol invited: Bob is rung and joins; once Alice ended the meet, its link tells him so. */
    @Test
    public void anInstantMeetsInviteesAreRungAndItsLinkTellsOfItsEnd() throws Exception {
        Activity callNow = tap(tap(start("alice@acme.test", "Alice#2024"), "+"), "Start Meet");
        // Among all visible views, the first with id contact_add is clicked to open the invite
        // picker.
        views(callNow.getWindow().getDecorView(), View.class, null).stream().filter(v -> v.getId() == R.id.contact_add).findFirst().get().performClick();
        Activity picker = AppLauncher.follow(callNow);
        tap(picker, "Bob Baker");
        tap(picker, "Carol Client");
        // The picker's confirm item uses an action view, so the click goes to that view rather
        // than through the menu.
        views(picker.getWindow().getDecorView(), Toolbar.class, null).get(0).getMenu().findItem(R.id.menu_item_action).getActionView().performClick();
        MeetsFromTheListsTest.answer(callNow, picker);
        // menu_start is chosen through the Start Meet activity's options menu.
        Shadows.shadowOf(callNow).clickMenuItem(R.id.menu_start);
        AppLauncher.follow(callNow);
        LiveMeetManager alices = LiveMeetManager.getInstance();
        String key = alices.getSessionKey();
        // The invitee who is not taken into the call below must also have been pushed the ring.
        assertEquals("MIA", SdkClient.getInstance().getBackend().pushesTo("U_carol").get(0).get("action_loc_key"));
        Activity joined = tap(ringOnBobsDevice(), "Accept");
        // The joined screen must be MeetActivity on the same session key as the caller's meet.
        assertTrue(AppLauncher.screen(joined), joined instanceof MeetActivity && key.equals(LiveMeetManager.getInstance().getSessionKey()));
        alicesMeetingScreen(alices).findViewById(R.id.meet_btn_leave).performClick(); // Alice ends the meet
        MeetsFromTheListsTest.bobsDevice();
        // Opening the join link for the ended session on the callee's device must report by toast
        // that the meet is over.
        AppLauncher.start(AppLauncher.linkIntent("https://acme.belrazo.test/meet?action=join&sessioncode=" + key));
        assertEquals("This meet has ended or does not exist.", ShadowToast.getTextOfLatestToast());
    }

    private static void setUpgradeState(String state) {
        // Sends a SET_PROPERTY request on U_alice that sets upgrade_state to the given value, with
        // a request id made per state so the two calls do not share one.
        com.belrazo.isdk.protocol.JsonRequest req = new com.belrazo.isdk.protocol.JsonRequest("SET_PROPERTY");
        req.setRequestId("upgrade-" + state);
        req.setObjectId("U_alice");
        req.addDataItem("key", "upgrade_state");
        req.addDataItem("value", state);
        SdkClient.getInstance().sendRequest(req, null);
    }

    @Test
    public void theMainWindowWaitsWhileTheUsersDataIsUpgraded() {
        start("alice@acme.test", "Alice#2024");
        setUpgradeState("upgrading");
        // While the state is upgrading, the launcher must open DataUpgradingActivity instead of
        // the main window.
        Activity waiting = AppLauncher.start(AppLauncher.launcherIntent());
        assertTrue(AppLauncher.screen(waiting), waiting instanceof com.belrazo.mepsdk.common.DataUpgradingActivity);
        setUpgradeState("done");
        // Once the state is done, 1100 ms of looper time must be enough for the waiting screen to
        // finish.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(waiting.isFinishing());
    }

    /** Nina's Front desk: View All shows its four members, and its shared transaction opens on its own screen. */
    @Test
    public void aTeamOfFourShowsAllItsMembersOnViewAll() {
        Activity contacts = tap(start("nina@nova.test", "Nina#2024"), "Contacts");
        rows(contacts);
        Activity team = tap(contacts, "Front desk");
        assertFalse(rows(team), rows(team).contains("Quinn Quade")); // the profile shows three
        RecyclerView preview = team.findViewById(R.id.recyclerView_team_members);
        preview.getChildAt(preview.getChildCount() - 1).findViewById(R.id.rootview).performClick(); // "view all"
        AppLauncher.idle();
        assertTrue(rows(team), rows(team).contains("Quinn Quade"));
        Activity shared = tap(tap(team, "Shared Conversations"), "Loan file"); // a transaction: its own screen, as from Home
        assertTrue(AppLauncher.screen(shared), shared instanceof com.belrazo.binder.ui.flow.transaction.detail.TransactionDetailActivity);
    }

    @Test
    public void theStartMeetInvitePickerListsTheOrgsPeople() {
        Activity callNow = tap(tap(start("alice@acme.test", "Alice#2024"), "+"), "Start Meet");
        views(callNow.getWindow().getDecorView(), View.class, null).stream().filter(v -> v.getId() == R.id.contact_add).findFirst().get().performClick();
        Activity picker = AppLauncher.follow(callNow);
        String rows = rows(picker);
        assertTrue(rows, rows.contains("Bob Baker") && rows.contains("Carol Client"));
    }

    @Test
    public void aClientIsInvitedByEmailAndAConversationStartedWithThem() {
        // The plus tab's Invite Client opens the form, whose four fields are filled before Send.
        Activity form = tap(tap(start("nina@nova.test", "Nina#2024"), "+"), "Invite Client");
        View root = form.getWindow().getDecorView();
        ((TextView) root.findViewById(R.id.et_invite_first_name)).setText("Xena");
        ((TextView) root.findViewById(R.id.et_invite_last_name)).setText("Young");
        ((TextView) root.findViewById(R.id.et_invite_address)).setText("xena@client.test");
        ((TextView) root.findViewById(R.id.et_invite_message)).setText("Welcome to Nova");
        Activity card = tap(form, "Send");
        assertTrue(AppLauncher.screen(card), AppLauncher.screen(card).contains("Xena Young has been added to your team at Nova Partners"));
        // The message typed in the form is what the backend records as sent to the invited
        // address.
        assertEquals("Welcome to Nova", SdkClient.getInstance().getBackend().lastCodeSentTo("xena@client.test"));
        card.findViewById(R.id.btn_start_conversation).performClick();
        // The intent that the start-conversation button launched must name a user binder.
        Intent chat = nextStarted();
        assertNotNull(chat.getStringExtra("user_binder_id"));
    }

    /** From the "+" tab, where no screen under the form tells it, a sent invitation is confirmed. */
    @Test
    public void anInternalUsersInvitationSentIsConfirmed() {
        org.robolectric.util.ReflectionHelpers.setStaticField(android.support.v4.content.LocalBroadcastManager.class, "mInstance", null); // no earlier test's receivers
        Activity form = tap(tap(start("nina@nova.test", "Nina#2024"), "+"), "Invite Internal User");
        ((TextView) form.findViewById(R.id.et_invite_address)).setText("dora@nova.test");
        tap(form, "Send");
        // A successful send closes the form and reports by toast.
        assertTrue(form.isFinishing());
        assertEquals("Invite successfully sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anInternalUsersInvitationToWhatIsNoAddressIsRefused() {
        Activity form = tap(tap(start("nina@nova.test", "Nina#2024"), "+"), "Invite Internal User");
        ((TextView) form.findViewById(R.id.et_invite_address)).setText("dora-at-acme");
        tap(form, "Send");
        // An address with no at sign must leave the form open and showing Unable to invite.
        assertTrue(AppLauncher.screen(form), AppLauncher.screen(form).contains("Unable to invite") && !form.isFinishing());
    }

    /** Account > Edit opens the profile editor; the name saved there shows on the Account tab. */
    @Test
    public void theAccountTabsEditChangesTheProfileShown() {
        Activity main = tap(start("alice@acme.test", "Alice#2024"), "Account");
        // The edit runs while the Account tab is left, then the tab comes back and must show the
        // saved last name.
        AppLauncher.leaveAndComeBack(main, () -> {
            main.findViewById(R.id.int_profile_edit).performClick();
            Activity editor = AppLauncher.follow(main);
            assertEquals("Edit", ((Toolbar) editor.findViewById(R.id.profile_simple_toolbar)).getTitle().toString());
            ((TextView) editor.findViewById(R.id.profile_simple_last_name)).setText("Ames");
            tap(editor, "Save");
            assertTrue(editor.isFinishing());
        });
        assertTrue(AppLauncher.screen(main), AppLauncher.screen(main).contains("Alice Ames"));
    }

    @Test
    public void outOfOfficeOpensAgainAsItWasSaved() {
        Activity account = tap(start("alice@acme.test", "Alice#2024"), "Account");
        // The Out of office row is found by its text, and tap returns the editor it opens.
        Activity editor = tap(account, "Out of office");
        ((android.widget.CompoundButton) editor.findViewById(R.id.edit_presence_ooo)).setChecked(true);
        ((TextView) editor.findViewById(R.id.edit_presence_message)).setText("Back on Monday");
        tap(editor, "Save");
        // The editor is opened anew, so the asserts read the saved state rather than the old
        // editor's views.
        editor = tap(account, "Out of office");
        assertTrue(((android.widget.CompoundButton) editor.findViewById(R.id.edit_presence_ooo)).isChecked());
        assertEquals("Back on Monday", ((TextView) editor.findViewById(R.id.edit_presence_message)).getText().toString());
    }

    /** Nina is out of office today with a message: Omar finds her in Search, and her profile shows it. */
    @Test
    public void aContactOutOfOfficeShowsTheirMessage() throws Exception {
        Activity editor = tap(tap(start("nina@nova.test", "Nina#2024"), "Account"), "Out of office");
        ((android.widget.CompoundButton) editor.findViewById(R.id.edit_presence_ooo)).setChecked(true);
        ((TextView) editor.findViewById(R.id.edit_presence_message)).setText("Training day");
        tap(editor, "Save");
        // Signing in as another user of the same portal shows the saved presence from the other
        // side.
        new AuthInteractorImpl().loginWithLocal("omar@nova.test", null, "Omar#2024", null, null, false, null, null, new Result<>());
        Activity contacts = menu(AppLauncher.start(AppLauncher.launcherIntent()), "Search");
        search(contacts, "nina");
        Activity profile = tap(contacts, "Nina North");
        assertEquals("Training day", ((TextView) profile.findViewById(R.id.profile_simple_presence)).getText().toString());
    }

    /** Picks the day in the date field's picker. */
    private static void pick(Activity screen, int field, Calendar day) {
        screen.findViewById(field).performClick();
        // AppLauncher.dialog is cast to the DatePickerDialog the field opened, so any other dialog
        // fails here.
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) AppLauncher.dialog();
        // Calendar months count from 0, as DatePickerDialog takes them, so get(MONTH) is passed
        // unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.idle();
    }

    /** Out of office from tomorrow to the day after: the Account tab reads when it starts; started today, until when it is on. */
    @Test
    public void outOfOfficeTakesItsStartAndEnd() {
        Activity account = tap(start("alice@acme.test", "Alice#2024"), "Account");
        Activity editor = tap(account, "Out of office");
        Calendar day = Calendar.getInstance();
        // day is moved to tomorrow for the start and one more day for the end, and it keeps that
        // end day for the last assert.
        day.add(Calendar.DATE, 1);
        pick(editor, R.id.edit_presence_start, day);
        // The expected date uses the default locale's medium format.
        String tomorrow = DateFormat.getDateInstance(DateFormat.MEDIUM).format(day.getTime());
        day.add(Calendar.DATE, 1);
        pick(editor, R.id.edit_presence_end, day);
        tap(editor, "Save");
        assertEquals("Starts " + tomorrow, ((TextView) account.findViewById(R.id.int_profile_presence_ooo_status)).getText().toString());
        editor = tap(account, "Out of office");
        // Moving only the start to today turns the status from Starts to On until, with the end
        // day unchanged.
        pick(editor, R.id.edit_presence_start, Calendar.getInstance());
        tap(editor, "Save");
        assertEquals("On until " + DateFormat.getDateInstance(DateFormat.MEDIUM).format(day.getTime()),
                ((TextView) account.findViewById(R.id.int_profile_presence_ooo_status)).getText().toString());
    }

    /** The Account tab's rows open screens with one bar, titled as the row (the status row: Status message), whose back closes them. */
    @Test
    public void theAccountTabsScreensAreTitledAsItsRowsAndGoBack() {
        Activity account = tap(start("alice@acme.test", "Alice#2024"), "Account");
        // The array pairs each row's text with the title its screen must show; the status row,
        // which reads Available, is the only pair whose two differ.
        String[] rowsAndTitles = {"Available", "Status message", "Out of office", "Out of office", "Change password", "Change password",
                "E-mail updates", "E-mail updates"};
        for (int i = 0; i < rowsAndTitles.length; i += 2) {
            Activity screen = tap(account, rowsAndTitles[i]);
            List<Toolbar> bars = views(screen.getWindow().getDecorView(), Toolbar.class, null);
            // Count and title are joined into one string, so a failure shows both.
            assertEquals("1 bar: " + rowsAndTitles[i + 1], bars.size() + " bar: " + bars.get(0).getTitle());
            // The first ImageButton in the bar is taken as its back button, and it must finish the
            // screen.
            views(bars.get(0), ImageButton.class, null).get(0).performClick();
            assertTrue(rowsAndTitles[i], screen.isFinishing());
        }
    }

    /** Change password with a new password that breaks Acme's rule: the field tells the rule, and the old password still signs in. */
    @Test
    public void aWeakNewPasswordIsRefusedWithTheRule() {
        // abc breaks the portal's rule, so the screen stays open showing the rule text.
        Activity screen = changePassword("alice@acme.test", "Alice#2024", "Alice#2024", "abc");
        assertTrue(AppLauncher.screen(screen), !screen.isFinishing() && AppLauncher.screen(screen).contains("At least 8 characters, with a digit and a symbol"));
        // The old password must still sign in, showing that nothing was changed.
        AppLauncher.signsIn("alice@acme.test", "Alice#2024");
    }

    @Test
    public void aWrongCurrentPasswordIsToldByTheApp() {
        Activity screen = changePassword("alice@acme.test", "Alice#2024", "Nope#2024", "Alice#2025");
        // A wrong current password is reported by toast and leaves the screen open.
        assertEquals("Incorrect current password", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    /** On Nova, which has no password rule: an empty new password is told Required field and not sent; a good one changes it. */
    @Test
    public void anEmptyNewPasswordIsRequiredOnAPortalWithNoRule() {
        // The other portal has no password rule, so the empty new password is caught as a required
        // field instead.
        Activity screen = changePassword("nina@nova.test", "Nina#2024", "Nina#2024", "");
        assertTrue(AppLauncher.screen(screen), !screen.isFinishing() && AppLauncher.screen(screen).contains("Required field"));
        // The new-password view is a container, so its first EditText is the field that is typed
        // into.
        views(screen.findViewById(R.id.change_password_new), android.widget.EditText.class, null).get(0).setText("Nina#2025");
        tap(screen, "Save");
        // After the retry with a non-empty password, the new one must sign in.
        AppLauncher.signsIn("nina@nova.test", "Nina#2025");
    }

    /** Change password, as the signed-in user of this address and password types the current and the new one, saved. */
    private static Activity changePassword(String email, String password, String current, String next) {
        Activity screen = tap(tap(start(email, password), "Account"), "Change password");
        ((TextView) screen.findViewById(R.id.change_password_current)).setText(current);
        // The current-password view takes text directly, while the new-password one is searched
        // for its inner EditText.
        views(screen.findViewById(R.id.change_password_new), android.widget.EditText.class, null).get(0).setText(next);
        tap(screen, "Save");
        return screen;
    }

    @Test
    public void theStatusTextOpensAgainAsItWasSaved() {
        Activity account = tap(start("alice@acme.test", "Alice#2024"), "Account");
        Activity editor = tap(account, "Available");
        ((TextView) editor.findViewById(R.id.edit_presence_message)).setText("Busy with clients");
        tap(editor, "Save");
        // The status row now shows the saved text, which is how tap finds it.
        editor = tap(account, "Busy with clients");
        assertEquals("Busy with clients", ((TextView) editor.findViewById(R.id.edit_presence_message)).getText().toString());
        // The editor is finished explicitly so the next tap opens a fresh one from the Account
        // tab.
        editor.finish();
        editor = tap(account, "Out of office"); // while out of office, the status row reads its message
        ((android.widget.CompoundButton) editor.findViewById(R.id.edit_presence_ooo)).setChecked(true);
        ((TextView) editor.findViewById(R.id.edit_presence_message)).setText("Training day");
        tap(editor, "Save");
        // While out of office, the row reads the out-of-office message, but its editor must still
        // hold the status text saved earlier.
        editor = tap(account, "Training day");
        assertEquals("Busy with clients", ((TextView) editor.findViewById(R.id.edit_presence_message)).getText().toString());
    }

    /** Alice's time out of office ended yesterday: its editor opens switched off, and a new message saves. */
    @Test
    public void anEndedOutOfOfficeOpensSwitchedOff() {
        Activity account = tap(start("alice@acme.test", "Alice#2024"), "Account");
        // One day in milliseconds: 24 × 3,600,000 = 86,400,000.
        long day = 24 * 3600_000L;
        // The schedule runs from three days ago to one day ago, so it has ended before the editor
        // opens.
        new UserPresenceInteractorImpl(SdkClient.getInstance()).updateScheduledPresence(System.currentTimeMillis() - 3 * day,
                System.currentTimeMillis() - day, -1, "Away", null);
        Activity editor = tap(account, "Out of office");
        assertFalse(((android.widget.CompoundButton) editor.findViewById(R.id.edit_presence_ooo)).isChecked());
        ((TextView) editor.findViewById(R.id.edit_presence_message)).setText("Away again");
        tap(editor, "Save");
        // Saving a new message with the switch off must still close the editor.
        assertTrue(editor.isFinishing());
    }

    /** Alice sets a status text; her profile shows it to Bob from Search and from their conversation's members. */
    @Test
    public void aContactsProfileShowsTheirCurrentPresence() throws Exception {
        Activity editor = tap(tap(start("alice@acme.test", "Alice#2024"), "Account"), "Available");
        ((TextView) editor.findViewById(R.id.edit_presence_message)).setText("Busy with clients");
        tap(editor, "Save");
        // bobsDevice switches to the other user's device and returns its main screen.
        Activity bob = MeetsFromTheListsTest.bobsDevice();
        Activity contacts = menu(bob, "Search");
        search(contacts, "alice");
        Activity profile = tap(contacts, "Alice Archer");
        assertEquals("Busy with clients", ((TextView) profile.findViewById(R.id.profile_simple_presence)).getText().toString());
        // The conversation's Settings, then its members list, give a second way to reach the same
        // profile.
        Activity settings = ChatScreenTest.action(tap(bob, "Retirement plan"), R.id.toolbar, R.string.mep_Settings);
        settings.findViewById(R.id.chat_setting_members).performClick();
        AppLauncher.idle();
        profile = tap(settings, "Alice Archer");
        assertEquals("Busy with clients", ((TextView) profile.findViewById(R.id.profile_simple_presence)).getText().toString());
    }

    /** Nina's code (a Nova user's) shows, and Omar, who scans it, opens her card. */
    @Test
    public void myQrCodeIsShownFromTheProfileAndItsLinkOpensMyCard() throws Exception {
        Activity qr = tap(tap(start("nina@nova.test", "Nina#2024"), "Account"), "My QR Code");
        assertTrue(AppLauncher.screen(qr), AppLauncher.screen(qr).contains("Nina North"));
        // The QR image is read back as a Bitmap from the ImageView's BitmapDrawable.
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.user_qr_image)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // The ARGB pixels go through RGBLuminanceSource and a HybridBinarizer into ZXing's
        // QRCodeReader, whose text is the link the code holds.
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        start("omar@nova.test", "Omar#2024");
        // The link opened as a link intent on the other user's device must show
        // BusinessCardActivity with the first user's name.
        Activity card = AppLauncher.start(AppLauncher.linkIntent(link));
        assertTrue(link + AppLauncher.screen(card), card instanceof BusinessCardActivity && AppLauncher.screen(card).contains("Nina North"));
    }

    @Test
    public void aClientStartsALiveChatOnAChannel() {
        // The client's menu item opens a chat whose intent names the user binder; its board_id
        // gives the binder whose name and routing channel are checked.
        Intent chat = menu(start("rita@client.test", "Rita#2024"), "Live chat: Help desk").getIntent();
        String binderId = SdkClient.getInstance().getValue(chat.getStringExtra("user_binder_object_id"), chat.getStringExtra("user_binder_id"), "board_id");
        assertEquals("Help desk", SdkClient.getInstance().getValue(binderId, null, "name"));
        assertEquals("ACD_help", SdkClient.getInstance().getValue(binderId, null, "routing_channel"));
        android.view.Menu items = views(start("nina@nova.test", "Nina#2024").getWindow().getDecorView(), Toolbar.class, null).get(0).getMenu();
        for (int i = 0; i < items.size(); i++) { // an internal user of the org is offered no live chat with it
            assertFalse(String.valueOf(items.getItem(i).getTitle()), String.valueOf(items.getItem(i).getTitle()).startsWith("Live chat"));
        }
    }

    /** Nina long-presses her mention and picks Dismiss: it leaves the list. */
    @Test
    public void aMentionIsDismissedFromItsLongPress() {
        Activity mentions = menu(start("nina@nova.test", "Nina#2024"), "Mentions");
        // The row is found by its text, then the loop below climbs to the RecyclerView's direct
        // child, the view that takes the long press.
        View row = views(mentions.getWindow().getDecorView(), TextView.class, "@Nina the bank wants the payslips").get(0);
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) row = (View) row.getParent();
        row.performLongClick();
        android.widget.ListView items = ((android.app.AlertDialog) AppLauncher.dialog()).getListView();
        items.performItemClick(null, 0, 0); // Dismiss
        AppLauncher.idle();
        assertFalse(AppLauncher.screen(mentions), AppLauncher.screen(mentions).contains("@Nina the bank wants the payslips"));
    }

    @Test
    public void mentionsAreListedAndOneOpensItsChat() {
        Activity mentions = menu(start("nina@nova.test", "Nina#2024"), "Mentions");
        assertTrue(AppLauncher.screen(mentions), AppLauncher.screen(mentions).contains("@Nina the bank wants the payslips"));
        tap(mentions, "@Nina the bank wants the payslips");
        // Opening the mention's chat finishes the Mentions screen.
        assertTrue(mentions.isFinishing());
    }

    /** Search, Transactions, Start Meet and the Overview's Files and To-Dos View All each read their own title, not the app's name. */
    @Test
    public void theMainWindowsScreensReadTheirOwnTitles() {
        Activity main = start("nina@nova.test", "Nina#2024");
        View overview = MeetsFromTheListsTest.tab(main, com.belrazo.mepsdk.overview.OverviewFragment.class).getView();
        // Each screen is opened in turn from the same main window and kept so its action bar title
        // can be read.
        Activity[] screens = {menu(main, "Search"), menu(main, "Transactions"), tap(tap(main, "+"), "Start Meet"),
                viewAll(overview.findViewById(R.id.file_header_layout), main), viewAll(overview.findViewById(R.id.overview_todo_recyclerview), main)};
        String titles = "";
        // Each title is followed by a comma and a space, the last one included, as the expected
        // string shows.
        for (Activity screen : screens) titles += ((android.support.v7.app.AppCompatActivity) screen).getSupportActionBar().getTitle() + ", ";
        assertEquals("Search, Transactions, Start Meet, Files, To-Dos, ", titles);
    }

    /** A transaction, a chat's Add a to-do and Search, Schedule Meet's invite picker, the closed to-dos, the meeting screen's participants and a chat's Web clip and Web note read their own titles. */
    @Test
    public void moreScreensReadTheirOwnTitles() {
        Activity main = start("alice@acme.test", "Alice#2024");
        Activity chat = tap(main, "Retirement plan");
        Activity schedule = tap(tap(main, "+"), "Schedule Meet");
        schedule.findViewById(R.id.contact_add).performClick();
        Activity picker = AppLauncher.follow(schedule);
        View overview = MeetsFromTheListsTest.tab(main, com.belrazo.mepsdk.overview.OverviewFragment.class).getView();
        Activity todos = viewAll(overview.findViewById(R.id.overview_todo_recyclerview), main);
        ChatScreenTest.laidOut(todos.findViewById(R.id.recyclerView_todos));
        Activity[] screens = {tap(main, "Archive"), ChatScreenTest.action(chat, R.id.toolbar, R.string.Add_a_to_do),
                ChatScreenTest.action(chat, R.id.toolbar, R.string.Search), picker, tap(todos, "Completed"), MeetScreenTestBase.startMeetFromHome(),
                ChatScreenTest.action(chat, R.id.toolbar, R.string.chat_action_web_clip), ChatScreenTest.action(chat, R.id.toolbar, R.string.Web_note)};
        String titles = "";
        for (Activity screen : screens) titles += ((android.support.v7.app.AppCompatActivity) screen).getSupportActionBar().getTitle() + ", ";
        // startsWith is used because the Web note title continues past its underscore.
        assertTrue(titles, titles.startsWith("W-9 form, Add a to-do, Search, Invite Participants, Completed, Participants, Web clip, Web note_"));
        // The note's bar is the first child of the editor's parent; every ImageButton in it is
        // clicked, the back arrow among them.
        ViewGroup noteBar = (ViewGroup) ((ViewGroup) screens[7].findViewById(R.id.web_note_editor).getParent()).getChildAt(0);
        for (int i = 0; i < noteBar.getChildCount(); i++) if (noteBar.getChildAt(i) instanceof android.widget.ImageButton) noteBar.getChildAt(i).performClick();
        assertTrue(screens[7].isFinishing()); // the note's back arrow closes it
    }

    /** Taps the section's View All. */
    private static Activity viewAll(View section, Activity main) {
        // Each section has its own View All, and it is looked up inside the section so the right
        // one is clicked.
        section.findViewById(R.id.tv_overview_home_header_view_all).performClick();
        return AppLauncher.follow(main);
    }

    @Test
    public void transactionsAreListedAndOneOpensOnItsScreen() {
        Activity transactions = menu(start("nina@nova.test", "Nina#2024"), "Transactions");
        // The screen dump starts with the activity's simple name in brackets, followed by its
        // content.
        assertTrue(AppLauncher.screen(tap(transactions, "Loan application")).contains("[TransactionDetailActivity]\n  Loan application"));
    }

    /** The Contacts tab lists people: an address typed in its search offers no invite. */
    @Test
    public void theContactsTabOffersNoInviteForAnAddress() {
        Activity contacts = tap(start("nina@nova.test", "Nina#2024"), "Contacts");
        // Typing an address into the Contacts tab's search must leave the invite row hidden.
        search(contacts, "gus@nova.test");
        assertFalse(contacts.findViewById(R.id.invite_text).isShown());
    }

    /** A conversation's member picker offers an invite for a typed address only; its tap lists the address as picked. */
    @Test
    public void aConversationsMemberPickerAddsTheAddressTyped() {
        Activity settings = ChatScreenTest.action(ChatScreenTest.openFromHome("alice@acme.test", "Alice#2024", "Family office"), R.id.toolbar, R.string.mep_Settings);
        settings.findViewById(R.id.chat_setting_members).performClick();
        AppLauncher.idle();
        settings.findViewById(R.id.conversation_members_add).performClick();
        AppLauncher.idle();
        View invite = settings.findViewById(R.id.invite_text);
        // Before any query, the invite row is hidden.
        assertFalse(invite.isShown());
        // The search item belongs to AddMemberFragment's own toolbar, not the settings screen's
        // bar, so that toolbar is reached through the fragment's tag.
        Toolbar toolbar = ((android.support.v4.app.FragmentActivity) settings).getSupportFragmentManager().findFragmentByTag("AddMemberFragment").getView().findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.menu_item_search).expandActionView();
        ((SearchView) toolbar.getMenu().findItem(R.id.menu_item_search).getActionView()).setQuery("gus@nova.test", false);
        // As in search, 900 ms of looper time lets the query's delayed work finish before the
        // invite row is checked.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertTrue(invite.isShown() && invite.isEnabled());
        invite.performClick();
        RecyclerView picked = ChatScreenTest.laidOut(settings.findViewById(R.id.rv_added_members));
        // The first row of the picked list must show the typed address as its name.
        assertEquals("gus@nova.test", ((TextView) picked.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }
}

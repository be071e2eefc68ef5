/*
 * End-to-end tests of the chat screen, reached as a user would reach it. AppLauncher signs in and
 * starts the main screen, and a tap on a Home chat opens it. AppLauncher.follow returns whichever
 * activity the last tap started. Helpers pick toolbar actions by label, lay lists out so their
 * rows exist, and press OK on picker dialogs. They also upload a registered 4096-byte content
 * stream and read files, members and messages from the screens. Results are checked on screen, in
 * the client's stored values and in the Overview tab's file list.
 */
package com.belrazo.mepsdk.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flow.textmessage.TextMessageDetailFragment;
import com.belrazo.binder.ui.flow.transaction.detail.TransactionDetailActivity;
import com.belrazo.binder.ui.flow.textmessage.TextMessageEditFragment;
import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment;
import com.belrazo.binder.ui.search.global.GlobalSearchFragment;
import com.belrazo.binder.ui.util.DateUtil;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.ContactsInvitesAndScreensTest;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.meet.MeetsFromTheListsTest;
import com.belrazo.mepsdk.chat.AddMemberFragment;
import com.belrazo.mepsdk.internal.landing.TabsAdapter;
import com.belrazo.mepsdk.sr.SrDetailFragment;
import com.belrazo.mepsdk.timeline.TimelineFragment;
import com.belrazo.mepwl.AppLauncher;
import com.belrazo.mepwl.integration.MoxoSchemeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** The conversation screen as a user reaches it: a tap on a chat of the Home tab, then its toolbar and its messages. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

    /** Signs in, then taps the chat of this name on the Home tab; the screen that opens. */
    public static Activity openFromHome(String email, String password, String chat) {
        // Starts the main screen signed in for the given domain and user; the chats are the Home
        // tab's list fragment inside the pager.
        Activity main = AppLauncher.startLoggedIn("acme.belrazo.test", email, password);
        ViewPager pager = main.findViewById(R.id.main_pager);
        ListView chats = (ListView) ((TabsAdapter) pager.getAdapter()).findFragment(TimelineFragment.class).getView();
        for (int i = 0; i < chats.getAdapter().getCount(); i++) {
            // Each adapter item equal to the chat's title is clicked, with its position also
            // passed as the id.
            if (chat.equals(chats.getAdapter().getItem(i))) chats.performItemClick(null, i, i);
        }
        return AppLauncher.follow(main);
    }

    /** Picks the toolbar action with this label; the screen that opens. */
    static Activity action(Activity chat, int label) {
        // Uses the chat screen's standard toolbar id.
        return action(chat, R.id.toolbar, label);
    }

    public static Activity action(Activity chat, int toolbarId, int label) {
        Toolbar toolbar = chat.findViewById(toolbarId);
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            MenuItem item = toolbar.getMenu().getItem(i);
            // Compares the resolved label with each menu item's title and runs each match by its
            // item id, as a tap on it would.
            if (chat.getString(label).contentEquals(item.getTitle())) toolbar.getMenu().performIdentifierAction(item.getItemId(), 0);
        }
        return AppLauncher.follow(chat);
    }

    public static Fragment shown(Activity stack) {
        // The fragment a stack activity shows in its container; the cast fails if the screen is
        // not a stack activity.
        return ((MXStackActivity) stack).getSupportFragmentManager().findFragmentById(R.id.stack_fragment_container);
    }

    public static RecyclerView laidOut(RecyclerView list) {
        // 480 wide by 4000 high, so long lists attach a view for each row and the view holders
        // read later exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** Presses OK on the date or time picker shown under the tag. */
    private static void pick(Activity activity, String tag) {
        // Idles first so the picker dialog fragment has been added before the lookup by tag, and
        // again after so the picked value is applied.
        AppLauncher.idle();
        DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        AppLauncher.idle();
    }

    @Test
    public void aToDoIsAddedWithItsPriorityDueDateReminderAndAssignee() {
        // The reset client is kept to read the new to-do's stored values at the end.
        SdkClient client = SdkClient.reset();
        Activity chat = openFromHome("alice@acme.test", "Alice#2024", "Retirement plan");
        Activity add = action(chat, R.string.Add_a_to_do);
        TextView save = add.findViewById(R.id.tv_menu_branding_text);
        save.performClick(); // no title: refused
        AppLauncher.idle();
        // Save is not enabled and the screen is not finishing, so a save with no title changes
        // nothing.
        assertFalse(save.isEnabled() || add.isFinishing());
        String rows = ""; // the empty rows read what they are for
        // Each empty row gives its empty text, a bar, its hint and a space, which builds the
        // expected string.
        for (int row : new int[] {R.id.tv_priority, R.id.tv_due_date, R.id.tv_assign_name, R.id.tv_remind}) {
            TextView text = add.findViewById(row);
            rows += text.getText() + "|" + text.getHint() + " ";
        }
        assertEquals("|Priority |Due Date |Assignee |Remind me ", rows);

        ((TextView) add.findViewById(R.id.tv_todo_title)).setText("Collect receipts");
        // Priority is checked at the end as is_favorite true.
        add.findViewById(R.id.layout_priority).performClick();
        add.findViewById(R.id.layout_due_date).performClick();
        // The due date, and the reminder's date and time, each open a picker that is accepted with
        // its preset value, so only positive times are checked later.
        pick(add, "FLOW_DUE_DATE_DLG");
        add.findViewById(R.id.layout_remind_me).performClick();
        pick(add, "REMIND_DATE_PICKER");
        pick(add, "REMIND_TIME_PICKER_DLG");
        add.findViewById(R.id.layout_assign).performClick();
        // The assignee screen is started for a result; its request intent is kept so the result
        // can be delivered back by hand.
        Intent request = Shadows.shadowOf(add).peekNextStartedActivityForResult().intent;
        Activity assignees = AppLauncher.follow(add);
        ListView list = assignees.findViewById(android.R.id.list);
        // Starts at 1, skipping the list's first row, and clicks the row whose user id is Bob's.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            if ("U_bob".equals(((Assignee) list.getAdapter().getItem(i)).getUserId())) list.performItemClick(null, i, 0);
        }
        // The assignee screen's result intent is handed to the to-do screen as the answer to the
        // original request, since the shadows do not route it between activities.
        Shadows.shadowOf(add).receiveResult(request, Activity.RESULT_OK, Shadows.shadowOf(assignees).getResultIntent());
        save.performClick();
        AppLauncher.idle();

        assertTrue(add.isFinishing());
        // The binder's last feed points to the new to-do through its parent value, and that value
        // keys the to-do's own values.
        String id = client.getValue("B_plan", "last_feed", "_parent");
        assertEquals("Collect receipts", client.getValue("B_plan", id, "name"));
        assertEquals("true", client.getValue("B_plan", id, "is_favorite"));
        assertTrue(Long.parseLong(client.getValue("B_plan", id, "due_time")) > 0);
        assertTrue(Long.parseLong(client.getValue("B_plan", id, "reminder_time")) > 0);
        assertEquals("U_bob", client.getValue("B_plan", id, "assignee_user_id"));
        AppLauncher.closeAll(); // the new to-do is Retirement plan's latest: Home lists it first
        // homeRows reads the Home list of the freshly started main screen; its first row is the
        // chat with the newest activity.
        assertEquals("Retirement plan", MeetsFromTheListsTest.homeRows(AppLauncher.start(AppLauncher.launcherIntent())).get(0));
    }

    @Test
    public void aWhiteboardOpensToBeDrawnOnAndKeepsItsStrokeInTheConversationsFiles() {
        Activity chat = openFromHome("alice@acme.test", "Alice#2024", "Family office");
        Activity viewer = action(chat, R.string.Whiteboard);
        // The screen's printed content is the assertion message, shown if annotation is disabled.
        assertTrue(AppLauncher.screen(viewer), viewer.findViewById(R.id.page_annotation).isEnabled());
        viewer.findViewById(R.id.page_annotation).performClick();
        // Child 1 of the pages view is drawn on; a touch down, a move and an up on it draw one
        // stroke.
        View page = ((ViewGroup) viewer.findViewById(R.id.page_view_pages)).getChildAt(1);
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 80, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300, 120, 0));
        // Once the viewer finishes, the Files tab is expected to list a whiteboard.
        viewer.finish();
        assertTrue(files(chat), files(chat).startsWith("[Whiteboard_"));
        ((ListView) chat.findViewById(R.id.files_list)).performItemClick(null, 0, 0);
        Activity reopened = AppLauncher.follow(chat);
        ImageView shown = (ImageView) ((ViewGroup) reopened.findViewById(R.id.page_view_pages)).getChildAt(1);
        // The reopened page's bitmap description mentions a Path, which shows the stroke is in the
        // saved image.
        assertTrue(Shadows.shadowOf(((BitmapDrawable) shown.getDrawable()).getBitmap()).getDescription().contains("Path"));
        assertTrue(reopened.findViewById(R.id.page_annotation).isEnabled()); // to be drawn on again
    }

    /** Two whiteboards from the chat's toolbar, a second apart: the Files tab lists each under its own title. */
    @Test
    public void eachWhiteboardIsListedUnderItsTitle() throws InterruptedException {
        Activity chat = openFromHome("alice@acme.test", "Alice#2024", "Family office");
        action(chat, R.string.Whiteboard).finish();
        // Titles carry a timestamp to the second, so waiting a full second keeps the two titles
        // apart.
        Thread.sleep(1000); // the titles tell the second
        action(chat, R.string.Whiteboard).finish();
        String files = files(chat);
        // The pattern captures the first title and uses a negative lookahead on that capture, so
        // the second title, also with eight and six digits, must differ.
        assertTrue(files, files.matches("\\[(Whiteboard_\\d{8}_\\d{6}), (?!\\1)Whiteboard_\\d{8}_\\d{6}\\]")); // two titles that differ
    }

    /** A picked 4 KiB file: the open Files tab lists it, and Overview > Files > View All gives its size. */
    @Test
    public void anUploadIsShownInTheOpenFilesTab() {
        Activity chat = openFromHome("alice@acme.test", "Alice#2024", "Family office");
        Uri picked = document("content://docs/statement.pdf");
        // Before the upload the Files tab is empty.
        assertEquals("[]", files(chat));
        upload(chat, picked);
        assertEquals("[statement.pdf]", files(chat));
        assertListedIn4kB("statement.pdf", "Family office");
    }

    /** The chat's toolbar > Files, the picker answers with this file, and the upload is confirmed. */
    public static void upload(Activity chat, Uri picked) {
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        // Registers an activity for the get-content intent, so the chat's Files action finds a
        // picker to start.
        Shadows.shadowOf(AppLauncher.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), picker);
        // Read permission is granted, so the file can be read from the picked address.
        Shadows.shadowOf(AppLauncher.app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ((Toolbar) chat.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(40, 0); // Files
        // The started picker request is answered with the file's address, as a picker would answer
        // it.
        Shadows.shadowOf(chat).receiveResult(Shadows.shadowOf(chat).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(picked));
        ((AlertDialog) AppLauncher.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.idle();
        Shadows.shadowOf(AppLauncher.app()).clearNextStartedActivities(); // the picker, answered
    }

    /** A 4 KiB file at this content address, as a picker or a sharing app hands it over. */
    private static Uri document(String address) {
        Uri uri = Uri.parse(address);
        // Serves 4096 zero bytes for the address; the Overview list is expected to show them as
        // 4.1 kB, which is 4096 over 1000 rounded to one place.
        Shadows.shadowOf(AppLauncher.app().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[4096]));
        return uri;
    }

    /** Overview > Files > View All lists the file, in that binder, at 4.1 kB. */
    private static void assertListedIn4kB(String file, String binder) {
        Shadows.shadowOf(AppLauncher.app()).clearNextStartedActivities(); // a picker, answered by then
        // A fresh main screen, whose tab 1 holds the Overview with its Files header and View All
        // link.
        Activity main = AppLauncher.start(AppLauncher.launcherIntent());
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(1).select();
        AppLauncher.idle();
        main.findViewById(R.id.file_header_layout).findViewById(R.id.tv_overview_home_header_view_all).performClick();
        Activity list = AppLauncher.follow(main);
        // Laid out so every file row is printed by screen.
        laidOut(list.findViewById(R.id.overview_files_list));
        String shown = AppLauncher.screen(list);
        // The dotall pattern needs the file name, then its binder on the next indented line, then
        // a line ending in a bullet and 4.1 kB; the names are quoted so dots match literally.
        assertTrue(shown, shown.matches("(?s).*" + Pattern.quote(file + "\n  in " + binder + "\n  ") + "[^\n]* \u2022 4\\.1 kB\n.*"));
    }

    /** The names of the conversation's files, as its Files tab lists them. */
    private static String files(Activity chat) {
        // Switches the chat to its Files tab, idling so the list is filled.
        chat.findViewById(R.id.btn_files).performClick();
        AppLauncher.idle();
        ListView files = chat.findViewById(R.id.files_list);
        List<String> names = new ArrayList<>();
        // String.valueOf of each adapter item gives the name the test compares.
        for (int i = 0; i < files.getAdapter().getCount(); i++) names.add(String.valueOf(files.getAdapter().getItem(i)));
        return names.toString();
    }

    @Test
    public void aSharedLocationLandsInTheConversationsFiles() throws java.io.IOException {
        Activity chat = openFromHome("alice@acme.test", "Alice#2024", "Family office");
        Shadows.shadowOf(AppLauncher.app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Activity location = action(chat, R.string.Share_location);
        // The chat's request to the location screen is kept so its result can be delivered by
        // hand.
        Intent request = Shadows.shadowOf(chat).peekNextStartedActivityForResult().intent;
        ((EditText) location.findViewById(R.id.location_latitude)).setText("40.7");
        ((EditText) location.findViewById(R.id.location_longitude)).setText("-74.0");
        location.findViewById(R.id.btn_share_location).performClick();
        // The location screen's result reaches the chat only when passed on here; the idle then
        // lets the upload finish.
        Shadows.shadowOf(chat).receiveResult(request, Activity.RESULT_OK, Shadows.shadowOf(location).getResultIntent());
        AppLauncher.idle();
        assertTrue(files(chat), files(chat).endsWith(".location]"));
        // The location's stored file holds the latitude and longitude joined by a comma.
        assertEquals("40.7,-74.0", stored(chat));
    }

    /** A web note's Done: the Files tab lists the note, and its file holds the typed text. */
    @Test
    public void aWebNoteLandsInTheConversationsFilesWithItsText() throws java.io.IOException {
        Activity chat = openFromHome("alice@acme.test", "Alice#2024", "Family office");
        Activity note = action(chat, R.string.Web_note);
        ((EditText) note.findViewById(R.id.web_note_editor)).setText("Statements arrived");
        note.findViewById(R.id.web_note_done).performClick();
        AppLauncher.idle();
        assertTrue(note.isFinishing());
        // The note's name starts with "Web note_" and ends in .html.
        assertTrue(files(chat), files(chat).matches("\\[Web note_.*\\.html]"));
        assertEquals("Statements arrived", stored(chat));
    }

    /** A web clip's Save: the Files tab lists it under the site's host, and its file holds the whole address. */
    @Test
    public void aWebClipLandsInTheConversationsFilesWithItsAddress() throws java.io.IOException {
        Activity chat = openFromHome("alice@acme.test", "Alice#2024", "Family office");
        Activity clip = action(chat, R.string.chat_action_web_clip);
        ((EditText) clip.findViewById(R.id.web_clip_url)).setText("https://www.irs.gov/forms");
        clip.findViewById(R.id.web_clip_save).performClick();
        AppLauncher.idle();
        assertTrue(clip.isFinishing());
        // The clip is named after the address's host, with a .webclip ending.
        assertEquals("[www.irs.gov.webclip]", files(chat));
        assertEquals("https://www.irs.gov/forms", stored(chat));
    }

    /** The conversation's first file, tapped in its Files tab: what the backend keeps as the content of the file the viewer opens. */
    private static String stored(Activity chat) throws java.io.IOException {
        ((ListView) chat.findViewById(R.id.files_list)).performItemClick(null, 0, 0);
        // The tap on the first file starts the viewer; only its intent is taken, and no activity
        // is built from it.
        Intent viewer = Shadows.shadowOf(chat).getNextStartedActivity();
        // The viewer's intent carries the binder and file ids; the backend's path property names a
        // local file whose bytes are read as UTF-8, and a missing path gives null.
        Object path = SdkClient.getInstance().getBackend().readProperty(viewer.getStringExtra("binder_id"), viewer.getStringExtra("file_id"), "path");
        return path == null ? null : new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get((String) path)), "UTF-8");
    }

    /** Taps the contact of this name in a contact picker's list. */
    private static void tapContact(RecyclerView contacts, String name) {
        // Lays the list out so the contact rows are attached; rows with no title view are skipped.
        laidOut(contacts);
        for (int i = 0; i < contacts.getChildCount(); i++) {
            TextView title = contacts.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null && name.equals(title.getText().toString())) contacts.getChildAt(i).findViewById(R.id.rootview).performClick();
        }
    }

    /** The member rows of the conversation's member list, by name. */
    private static List<String> members(Activity settings) {
        // Reads only attached children, so it relies on laidOut giving every member row a view.
        RecyclerView list = laidOut(settings.findViewById(R.id.conversation_members));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.conversation_member_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void settingsRemoveAMemberAndAddOne() {
        Activity chat = openFromHome("alice@acme.test", "Alice#2024", "Family office");
        // The settings screen comes from the chat's toolbar; its members entry shows the list
        // within the same activity.
        Activity settings = action(chat, R.string.mep_Settings);
        settings.findViewById(R.id.chat_setting_members).performClick();
        AppLauncher.idle();
        assertEquals("[Alice Archer, Carol Client]", members(settings).toString());
        // The conversation starts with two members, and the second row is Carol's.
        removeTheSecondMember(settings);
        assertEquals("[Alice Archer]", members(settings).toString());

        settings.findViewById(R.id.conversation_members_add).performClick();
        AppLauncher.idle();
        AddMemberFragment picker = (AddMemberFragment) ((OpenChatSetting.ChatSettingActivity) settings).getSupportFragmentManager()
                .findFragmentByTag("AddMemberFragment");
        tapContact(picker.getView().findViewById(R.id.contact_recycleview), "Bob Baker");
        // A new view given only the add action's id is passed to the picker's onClick as the
        // clicked view.
        View add = new View(settings);
        add.setId(R.id.action_view_add);
        picker.onClick(add);
        AppLauncher.idle();
        assertEquals("[Alice Archer, Bob Baker]", members(settings).toString());
    }

    /** Long-presses the second row of the conversation's member list, Remove, confirmed. */
    private static void removeTheSecondMember(Activity settings) {
        // Long-presses child 1; here the popup's content view itself is the menu list.
        laidOut(settings.findViewById(R.id.conversation_members)).getChildAt(1).performLongClick();
        ListView menu = (ListView) Shadows.shadowOf(AppLauncher.app()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Every entry labelled Remove is clicked; the confirmation that follows is a framework
            // AlertDialog.
            if ("Remove".equals(String.valueOf(menu.getAdapter().getItem(i)))) menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
        }
        AppLauncher.idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.idle();
    }

    /** An address no one has, typed in the member picker and invited: Add lists it among the members, pending. */
    @Test
    public void settingsInviteAnAddressNoOneHas() {
        Activity settings = action(openFromHome("alice@acme.test", "Alice#2024", "Family office"), R.string.mep_Settings);
        settings.findViewById(R.id.chat_setting_members).performClick();
        AppLauncher.idle();
        removeTheSecondMember(settings); // the org allows two members
        settings.findViewById(R.id.conversation_members_add).performClick();
        AppLauncher.idle();
        Toolbar toolbar = ((OpenChatSetting.ChatSettingActivity) settings).getSupportFragmentManager().findFragmentByTag("AddMemberFragment").getView().findViewById(R.id.toolbar);
        // The search item is expanded before the query is set, so its search view is active.
        toolbar.getMenu().findItem(R.id.menu_item_search).expandActionView();
        ((android.support.v7.widget.SearchView) toolbar.getMenu().findItem(R.id.menu_item_search).getActionView()).setQuery("gus@nova.test", false);
        // 900 ms on the looper clock lets the delayed search for the typed address run.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(900));
        // The invite row for the typed address is tapped, then the add action sends the invite.
        settings.findViewById(R.id.invite_text).performClick();
        settings.findViewById(R.id.action_view_add).performClick();
        AppLauncher.idle();
        // The invited address is listed among the members under the address itself.
        assertEquals("[Alice Archer, gus@nova.test]", members(settings).toString());
    }

    @Test
    public void settingsDuplicateMakesACopyWithThePeoplePicked() {
        Activity chat = openFromHome("alice@acme.test", "Alice#2024", "Family office");
        Activity settings = action(chat, R.string.mep_Settings);
        settings.findViewById(R.id.chat_setting_duplicate).performClick();
        // Duplicate starts a contact picker; Bob is picked, and Next leads to the topic step.
        Activity copy = AppLauncher.follow(settings);
        tapContact(copy.findViewById(R.id.contact_recycleview), "Bob Baker");
        copy.findViewById(R.id.action_view_next).performClick();
        AppLauncher.idle();
        EditText topic = copy.findViewById(R.id.et_topic);
        assertEquals("Copy of Family office", topic.getText().toString());
        // A topic of only spaces disables Start, so blank topics are refused.
        topic.setText("  ");
        assertFalse(copy.findViewById(R.id.tv_start).isEnabled());
        topic.setText("Family office 2025");
        copy.findViewById(R.id.action_view_start).performClick();
        Activity opened = AppLauncher.follow(copy);
        // Start finishes the picker and opens the new chat.
        assertTrue(copy.isFinishing() && opened instanceof OpenChat.ChatActivity);
        // The chat's intent carries the user binder's object id and id; its board_id value names
        // the new binder, whose name and members are then read.
        String binderId = SdkClient.getInstance().getValue(opened.getIntent().getStringExtra("user_binder_object_id"),
                opened.getIntent().getStringExtra("user_binder_id"), "board_id");
        assertEquals("Family office 2025", SdkClient.getInstance().getValue(binderId, null, "name"));
        assertEquals("U_bob", SdkClient.getInstance().getValue(binderId, "M_U_bob", "user_id"));
    }

    @Test
    public void theTitleOpensTheConversationsInfo() {
        Activity chat = openFromHome("alice@acme.test", "Alice#2024", "Family office");
        // A click on the toolbar itself, not on a menu item, opens the info screen.
        chat.findViewById(R.id.toolbar).performClick();
        Activity info = AppLauncher.follow(chat);
        assertTrue(info instanceof OpenChatSetting.ChatSettingActivity);
        assertEquals("Family office", ((Toolbar) info.findViewById(R.id.chat_setting_toolbar)).getTitle().toString());
        assertEquals("2", ((TextView) info.findViewById(R.id.chat_setting_members_count)).getText().toString());
    }

    /** Searches "plan" from Retirement plan's Search: the search screen with its results. */
    private static Activity searchPlanInAChat() {
        Activity chat = openFromHome("alice@acme.test", "Alice#2024", "Retirement plan");
        Activity search = action(chat, R.string.Search);
        // The search fragment sits in the activity's content container.
        Fragment fragment = ((OpenGlobalSearch.GlobalSearchActivity) search).getSupportFragmentManager().findFragmentById(R.id.content);
        EditText box = fragment.getView().findViewById(R.id.global_search_input);
        box.setText("plan");
        // The keyboard's search action starts the search; the idle lets the results arrive.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppLauncher.idle();
        assertTrue(fragment instanceof GlobalSearchFragment);
        return search;
    }

    @Test
    public void searchInAChatFindsItsItems() {
        String shown = AppLauncher.screen(searchPlanInAChat());
        // The results include a file, a to-do and a third item, each matching the query.
        assertTrue(shown, shown.contains("plan.pdf") && shown.contains("Sign the plan") && shown.contains("Plan agreement"));
    }

    @Test
    public void aTappedSearchResultOpensIt() {
        Activity search = searchPlanInAChat();
        // tap opens the result with that text and returns the screen it started.
        Activity viewer = ContactsInvitesAndScreensTest.tap(search, "plan.pdf");
        assertTrue(AppLauncher.screen(viewer), AppLauncher.screen(viewer).startsWith("[PageViewActivity]\n  plan.pdf\n"));
        Activity todo = ContactsInvitesAndScreensTest.tap(search, "Sign the plan");
        // A to-do result opens in a stack screen whose fragment shows the to-do's details.
        assertTrue(AppLauncher.screen(todo), shown(todo) instanceof TodoDetailsFragment && AppLauncher.screen(todo).contains("Sign the plan"));
    }

    /** Taps the chat's message at the position: its detail screen. */
    private static TextMessageDetailFragment detail(Activity chat, int position) {
        // Lays the chat list out so the holder at the position exists; its click opens the detail
        // in a stack screen.
        laidOut(chat.findViewById(R.id.chat_list)).findViewHolderForAdapterPosition(position).itemView.performClick();
        return (TextMessageDetailFragment) shown(AppLauncher.follow(chat));
    }

    /** The text of the message that the detail screen shows (its first row). */
    private static String text(TextMessageDetailFragment detail) {
        // The detail's scrollView field is a RecyclerView of rows; row 0 is the message itself,
        // and later rows are its replies.
        return ((TextView) laidOut((RecyclerView) detail.scrollView).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.text_message_content)).getText().toString();
    }

    /** Alice taps Carol's message in Family office and sends the reply: its detail screen. */
    private static TextMessageDetailFragment reply(String text) {
        // Message 0 of Family office is Carol's, as the reply test's assertion shows.
        TextMessageDetailFragment fragment = detail(openFromHome("alice@acme.test", "Alice#2024", "Family office"), 0);
        EditText input = fragment.getView().findViewById(R.id.flow_comment_input);
        input.setText(text);
        // The keyboard's send action posts the reply.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppLauncher.idle();
        return fragment;
    }

    @Test
    public void aMessageOpensItsDetailWhereAReplyIsSent() {
        TextMessageDetailFragment fragment = reply("Thanks, looking now");
        RecyclerView rows = laidOut((RecyclerView) fragment.scrollView);
        assertEquals("Hello Alice, the new statements are in", text(fragment));
        // Row 1 is the reply, whose text ends with what was typed.
        assertTrue(((TextView) rows.findViewHolderForAdapterPosition(1).itemView).getText().toString().endsWith("Thanks, looking now"));
        // The message's item and object ids come from the fragment's wrapped arguments, and the
        // stored replies are read from the feed built from them.
        BinderFeedVO message = Parcels.unwrap(fragment.getArguments().getParcelable("BinderFeedVO"));
        List<Feed> replies = Feed.create(message.getItemId(), message.getObjectId()).getReplies();
        assertEquals(1, replies.size());
        assertEquals("Thanks, looking now", replies.get(0).getBoardComment().getText());
    }

    /** Alice's reply mentions Carol; on her own device, Carol's Mentions list shows it. */
    @Test
    public void aReplysMentionIsListedInTheMentionedMembersMentions() {
        reply("@Carol Client can you resend the form");
        // Signing in as Carol after Alice's reply shows the same data from her side.
        new AuthInteractorImpl().loginWithLocal("carol@client.test", null, "Carol#2024", null, null, false, null, null, new Result<>());
        // Opens the Mentions screen from the freshly started main screen.
        Activity mentions = ContactsInvitesAndScreensTest.menu(AppLauncher.start(AppLauncher.launcherIntent()), "Mentions");
        assertTrue(AppLauncher.screen(mentions), AppLauncher.screen(mentions).contains("@Carol Client can you resend the form"));
    }

    /**
     * A message typed in the chat's own input that mentions Carol: her Mentions list shows it, and
     * its tap opens the chat at that message, with later ones below.
     */
    @Test
    public void aMentionOpensItsChatAtTheMessage() {
        EditText input = openFromHome("alice@acme.test", "Alice#2024", "Family office").findViewById(R.id.chat_input);
        // The mention is sent first and eight more messages after it, so opening the chat at the
        // mention leaves later messages below it.
        for (String text : new String[]{"@Carol Client please call me", "1", "2", "3", "4", "5", "6", "7", "8"}) {
            input.setText(text);
            input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        }
        // One idle after all the sends lets every one of them post.
        AppLauncher.idle();
        new AuthInteractorImpl().loginWithLocal("carol@client.test", null, "Carol#2024", null, null, false, null, null, new Result<>());
        Activity mentions = ContactsInvitesAndScreensTest.menu(AppLauncher.start(AppLauncher.launcherIntent()), "Mentions");
        Activity chat = ContactsInvitesAndScreensTest.tap(mentions, "@Carol Client please call me");
        assertTrue(AppLauncher.screen(chat), AppLauncher.screen(chat).contains("@Carol Client please call me"));
    }

    /**
     * Alice opens Retirement plan only: Family office, with the newest messages, stays first on her Home. She writes in
     * Family office, then in Retirement plan: her Home lists Retirement plan first at once, and after the app starts
     * again; a to-do that she then adds in Family office puts it first, and a file uploaded in Retirement plan that.
     */
    @Test
    public void theChatWithTheNewestMessageOrToDoComesFirstOnHome() {
        SdkClient.reset();
        Activity main = AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        // Opening Retirement plan alone does not move it ahead of Family office.
        MeetsFromTheListsTest.fromHomeTab(main, "Retirement plan");
        assertEquals("Family office", MeetsFromTheListsTest.homeRows(main).get(0));
        // Writing in Family office and then in Retirement plan leaves Retirement plan with the
        // newest message.
        for (String title : new String[] {"Family office", "Retirement plan"}) {
            Activity chat = MeetsFromTheListsTest.fromHomeTab(main, title);
            ((TextView) chat.findViewById(R.id.chat_input)).setText("Newest message here");
            chat.findViewById(R.id.chat_send).performClick();
            AppLauncher.idle();
        }
        assertEquals("Retirement plan", MeetsFromTheListsTest.homeRows(main).get(0));
        // Closing everything and starting again checks that the order comes from stored data, not
        // from the open screens.
        AppLauncher.closeAll();
        main = AppLauncher.start(AppLauncher.launcherIntent());
        assertEquals("Retirement plan", MeetsFromTheListsTest.homeRows(main).get(0));
        Activity add = action(MeetsFromTheListsTest.fromHomeTab(main, "Family office"), R.string.Add_a_to_do);
        ((TextView) add.findViewById(R.id.tv_todo_title)).setText("File the statements");
        // Saving a to-do in Family office puts that chat first; an upload in Retirement plan then
        // moves Retirement plan back on top.
        add.findViewById(R.id.tv_menu_branding_text).performClick();
        AppLauncher.idle();
        assertEquals("Family office", MeetsFromTheListsTest.homeRows(main).get(0));
        upload(MeetsFromTheListsTest.fromHomeTab(main, "Retirement plan"), document("content://docs/statement.pdf"));
        assertEquals("Retirement plan", MeetsFromTheListsTest.homeRows(main).get(0));
    }

    @Test
    public void theAuthorPinsEditsAndDeletesTheirMessage() {
        Activity chat = openFromHome("alice@acme.test", "Alice#2024", "Family office");
        // Position 1 in Family office is the user's own message, stored as CM_thanks in B_chat.
        TextMessageDetailFragment fragment = detail(chat, 1);
        Activity detail = fragment.getActivity();
        action(detail, R.id.toolbar_flow_detail, R.string.Pin);
        assertTrue(SdkClient.getInstance().getValue("B_chat", "CM_thanks", "pin") != null);
        action(detail, R.id.toolbar_flow_detail, R.string.Unpin); // the menu offers Unpin at once
        assertNull(SdkClient.getInstance().getValue("B_chat", "CM_thanks", "pin"));

        action(detail, R.id.toolbar_flow_detail, R.string.Edit);
        // The edit fragment's view is itself the editor; Done saves the text.
        EditText editor = (EditText) ((MXStackActivity) detail).getSupportFragmentManager().findFragmentByTag(TextMessageEditFragment.TAG).getView();
        editor.setText("Thanks Carol, reading them now");
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppLauncher.idle();
        assertEquals("Thanks Carol, reading them now", text(fragment));
        RecyclerView messages = chat.findViewById(R.id.chat_list);
        // The chat list shows the edited text at row 1 as well.
        assertEquals("Thanks Carol, reading them now", message(messages, 1));

        action(detail, R.id.toolbar_flow_detail, R.string.Delete);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.idle();
        assertTrue(detail.isFinishing());
        // Deleting closes the detail and leaves one message in the chat.
        assertEquals(1, messages.getAdapter().getItemCount());
    }

    /** Alice sends two messages in Retirement plan and deletes the second: Bob's Home counts the one left unread. */
    @Test
    public void aDeletedMessageIsNoLongerCountedUnread() throws Exception {
        Activity chat = openFromHome("alice@acme.test", "Alice#2024", "Retirement plan");
        for (String text : new String[] {"First", "Second"}) {
            ((TextView) chat.findViewById(R.id.chat_input)).setText(text);
            chat.findViewById(R.id.chat_send).performClick();
            AppLauncher.idle();
        }
        // Position 1 is the second message sent.
        Activity detail = detail(chat, 1).getActivity();
        action(detail, R.id.toolbar_flow_detail, R.string.Delete);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.idle();
        // bobsDevice gives Bob's main screen, whose Home tab label shows the unread count in
        // parentheses.
        TabLayout tabs = MeetsFromTheListsTest.bobsDevice().findViewById(R.id.main_tabs);
        assertEquals("Home (1)", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tab_label)).getText().toString());
    }

    /** Copy to on Carol's message in Family office: the picker offers the other chats, and the one picked gets the message. */
    @Test
    public void aMessageIsCopiedToAnotherChat() {
        TextMessageDetailFragment fragment = detail(openFromHome("alice@acme.test", "Alice#2024", "Family office"), 0);
        // Copy to opens a chat picker in a stack screen whose fragment's view is the list of
        // chats.
        Activity picker = action(fragment.getActivity(), R.id.toolbar_flow_detail, R.string.Copy_to);
        ListView chats = (ListView) shown(picker).getView();
        List<Object> offered = new java.util.ArrayList<>();
        for (int i = 0; i < chats.getAdapter().getCount(); i++) offered.add(chats.getAdapter().getItem(i));
        // The source chat is not among those offered.
        assertFalse(offered.toString(), offered.contains("Family office"));
        chats.performItemClick(null, offered.indexOf("Retirement plan"), 0);
        // After the copy, a fresh start opens Retirement plan, whose last message is the copied
        // text.
        AppLauncher.closeAll();
        RecyclerView messages = MeetsFromTheListsTest.fromHomeTab(AppLauncher.start(AppLauncher.launcherIntent()), "Retirement plan").findViewById(R.id.chat_list);
        assertEquals("Hello Alice, the new statements are in", message(messages, messages.getAdapter().getItemCount() - 1));
    }

    @Test
    public void aTransactionBinderOnTheHomeTabOpensItsTransaction() {
        Activity transaction = openFromHome("alice@acme.test", "Alice#2024", "Archive");
        // Archive is a transaction binder, so the tap opens the transaction screen instead of a
        // chat.
        assertTrue(transaction instanceof TransactionDetailActivity);
        assertTrue(AppLauncher.screen(transaction), AppLauncher.screen(transaction).contains("W-9 form"));
    }

    /** A service request opened from the Home tab; a 4 KiB file attached there keeps its size in Overview > Files > View All. */
    @Test
    public void aServiceRequestOnTheHomeTabOpensItsDetailAndTakesAnAttachedFile() {
        Activity sr = openFromHome("bob@acme.test", "Bob#2024", "2024 return");
        // A service request binder opens a stack screen with the request's details.
        assertTrue(shown(sr) instanceof SrDetailFragment);
        assertTrue(AppLauncher.screen(sr), AppLauncher.screen(sr).contains("How do I file the 2024 return?"));
        Shadows.shadowOf(AppLauncher.app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        sr.findViewById(R.id.iv_addbutton).performClick();
        ((AlertDialog) AppLauncher.dialog()).getListView().performItemClick(null, 0, 0); // Files
        Shadows.shadowOf(sr).receiveResult(Shadows.shadowOf(sr).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(document("content://docs/w2.pdf")));
        AppLauncher.idle();
        assertListedIn4kB("w2.pdf", "2024 return");
    }

    /** Text and a 4 KiB file shared into the app: the chosen chat opens with the text, and the file lands in it. */
    @Test
    public void sharedTextAndAFileLandInTheChosenChat() {
        AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Statements for May")
                .putExtra(Intent.EXTRA_STREAM, document("content://docs/may.pdf")).setPackage(AppLauncher.app().getPackageName());
        Activity picker = AppLauncher.start(share);
        // Runs the looper for 200 ms so the share screen's chat list loads.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        ListView chats = (ListView) shown(picker).getView();
        for (int i = 0; i < chats.getAdapter().getCount(); i++) {
            if ("Family office".equals(chats.getAdapter().getItem(i))) chats.performItemClick(null, i, i);
        }
        // The pending result goes nowhere here (PendingResultShadow), so the test hands MoxoSchemeActivity
        // the result that ShareDispatcher sends it for the pick: the chosen chat and the shared text.
        Activity moxo = null;
        // Takes the last live scheme activity, to hand it the pick's result.
        for (Activity live : Foreground.getInstance().getLiveActivities()) {
            if (live instanceof MoxoSchemeActivity) moxo = live;
        }
        // The result intent holds the shared text and, as a wrapped value, the chosen chat's user
        // binder.
        Intent result = new Intent().putExtra("extra_open_in_share_text", "Statements for May").putExtra("extra_open_in_binder",
                Parcels.wrap(UserBinderVO.fromUserBinder(new UserBinder("UB_B_chat", "U_alice"))));
        // onActivityResult is protected, so it is called by reflection with request code 9 and
        // RESULT_OK.
        ReflectionHelpers.callInstanceMethod(moxo, "onActivityResult", ReflectionHelpers.ClassParameter.from(int.class, 9),
                ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK), ReflectionHelpers.ClassParameter.from(Intent.class, result));
        // The chat opened for that result, with the shared text placed in its input.
        Activity chat = AppLauncher.follow(picker);
        EditText input = chat.findViewById(R.id.chat_input);
        assertEquals("Statements for May", input.getText().toString());
        RecyclerView messages = chat.findViewById(R.id.chat_list);
        // The chat already holds two messages, the first of them Carol's with its author line.
        assertEquals(2, messages.getAdapter().getItemCount());
        assertEquals("Hello Alice, the new statements are in", message(messages, 0));
        // The author line is the name, two spaces, then the message time formatted by DateUtil.
        assertEquals("Carol Client  " + DateUtil.formatDateTime(1796115600000L), ((TextView) messages.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.chat_message_author)).getText().toString()); // who wrote it, and when
        chat.findViewById(R.id.chat_send).performClick();
        AppLauncher.idle();
        // Sending adds the shared text as the third message and clears the input.
        assertEquals(3, messages.getAdapter().getItemCount());
        assertEquals("Statements for May", message(messages, 2));
        assertEquals("", input.getText().toString());
        assertListedIn4kB("may.pdf", "Family office"); // the shared file
    }

    private static String message(RecyclerView messages, int position) {
        // Lays the list out, then reads the message text of the row at that position.
        return ((TextView) laidOut(messages).findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.chat_message_text)).getText().toString();
    }
}

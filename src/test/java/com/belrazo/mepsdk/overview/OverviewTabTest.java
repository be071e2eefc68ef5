package com.belrazo.mepsdk.overview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.TodoInteractorImpl;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.calendar.CalendarFragment;
import com.belrazo.binder.ui.util.DateUtil;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.ContactsInvitesAndScreensTest;
import com.belrazo.mepsdk.domain.ChatScreenTest;
import com.belrazo.mepwl.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.nio.file.Paths;

import static com.belrazo.mepsdk.meet.MeetsFromTheListsTest.tab;

/** The Overview tab's lists, as the main screen shows them. */
@RunWith(RobolectricTestRunner.class)
public class OverviewTabTest {

    @Test
    public void eSignViewAllOpensTheList() {
        Activity list = eSignList("alice@acme.test", "Alice#2024");
        assertTrue(AppLauncher.screen(list), list instanceof OverviewActivity && AppLauncher.screen(list).contains("Plan agreement"));
    }

    /** E-Sign's filters go by whose turn it is: the plan agreement waits for Alice, not for Bob. */
    @Test
    public void eSignFiltersByWhoseTurnItIs() {
        String alices = filtered(eSignList("alice@acme.test", "Alice#2024"), "Assigned to You");
        assertTrue(alices, alices.contains("Plan agreement"));
        String bobs = filtered(eSignList("bob@acme.test", "Bob#2024"), "Assigned to Others");
        assertTrue(bobs, bobs.contains("Plan agreement"));
    }

    /** Alice, the last to sign the plan agreement, signs it from her Your Turn: the Completed list shows it, completed today. */
    @Test
    public void theLastSignatureMovesTheDocumentToCompleted() {
        Activity list = eSignList("alice@acme.test", "Alice#2024");
        Activity page = ContactsInvitesAndScreensTest.tap(list, "Plan agreement");
        Activity pad = ContactsInvitesAndScreensTest.tap(page, "Sign");
        ContactsInvitesAndScreensTest.tap(pad, "Alice Archer");
        ContactsInvitesAndScreensTest.tap(pad, "Save");
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        AppLauncher.idle();
        list.findViewById(R.id.overview_e_sign_view_completed).performClick();
        Activity completed = AppLauncher.follow(list);
        assertTrue(AppLauncher.screen(completed), AppLauncher.screen(completed).contains("Plan agreement"));
        assertTrue(AppLauncher.screen(completed), AppLauncher.screen(completed).contains("Completed " + DateUtil.formatDate(System.currentTimeMillis())));
    }

    /** Each row shows its section's lines: no completion date before all have signed, no sign button where it waits for another. */
    @Test
    public void eSignRowsShowTheLinesOfTheirSection() {
        String alices = AppLauncher.screen(eSignList("alice@acme.test", "Alice#2024"));
        assertTrue(alices, alices.contains("Alice Archer\n  (1/2)\n  E-Sign\n") && !alices.contains("Completed on"));
        String bobs = AppLauncher.screen(eSignList("bob@acme.test", "Bob#2024"));
        assertTrue(bobs, bobs.contains("Alice Archer\n  (1/2)\n") && !bobs.contains("(1/2)\n  E-Sign") && !bobs.contains("Completed on"));
    }

    /** Your Turn's E-Sign button: its word stands out from the brand colour that its background is tinted with (at least 4.5:1). */
    @Test
    public void yourTurnsESignButtonIsReadable() {
        TextView button = eSignList("alice@acme.test", "Alice#2024").findViewById(R.id.button_overview_e_sign_sign_now);
        int background = ((PorterDuffColorFilter) button.getBackground().getColorFilter()).getColor();
        double contrast = ColorUtils.calculateContrast(button.getCurrentTextColor(), background);
        assertTrue(contrast + ":1", contrast >= 4.5);
    }

    /** The Files card shows the files side by side, each whole on the screen, with its page's picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void filesCardShowsTheFilesSideBySide() throws Exception {
        Activity main = AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        RecyclerView files = ChatScreenTest.laidOut(tab(main, OverviewFragment.class).getView().findViewById(R.id.overview_file_recyclerview));
        String shown = "";
        for (int i = 0; i < files.getChildCount(); i++) {
            if (files.getChildAt(i).getRight() > files.getWidth()) continue;
            shown += ((TextView) files.getChildAt(i).findViewById(R.id.iv_overview_home_file_name)).getText() + " ";
        }
        assertEquals("plan.pdf tax.pdf ", shown);
        AppLauncher.idle(); // the thumbnail, the page's picture at its middle rather than the file-type icon
        ImageView thumbnail = files.getChildAt(0).findViewById(R.id.iv_overview_home_file_thumbnail);
        byte[] page = Files.readAllBytes(Paths.get("stubs/page-placeholder.png"));
        assertEquals(BitmapFactory.decodeByteArray(page, 0, page.length).getPixel(42, 55), ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(32, 32));
    }

    /** Seeded items show when they were made and how big they are: the signature file, then the files. */
    @Test
    public void seededItemsShowTheirDatesAndSizes() {
        String eSign = AppLauncher.screen(eSignList("alice@acme.test", "Alice#2024"));
        assertTrue(eSign, eSign.contains("Nov 9, 2026  \u2022 Bob Baker"));
        Activity main = AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        tab(main, OverviewFragment.class).getView().findViewById(R.id.file_header_layout).findViewById(R.id.tv_overview_home_header_view_all).performClick();
        Activity files = AppLauncher.follow(main);
        ChatScreenTest.laidOut(files.findViewById(R.id.overview_files_list));
        String shown = AppLauncher.screen(files);
        assertTrue(shown, shown.contains("Nov 2, 2026 \u2022 246 kB"));
    }

    /** Files > View All: a long-pressed file's menu offers Copy to and Share, and Share links that file. */
    @Test
    public void longPressedFileIsShared() {
        Activity main = AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        tab(main, OverviewFragment.class).getView().findViewById(R.id.file_header_layout).findViewById(R.id.tv_overview_home_header_view_all).performClick();
        Activity files = AppLauncher.follow(main);
        RecyclerView list = ChatScreenTest.laidOut(files.findViewById(R.id.overview_files_list));
        list.getChildAt(2).performLongClick(); // under the banner and plan.pdf: tax.pdf
        ListView menu = ((AlertDialog) AppLauncher.dialog()).getListView();
        assertEquals("Copy to Share", menu.getAdapter().getItem(0) + " " + menu.getAdapter().getItem(1));
        menu.performItemClick(null, 1, 1);
        AppLauncher.idle();
        Intent chooser = shadowOf(files).getNextStartedActivity();
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.endsWith("/" + SdkClient.getInstance().getValue("B_plan", "F_tax", "share_token")));
    }

    /** Overview's Files card: a long-pressed file offers Copy to and Share, as View All's list does. */
    @Test
    public void aFileLongPressedOnTheFilesCardOffersItsMenu() {
        Activity main = AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        RecyclerView card = ChatScreenTest.laidOut(tab(main, OverviewFragment.class).getView().findViewById(R.id.overview_file_recyclerview));
        card.getChildAt(0).performLongClick();
        ListView menu = ((AlertDialog) AppLauncher.dialog()).getListView();
        assertEquals("Copy to Share", menu.getAdapter().getItem(0) + " " + menu.getAdapter().getItem(1));
    }

    /** Overview > E-Sign > View All, as the user. */
    private static Activity eSignList(String email, String password) {
        return eSignList(AppLauncher.startLoggedIn("acme.belrazo.test", email, password));
    }

    /** The main window's Overview, its E-Sign's View All: the e-sign list. */
    public static Activity eSignList(Activity main) {
        tab(main, OverviewFragment.class).getView().findViewById(R.id.overview_e_sign_recyclerview)
                .findViewById(R.id.tv_overview_home_header_view_all).performClick();
        return AppLauncher.follow(main);
    }

    /** FILTERS, the filter, Apply: what the list then shows. */
    private static String filtered(Activity list, String filter) {
        ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_filter, 0);
        ShadowActivity.IntentForResult asked = shadowOf(list).peekNextStartedActivityForResult();
        Activity filters = AppLauncher.follow(list);
        RecyclerView rows = filters.findViewById(R.id.overview_filter_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView label = rows.getChildAt(i).findViewById(R.id.overview_filter_item_label);
            if (filter.equals(label.getText().toString())) rows.getChildAt(i).performClick();
        }
        filters.findViewById(R.id.overview_filter_apply).performClick();
        shadowOf(list).receiveResult(asked.intent, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
        AppLauncher.idle();
        return AppLauncher.screen(list);
    }

    /** Alice closes her to-dos meanwhile; the next visit of the Overview counts them. */
    @Test
    public void closedToDosCountedOnTheNextVisit() {
        Activity main = AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        tab(main, OverviewFragment.class);
        tab(main, CalendarFragment.class);
        for (String id : new String[]{"TD_docs", "TD_call", "TD_sign"}) {
            BinderTodo todo = new BinderTodo();
            todo.setObjectId("B_plan");
            todo.setId(id);
            TodoInteractorImpl one = new TodoInteractorImpl();
            one.init(todo, null);
            one.setCompleted(true, new Result<>());
        }
        tab(main, OverviewFragment.class);
        assertTrue(AppLauncher.screen(main), AppLauncher.screen(main).contains("3 closed to-dos"));
    }
}

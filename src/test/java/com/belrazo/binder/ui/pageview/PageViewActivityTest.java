/*
 * Drives the app through AppLauncher to open files in the page viewer from the overview tab's file
 * list and from a conversation's Files screen, and checks the text dump that AppLauncher.screen
 * returns. The find and tap helpers locate shown text and click it as a user would, and tap
 * returns the activity AppLauncher.follow gives back, so calls chain from screen to screen. Other
 * tests pick a page in the page group, touch the viewer as the session times out, draw and save a
 * signature, and request signatures from a member and an email address.
 */
package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.account.AccountManager;
import com.belrazo.mepsdk.domain.ChatScreenTest;
import com.belrazo.mepsdk.ContactsInvitesAndScreensTest;
import com.belrazo.mepwl.AppLauncher;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Files opened in the viewer from the app's lists, their page group, signing, and signature requests. */
@RunWith(RobolectricTestRunner.class)
public class PageViewActivityTest {

    /**
     * Depth-first: a view is checked before its children, and children are checked in index order;
     * the first shown TextView whose text equals the given text wins, and null comes back when
     * nothing matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the text as a user would: its row of a list, or the view that takes the click. */
    private static Activity tap(Activity activity, String text) {
        // From the matched text the loop below climbs to the first clickable ancestor, stopping
        // early at a direct child of a ListView, because a list row is clicked through the list's
        // performItemClick rather than its own listener.
        View view = find(activity.getWindow().getDecorView(), text);
        while (!view.isClickable() && !(view.getParent() instanceof ListView)) view = (View) view.getParent();
        if (view.getParent() instanceof ListView) {
            ListView list = (ListView) view.getParent();
            // The position comes from the ListView itself, so the item listener gets the row's
            // adapter position; the id argument is 0.
            list.performItemClick(view, list.getPositionForView(view), 0);
        } else {
            view.performClick();
        }
        return AppLauncher.follow(activity);
    }

    /**
     * Starts the app logged in, selects the main tab at index 1, then idles so posted work is done
     * before the caller reads that tab.
     */
    private static Activity overview() {
        Activity main = AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(1).select();
        AppLauncher.idle();
        return main;
    }

    /**
     * Opens a file from the "Retirement plan" conversation's Files screen; the argument must equal
     * the file row's visible text exactly, since find compares whole texts.
     */
    private static Activity openFromConversation(String file) {
        Activity chat = tap(AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024"), "Retirement plan");
        return tap(tap(chat, "Files"), file);
    }

    @Test
    public void aFileOpenedFromOverviewAndFromAConversationShowsItsPages() {
        Activity main = overview();
        main.findViewById(R.id.file_header_layout).findViewById(R.id.tv_overview_home_header_view_all).performClick();
        Activity files = AppLauncher.follow(main);
        ChatScreenTest.laidOut(files.findViewById(R.id.overview_files_list));
        Activity viewer = tap(files, "tax.pdf"); // in the folder 2024
        // The screen dump doubles as the failure message; the prefix fixes the order: activity
        // name, file name, page counter, then one row per page.
        assertTrue(AppLauncher.screen(viewer), AppLauncher.screen(viewer).startsWith("[PageViewActivity]\n  tax.pdf\n  Page 1 of 2\n  Page 1\n  Page 2\n"));

        viewer = openFromConversation("plan.pdf");
        assertTrue(AppLauncher.screen(viewer), AppLauncher.screen(viewer).startsWith("[PageViewActivity]\n  plan.pdf\n  Page 1 of 1\n  Page 1\n"));
    }

    /** Each page shows a picture: a seeded document's and an uploaded PDF's the placeholder page, an uploaded image the image. */
    @Test
    public void aDocumentsPageShowsAPlaceholderAndAnUploadedImageShowsItself() throws Exception {
        assertEquals("612x792", pageShown(openFromConversation("plan.pdf")));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri photo = Uri.parse("content://photos/photo.png");
        Uri pdf = Uri.parse("content://docs/w2.pdf");
        shadowOf(AppLauncher.app().getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(AppLauncher.app().getContentResolver()).registerInputStream(pdf, new ByteArrayInputStream(new byte[4096]));
        Activity chat = ChatScreenTest.openFromHome("alice@acme.test", "Alice#2024", "Family office");
        ChatScreenTest.upload(chat, photo);
        ChatScreenTest.upload(chat, pdf);
        assertEquals("40x30", pageShown(tap(tap(chat, "Files"), "photo.png")));
        assertEquals("612x792", pageShown(tap(chat, "w2.pdf")));
    }

    /** The size of the picture shown under the viewer's first page row. */
    private static String pageShown(Activity viewer) {
        // Child 1 of the pages container is read as the picture under the first page row; a
        // drawable other than a BitmapDrawable fails the cast.
        ImageView page = (ImageView) ((ViewGroup) viewer.findViewById(R.id.page_view_pages)).getChildAt(1);
        Bitmap shown = ((BitmapDrawable) page.getDrawable()).getBitmap();
        return shown.getWidth() + "x" + shown.getHeight();
    }

    @Test
    public void aUserWorkingInTheViewerAsTheSessionRunsOutStaysSignedIn() {
        Activity viewer = openFromConversation("plan.pdf");
        // last active just past Acme's timeout (1800 s), the next check (every 30 s) to come: she touches the viewer
        AccountManager.setLastActiveTime("acme.belrazo.test", System.currentTimeMillis() - 1801_000L);
        // 1801 s of inactivity is one second past the 1800 s timeout, so unless this touch counts
        // as activity, the check would end the session.
        viewer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Advancing the main looper by 30 s lets the periodic check run once; a current user id
        // that is still set shows the session survived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("U_alice", SdkClient.getInstance().getBackend().getCurrentUserId());
    }

    @Test
    public void aPagePickedInThePageGroupIsShown() {
        Activity viewer = openFromConversation("2024/tax.pdf");
        // The page group opens as its own activity; its dump ends with the close control and one
        // row per page.
        Activity group = tap(viewer, "Pages");
        assertTrue(AppLauncher.screen(group), AppLauncher.screen(group).endsWith("Close\n  Page 1\n  Page 2\n"));
        tap(group, "Page 2");
        assertTrue(group.isFinishing());
        assertTrue(AppLauncher.screen(viewer), AppLauncher.screen(viewer).contains("Page 2 of 2"));
    }

    @Test
    public void theSigneeWhoseTurnItIsDrawsASignatureAndSignsTheDocument() {
        // Tapping the agreement on the overview tab opens it in the viewer, which lists both
        // signees and then the Sign control.
        Activity viewer = tap(overview(), "Plan agreement");
        assertTrue(AppLauncher.screen(viewer), AppLauncher.screen(viewer).contains("Bob Baker\n  Alice Archer\n  Sign\n"));
        Activity empty = tap(viewer, "Sign"); // saved with nothing drawn: nothing is signed, and no error shows
        empty.findViewById(R.id.btn_save).performClick();
        // Robolectric does not route an activity result back by itself, so the dialog's result
        // code and intent are delivered to the viewer by hand before idling.
        shadowOf(viewer).receiveResult(empty.getIntent(), shadowOf(empty).getResultCode(), shadowOf(empty).getResultIntent());
        AppLauncher.idle();
        assertFalse(AppLauncher.screen(viewer), AppLauncher.screen(viewer).contains("went wrong"));
        assertNull(SdkClient.getInstance().getValue("B_plan", "SG_alice", "is_signed"));
        Activity dialog = tap(viewer, "Sign");
        View pad = dialog.findViewById(R.id.signature_pad);
        // The pad has no size until laid out; 400 by 200 holds the stroke's points (20,20),
        // (150,80) and (300,120), sent as one gesture with a shared down time.
        pad.layout(0, 0, 400, 200);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 80, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300, 120, 0));
        dialog.findViewById(R.id.btn_save).performClick();
        shadowOf(viewer).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        AppLauncher.idle();

        assertTrue(AppLauncher.screen(viewer), AppLauncher.screen(viewer).contains("  Signed\n"));
        assertEquals(View.GONE, viewer.findViewById(R.id.page_view_sign).getVisibility());
        assertEquals("true", SdkClient.getInstance().getValue("B_plan", "SG_alice", "is_signed"));
    }

    @Test
    public void aSignatureFileIsMadeWithAMemberAndAnAddressAsSignees() {
        // Picking a member in the request flow creates the signature file; adding an address
        // afterwards updates it and lists the new signee after the member.
        Activity viewer = openFromConversation("plan.pdf");
        tap(viewer, "Request signatures");
        tap(viewer, "Bob Baker");
        assertTrue(AppLauncher.screen(viewer), AppLauncher.screen(viewer).contains("Signature file created\n"));
        ((EditText) viewer.findViewById(R.id.page_view_signee_email)).setText("carol@client.test");
        tap(viewer, "Add");

        String screen = AppLauncher.screen(viewer);
        assertTrue(screen, screen.contains("Signature file updated\n  Page 1\n  Bob Baker\n  Carol Client\n"));
        // Logging in as the added address in the same client and opening the eSign list shows that
        // the new signee already has a Sign action, though the member has not signed yet.
        new AuthInteractorImpl().loginWithLocal("carol@client.test", null, "Carol#2024", null, null, false, null, null, new Result<>());
        Activity list = com.belrazo.mepsdk.overview.OverviewTabTest.eSignList(AppLauncher.start(AppLauncher.launcherIntent()));
        screen = AppLauncher.screen(ContactsInvitesAndScreensTest.tap(list, "plan.pdf")); // signed in any order: Carol may sign before Bob
        assertTrue(screen, screen.contains("Carol Client\n  Sign\n"));
    }
}

/*
 * Drives the meet screen's share area through Robolectric. Each test starts a meet from home,
 * picks an item from the Share menu through the base class's share helper, and replies to any
 * picker with answer. Checks look both at the manager's objects, such as the screen share's
 * annotation drawer, and at the views: the page image is the second child of the first child of
 * fl_pager_holder, as pageShown and stroked read it. Touches are sent as raw MotionEvents, and
 * positions are compared in window coordinates. One test also uses Bob's meeting screen to see
 * that a presented page reaches each participant.
 */
package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.EditText;

import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.ui.files.FileViewAdapter;
import com.belrazo.isdk.SdkClient;

import com.belrazo.meetsdk.screen.AnnotationDrawer;
import com.belrazo.meetsdk.session.AnnotationSession;
import com.belrazo.mepsdk.ContactsInvitesAndScreensTest;
import com.belrazo.mepsdk.R;
import com.belrazo.mepwl.AppLauncher;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RobolectricTestRunner;

/** The sharing page of the meet screen: its annotation toolbar draws on my shared screen and takes a mark back; a web page shared from the Share menu opens its web note. */
@RunWith(RobolectricTestRunner.class)
public class LiveMeetPageFragmentTest extends MeetScreenTestBase {

    @Test
    public void annotationToolbarDrawsOnMySharedScreenAndUndoes() {
        Activity activity = startMeetFromHome();
        // No annotation button exists until something is shared, and it goes again once sharing
        // stops.
        assertNull(activity.findViewById(R.id.page_annotation));

        share(activity, "Share Screen");
        answer(activity, new Intent());
        AnnotationDrawer drawer = manager.getScreenShare().getDrawer();

        // The annotation button starts the drawer and the draw tool picks handwriting; two strokes
        // then let undo and redo move the mark count between 1 and 2.
        activity.findViewById(R.id.page_annotation).performClick();
        assertTrue(drawer.isStarted());
        activity.findViewById(R.id.annotation_draw).performClick();
        assertEquals(AnnotationSession.AnnotationType.Handwriting, drawer.getType());

        drawer.draw("stroke 1");
        drawer.draw("stroke 2");
        activity.findViewById(R.id.page_detail_undo).performClick();
        assertEquals(1, drawer.getMarks().size());
        activity.findViewById(R.id.page_detail_redo).performClick();
        assertEquals(2, drawer.getMarks().size());

        share(activity, "Stop Sharing");
        assertNull(activity.findViewById(R.id.page_annotation));
    }

    @Test
    public void theAnnotationButtonOfASharedWebPageLocksItForMeAndOpensItsWebNote() {
        Activity activity = startMeetFromHome();
        share(activity, "Web Page");
        android.app.AlertDialog ask = (android.app.AlertDialog) AppLauncher.dialog();
        ((EditText) ask.findViewById(R.id.meet_web_page_url)).setText("https://acme.test/plan");
        // Confirming the web page dialog starts presenting that page.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(manager.isFilePresenting());
        Page page = manager.getSharingPage();

        // The annotation button opens the web note editor holding the page's url, and writes the
        // current user's id as the page's editor value in the SDK.
        activity.findViewById(R.id.page_annotation).performClick();
        Activity editor = AppLauncher.follow(activity);
        assertEquals("https://acme.test/plan", ((EditText) editor.findViewById(R.id.web_note_editor)).getText().toString().trim());
        assertEquals(SdkClient.getInstance().getUserObjectId(), SdkClient.getInstance().getValue(page.getObjectId(), page.getId(), "editor"));
    }

    @Test
    public void aSharedWhiteboardIsABlankPageThatAStrokeIsDrawnOn() {
        Activity activity = startMeetFromHome();
        share(activity, "Whiteboard");
        // A blank whiteboard shows the annotation button and no stroke at first.
        assertTrue(activity.findViewById(R.id.page_annotation).isShown());
        ViewGroup holder = activity.findViewById(R.id.fl_pager_holder);
        assertFalse(stroked(holder));
        activity.findViewById(R.id.page_annotation).performClick();
        ShadowLooper.idleMainLooper();
        ImageView page = (ImageView) ((ViewGroup) holder.getChildAt(0)).getChildAt(1);
        // The centre is taken in the drawable's own pixels and mapped through the image matrix to
        // the view's pixels, so the touch lands on the page's centre whatever the scaling.
        float[] centre = {page.getDrawable().getIntrinsicWidth() / 2f, page.getDrawable().getIntrinsicHeight() / 2f};
        page.getImageMatrix().mapPoints(centre); // where the page's centre shows
        long t = SystemClock.uptimeMillis();
        // Down at the centre, then up 20 px to the right 40 ms later, draws one short stroke.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, centre[0], centre[1], 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, centre[0] + 20, centre[1], 0));
        assertTrue(stroked(holder));
        Page shown = (Page) page.getTag(); // the stroke starts at the page's centre, in its points
        // The first x,y pair after points= in the first annotation's SVG is the stroke's start in
        // page points.
        Matcher start = Pattern.compile("points=\"(\\d+),(\\d+)").matcher(new FileViewAdapter().getAnnotations(shown).get(0).getSvgContent());
        assertTrue(start.find());
        // It must lie within 2 points of half the page's width and height, which the touch's view
        // position only meets if the view-to-page mapping undoes the image matrix.
        assertEquals(shown.getWidth() / 2, Integer.parseInt(start.group(1)), 2);
        assertEquals(shown.getHeight() / 2, Integer.parseInt(start.group(2)), 2);
    }

    @Test
    public void aStrokeOnASharedWhiteboardCanBeUndoneAndRedone() {
        Activity activity = startMeetFromHome();
        share(activity, "Whiteboard");
        activity.findViewById(R.id.page_annotation).performClick();
        ViewGroup holder = activity.findViewById(R.id.fl_pager_holder);
        View page = ((ViewGroup) holder.getChildAt(0)).getChildAt(1);
        long t = SystemClock.uptimeMillis();
        // This is a stroke from 20,20 to 300,120 in view pixels; afterwards only undo is enabled.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300, 120, 0));
        View undo = activity.findViewById(R.id.page_detail_undo);
        View redo = activity.findViewById(R.id.page_detail_redo);
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        // Undo clears the stroke and swaps which button is enabled; redo brings the stroke back.
        undo.performClick();
        assertFalse(stroked(holder));
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        redo.performClick();
        assertTrue(stroked(holder));
    }

    @Test
    public void theAnnotationToolsOfASharedWhiteboardShowWholeInTheShareAreaAndUndoLooksDisabled() {
        Activity activity = startMeetFromHome();
        share(activity, "Whiteboard");
        activity.findViewById(R.id.page_annotation).performClick(); // the tool list opens
        ShadowLooper.idleMainLooper();
        View area = activity.findViewById(R.id.meet_share_container);
        // Every tool button must show fully inside meet_share_container, as checked by
        // assertWithin.
        for (int id : new int[] {R.id.page_annotation, R.id.page_detail_laser_point, R.id.page_detail_selected_tool,
                R.id.page_detail_selected_color, R.id.page_detail_undo, R.id.page_detail_redo, R.id.page_annotation_done}) {
            assertWithin(area, activity.findViewById(id));
        }
        for (int id : new int[] {R.id.page_detail_laser_point, R.id.page_annotation_done}) { // each with its word
            View view = activity.findViewById(id);
            int width = view.getWidth();
            // Measuring with no limit gives the width the labelled button wants; it must fit in
            // its laid-out width, so its word is not cut.
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            assertTrue(view.getMeasuredWidth() + " > " + width, view.getMeasuredWidth() <= width);
        }
        View tools = activity.findViewById(R.id.annotation_buttons);
        assertWithin(area, tools);
        // The tool strip and the colour list must each have a background.
        assertNotNull(tools.getBackground());

        activity.findViewById(R.id.annotation_draw).performClick();
        activity.findViewById(R.id.page_detail_selected_color).performClick(); // the colour list opens
        ShadowLooper.idleMainLooper();
        ViewGroup colors = activity.findViewById(R.id.color_button_group);
        assertNotNull(colors.getBackground());
        for (int i = 0; i < colors.getChildCount(); i++) {
            assertWithin(area, colors.getChildAt(i));
        }

        ImageView undo = activity.findViewById(R.id.page_detail_undo);
        assertFalse(undo.isEnabled());
        // The undo drawable changes with its enabled state, so the drawable in use while disabled
        // must differ from the one in use once enabled.
        Drawable disabledLook = undo.getDrawable().getCurrent();
        undo.setEnabled(true);
        assertNotSame(disabledLook, undo.getDrawable().getCurrent());
    }

    /** Alice presents a file in Standup, which Bob joined: the share area of each shows its page; her Stop Sharing ends it. */
    @Test
    public void aPresentedFilesPageShowsInEveryonesShareArea() throws Exception {
        Activity bobs = standupThatBobJoined();
        Activity alices = ContactsInvitesAndScreensTest.alicesMeetingScreen(manager);
        share(alices, "Present a File");
        Uri picked = Uri.parse("content://media/external/file/77"); // as a phone's picker hands a file over
        // The content URI reads as 4096 zero bytes.
        Shadows.shadowOf(alices.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(new byte[4096]));
        answer(alices, new Intent().setData(picked));
        assertEquals("612x792", pageShown(alices)); // the placeholder page of a document
        assertEquals("612x792", pageShown(bobs));
        share(alices, "Stop Sharing");
        // Stop Sharing clears the page from both screens.
        assertEquals("none", pageShown(alices));
        assertEquals("none", pageShown(bobs));
    }

    /** The size of the picture of the page in the share area; "none" when it shows none. */
    private static String pageShown(Activity screen) {
        ViewGroup holder = screen.findViewById(R.id.fl_pager_holder);
        // A missing or empty holder gives no page, and so does a view that is not an ImageView or
        // is hidden.
        View page = holder == null || holder.getChildCount() == 0 ? null : ((ViewGroup) holder.getChildAt(0)).getChildAt(1);
        if (!(page instanceof ImageView) || !page.isShown()) return "none";
        android.graphics.Bitmap shown = ((BitmapDrawable) ((ImageView) page).getDrawable()).getBitmap();
        // For example, 612x792 for a document's placeholder page.
        return shown.getWidth() + "x" + shown.getHeight();
    }

    private static void assertWithin(View area, View view) {
        int[] a = new int[2];
        int[] v = new int[2];
        area.getLocationInWindow(a);
        view.getLocationInWindow(v);
        // The failure message names the view's resource entry and its window position, so a
        // failing check says which control lies outside.
        String where = view.getResources().getResourceEntryName(view.getId()) + " at " + v[0] + "," + v[1];
        // The view must be shown, with its left, top, right and bottom edges all within the
        // area's.
        assertTrue(where, view.isShown() && v[0] >= a[0] && v[1] >= a[1]
                && v[0] + view.getWidth() <= a[0] + area.getWidth() && v[1] + view.getHeight() <= a[1] + area.getHeight());
    }

    /** Whether the shared page's image (under its row) shows a stroke. */
    private static boolean stroked(ViewGroup holder) {
        ImageView page = (ImageView) ((ViewGroup) holder.getChildAt(0)).getChildAt(1);
        // Robolectric's shadow bitmap keeps a text description of what was drawn on it, which
        // mentions Path once a stroke is drawn.
        return Shadows.shadowOf(((BitmapDrawable) page.getDrawable()).getBitmap()).getDescription().contains("Path");
    }
}

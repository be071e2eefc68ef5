/*
 * Drives the meeting screen's co-browse flow through Robolectric. A meet is started from home by
 * the base class, the Share menu opens the start screen, and each new screen is reached with
 * AppLauncher.follow from the screen that launched it. State is read back from the shared manager
 * and from the session held by SessionFactory under the manager's key, so participants added there
 * show up in the screens' menus. ShadowLooper.idleMainLooper runs work the screens post before
 * their results are checked.
 */
package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.belrazo.binder.ui.common.ConfirmDialog;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.meetsdk.CoBrowseSession;
import com.belrazo.meetsdk.session.SessionFactory;
import com.belrazo.mepsdk.R;
import com.belrazo.mepwl.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Co-browsing from the meeting screen: its start screen, the co-browse page, and the tab list. */
@RunWith(RobolectricTestRunner.class)
public class CoBrowseScreensTest extends MeetScreenTestBase {

    /**
     * A RecyclerView makes its rows only when laid out, so the grid is measured with spec 0
     * (unspecified, size 0) and laid out in a 1000 by 2000 box before callers read rows with
     * getChildAt; without this the grid has no children.
     */
    static RecyclerView tabGrid(Activity activity) {
        RecyclerView grid = activity.findViewById(R.id.cobrowse_tabs_recycler_view);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        return grid;
    }

    @Test
    public void coBrowseStartedOnATypedPageShowsItsPageWhosePenAndControlWork() {
        Activity screen = startMeetFromHome();
        // Bob joins the session before co-browsing starts, so the controller menu later lists him
        // as item 1, after the local user.
        SessionFactory.getInstance().getSession(manager.getSessionKey()).addParticipant("U_bob", "Bob");
        share(screen, "Co-browse");
        Activity start = AppLauncher.follow(screen);
        EditText url = start.findViewById(R.id.start_cobrowse_url);
        url.setText("not a page");
        start.findViewById(R.id.start_cobrowse_start).performClick();
        assertFalse(manager.isCoBrowsing());
        url.setText("acme.test/docs");
        start.findViewById(R.id.start_cobrowse_start).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("https://acme.test/docs", manager.getCoBrowse().getSelectedUrl());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(start).getResultCode());

        screen.findViewById(R.id.cobrowse_ctrl_pen).performClick();
        // A one-slot array lets the anonymous callback hand its value out; reading it straight
        // after the call expects the callback to run before getCurrentTool returns.
        Integer[] tool = new Integer[1];
        manager.getCoBrowse().getCurrentTool(new LiveMeetManagerTest.Done<Integer>() {
            public void onCompleted(Integer value) {
                tool[0] = value;
            }
        });
        assertEquals(Integer.valueOf(1), tool[0]);

        screen.findViewById(R.id.cobrowse_presenter_presenter_group).performClick();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        String me = menu.getMenu().getItem(0).getTitle().toString();
        assertTrue(me, me.startsWith("\u2713") && me.endsWith("(You)")); // the one in control, first
        // Picking item 1, Bob, hands control to him.
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        assertEquals("U_bob", manager.getCoBrowse().getController());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tabListAddsATabClosesItAndStopsOnTheLast() {
        Activity screen = startMeetFromHome();
        manager.startCoBrowse(CoBrowseSession.Factory.create("Alice", "U_alice", "https://acme.test/a"), null);
        screen.findViewById(R.id.cobrowse_ctrl_tabs).performClick();
        Activity tabs = AppLauncher.follow(screen);
        Shadows.shadowOf(tabs).clickMenuItem(R.id.menu_item_add);
        Activity add = AppLauncher.follow(tabs);
        ((EditText) add.findViewById(R.id.start_cobrowse_url)).setText("plans.test/b");
        add.findViewById(R.id.start_cobrowse_start).performClick();
        assertTrue(add == AppLauncher.follow(add)); // the tab opens, and no other New Tab screen
        screen.findViewById(R.id.cobrowse_ctrl_tabs).performClick();
        RecyclerView grid = tabGrid(AppLauncher.follow(screen));
        assertEquals(2, grid.getAdapter().getItemCount());
        // Closing the second row removes that tab from the session and from the adapter, leaving
        // the first.
        grid.getChildAt(1).findViewById(R.id.cb_tab_close).performClick();
        assertEquals(1, manager.getCoBrowse().getTabs().size());
        assertEquals(1, grid.getAdapter().getItemCount());

        screen.findViewById(R.id.meet_btn_video).performClick(); // the only tab shows its close button while video is on
        screen.findViewById(R.id.cobrowse_ctrl_tabs).performClick();
        MXStackActivity activity = (MXStackActivity) AppLauncher.follow(screen);
        tabGrid(activity).getChildAt(0).findViewById(R.id.cb_tab_close).performClick();
        // Fragment transactions commit on the main looper, so it is idled before the stop prompt
        // is looked up.
        ShadowLooper.idleMainLooper();
        // The prompt sits in the child fragment manager of the tab list fragment, found by walking
        // the activity's fragments.
        ConfirmDialog stop = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CoBrowseTabsFragment) {
                stop = (ConfirmDialog) f.getChildFragmentManager().findFragmentByTag("stop_co-browse_dialog");
            }
        }
        ((AlertDialog) stop.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the prompt ends co-browsing altogether.
        assertFalse(manager.isCoBrowsing());
    }
}

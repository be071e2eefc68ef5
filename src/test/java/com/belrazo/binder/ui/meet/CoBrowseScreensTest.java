package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.belrazo.binder.ui.common.ConfirmDialog;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.meetsdk.CoBrowseSession;
import com.belrazo.meetsdk.session.SessionFactory;
import com.belrazo.mepsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The co-browse screens opened during a running meet. */
@RunWith(RobolectricTestRunner.class)
public class CoBrowseScreensTest extends MeetScreenTestBase {

    static MXStackActivity open(Class<? extends Fragment> fragment, Bundle args) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class)
                .putExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS, fragment.getName())
                .putExtra(MXStackActivity.EXTRA_FRAGMENT_ARGS, args);
        return Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
    }

    static RecyclerView tabGrid(Activity activity) {
        RecyclerView grid = activity.findViewById(R.id.cobrowse_tabs_recycler_view);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        return grid;
    }

    @Test
    public void startScreenStartsCoBrowseOnTheTypedPage() {
        meetRunning();
        MXStackActivity activity = open(StartCoBrowseFragment.class, null);
        View start = activity.findViewById(R.id.start_cobrowse_start);
        EditText url = activity.findViewById(R.id.start_cobrowse_url);
        url.setText("not a page");
        start.performClick();
        assertFalse(manager.isCoBrowsing());

        url.setText("acme.test/docs");
        start.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(manager.isCoBrowsing());
        assertEquals("https://acme.test/docs", manager.getCoBrowse().getSelectedUrl());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
    }

    @Test
    public void coBrowseScreenPicksAToolAndHandsControlOn() {
        meetRunning();
        SessionFactory.getInstance().getSession(manager.getSessionKey()).addParticipant("U_bob", "Bob");
        manager.startCoBrowse(CoBrowseSession.Factory.create("Alice", "U_alice", "https://acme.test/a"), null);
        MXStackActivity activity = open(CobrowseFragment.class, null);
        activity.findViewById(R.id.cobrowse_ctrl_pen).performClick();
        Integer[] tool = new Integer[1];
        manager.getCoBrowse().getCurrentTool(new LiveMeetManagerTest.Done<Integer>() {
            public void onCompleted(Integer value) {
                tool[0] = value;
            }
        });
        assertEquals(Integer.valueOf(1), tool[0]);

        activity.findViewById(R.id.cobrowse_presenter_presenter_group).performClick();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        String me = menu.getMenu().getItem(0).getTitle().toString();
        assertTrue(me, me.startsWith("\u2713") && me.endsWith("(You)")); // the one in control, first
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        assertEquals("U_bob", manager.getCoBrowse().getController());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tabListClosesATabAndStopsOnTheLast() {
        meetRunning();
        manager.startCoBrowse(CoBrowseSession.Factory.create("Alice", "U_alice", "https://acme.test/a"), null);
        manager.getCoBrowse().openUrl("https://plans.test/b", null);
        RecyclerView grid = tabGrid(open(CoBrowseTabsFragment.class, null));
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.getChildAt(1).findViewById(R.id.cb_tab_close).performClick();
        assertEquals(1, manager.getCoBrowse().getTabs().size());

        manager.turnOnMyVideo(0, null); // the only tab shows its close button while video is on
        MXStackActivity activity = open(CoBrowseTabsFragment.class, null);
        tabGrid(activity).getChildAt(0).findViewById(R.id.cb_tab_close).performClick();
        ShadowLooper.idleMainLooper();
        ConfirmDialog stop = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CoBrowseTabsFragment) {
                stop = (ConfirmDialog) f.getChildFragmentManager().findFragmentByTag("stop_co-browse_dialog");
            }
        }
        ((AlertDialog) stop.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(manager.isCoBrowsing());
    }
}

package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.mepsdk.R;
import com.belrazo.mepwl.AppLauncher;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The meeting screen, as the app opens it and as its user works in it. */
@RunWith(RobolectricTestRunner.class)
public class MeetingScreenTest {

    @Before
    public void freshMeetManager() throws Exception {
        Field instance = LiveMeetManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        LiveMeetManager.initialize(AppLauncher.app());
    }

    @After
    public void endMeet() {
        LiveMeetManager.getInstance().leaveOrEndMeet(true, null);
    }

    /** The view that shows the text, or null. */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps what shows the text: a list's row, or a view; then follows what the app opens. */
    static Activity tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        View row = view;
        while (row != null && !(row.getParent() instanceof AdapterView)) {
            row = row.getParent() instanceof View ? (View) row.getParent() : null;
        }
        if (row != null) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        return AppLauncher.follow(activity);
    }

    /** Alice signs in, picks Home > Start Meet and starts it: the meeting screen. */
    static Activity startMeetFromHome() {
        Activity main = AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(2).select();
        AppLauncher.idle();
        Activity startMeet = tap(main, "Start Meet");
        shadowOf(startMeet).clickMenuItem(R.id.menu_start);
        return AppLauncher.follow(startMeet);
    }

    @Test
    public void homeStartMeetOpensTheMeetingScreenWithMeAsHost() {
        Activity screen = startMeetFromHome();
        assertTrue(AppLauncher.screen(screen), screen instanceof MeetActivity);
        assertTrue(AppLauncher.screen(screen), AppLauncher.screen(screen).contains("1 participant"));
        assertNull(AppLauncher.dialog()); // the Starting... progress went with the Start Meet screen
        assertEquals("U_alice", LiveMeetManager.getInstance().getMyRoster().getParticipantId());
        assertTrue(LiveMeetManager.getInstance().isHost());
    }
}

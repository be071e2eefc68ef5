package com.belrazo.binder.ui.meet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.isdk.SdkClient;
import com.belrazo.meetsdk.session.SessionFactory;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.meet.MeetsFromTheListsTest;
import com.belrazo.mepwl.AppLauncher;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;

/** Alice signed in, the meet manager set up as the Application does, and a meet she hosts. */
public abstract class MeetScreenTestBase {
    protected LiveMeetManager manager;

    @Before
    public void setUpManager() throws Exception {
        SdkClient.reset();
        Field sessions = SessionFactory.class.getDeclaredField("sessions"); // earlier tests' meets, on the backend reset
        sessions.setAccessible(true);
        ((java.util.Map<?, ?>) sessions.get(SessionFactory.getInstance())).clear();
        LiveMeetManagerTest.login("alice@acme.test", "Alice#2024");
        Field instance = LiveMeetManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        LiveMeetManager.initialize(RuntimeEnvironment.getApplication());
        manager = LiveMeetManager.getInstance();
    }

    @After
    public void endMeet() {
        manager.leaveOrEndMeet(true, null);
        manager.leaveOrEndMeet(false, null); // one who only joined can't end the meet: leaves it
        AppLauncher.closeAll();
    }

    /** Alice signs in, picks Home > Start Meet and starts it: the meeting screen. */
    public static Activity startMeetFromHome() {
        Activity main = AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(2).select();
        AppLauncher.idle();
        Activity startMeet = tap(main, "Start Meet");
        shadowOf(startMeet).clickMenuItem(R.id.menu_start);
        return AppLauncher.follow(startMeet);
    }

    /** Alice starts Standup from the Meetings tab (manager: hers), and Bob joins it on his device: his meeting screen. */
    protected Activity standupThatBobJoined() throws Exception {
        Activity main = AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        MeetsFromTheListsTest.schedule("Standup");
        MeetsFromTheListsTest.fromMeetingsTab(main, "Standup", "Start");
        manager = LiveMeetManager.getInstance();
        return MeetsFromTheListsTest.fromMeetingsTab(MeetsFromTheListsTest.bobsDevice(), "Standup", "Join");
    }

    /** The view that shows the text, or null. */
    public static View find(View view, String text) {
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
    public static Activity tap(Activity activity, String text) {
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

    /** Picks the item of the meeting screen's Share menu. */
    static void share(Activity screen, String item) {
        screen.findViewById(R.id.meet_btn_share).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (item.equals(menu.getMenu().getItem(i).getTitle().toString())) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    /** Answers the screen (the capture permission, the file picker) that the meeting screen asked for, with data. */
    static void answer(Activity screen, Intent data) {
        Intent asked = shadowOf(AppLauncher.app()).getNextStartedActivity();
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, data);
        ShadowLooper.idleMainLooper();
    }
}

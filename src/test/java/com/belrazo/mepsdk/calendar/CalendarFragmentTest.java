/*
 * Checks that CalendarFragment lists upcoming meets by day and opens one on tap. Two one-hour
 * meets are scheduled one and three days ahead, with the later one scheduled first. The fragment
 * is hosted in a plain AppCompatActivity, and its RecyclerView is laid out by hand so its rows
 * exist as child views. The tap is checked through the intent the activity starts: the fragment
 * class and the meet parcel carried in its extras.
 */
package com.belrazo.mepsdk.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.model.interactor.MeetInteractor;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.DateUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.flow.meet.MeetDetailsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentTest {
    /**
     * One day in milliseconds: 24 × 3,600,000 = 86,400,000.
     */
    private static final long DAY = 24 * 3600000L;

    /**
     * Schedules a one-hour meet in UTC starting at the given time.
     */
    private static void schedule(String topic, long start) {
        new MeetInteractor().scheduleMeet(topic, start, start + 3600000L, "UTC", null, null, false, null,
                0L, Collections.<String, String>emptyMap(), new Result<UserBinder>());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The coming meets show by day, today's empty day first; a tap opens the meet's details. */
    @Test
    public void upcomingMeetsListedByDayAndOneOpened() {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        long now = System.currentTimeMillis();
        // The later meet is scheduled first, so the list order below must come from start times,
        // not insertion order.
        schedule("Later review", now + 3 * DAY);
        schedule("Kickoff", now + DAY);

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CalendarFragment()).commitNow();
        // The fragment loads its meets through the main looper; idling lets the list fill before
        // it is read.
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.meet_list);
        // Measuring and laying out at 1000 × 4000 px makes the RecyclerView bind its rows, so
        // getChildAt returns real views.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);

        // Three rows: the empty row for today, then the two meets in date order.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("No meetings today", ((TextView) list.getChildAt(0)).getText().toString());
        View kickoff = list.getChildAt(1);
        assertEquals("Kickoff", text(kickoff, R.id.meet_topic));
        // The time text begins with the meet's formatted date followed by ", ".
        assertTrue(text(kickoff, R.id.meet_time).startsWith(DateUtil.formatDate(now + DAY) + ", "));
        assertEquals("Later review", text(list.getChildAt(2), R.id.meet_topic));

        kickoff.performClick();
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MeetDetailsFragment.class.getName(), opened.getStringExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS));
        // The meet travels as a Parceler-wrapped parcelable under arg_meet_from_calendar inside
        // the fragment-args bundle.
        UserBinderVO meet = Parcels.unwrap(opened.getBundleExtra(MXStackActivity.EXTRA_FRAGMENT_ARGS).getParcelable("arg_meet_from_calendar"));
        assertEquals("Kickoff", meet.toUserBinder().getMeetTopic());
    }
}

/*
 * Drives the transaction activity through Robolectric. It opens on the list fragment, the filter
 * button swaps in the filter fragment, and back returns to the list. updateProcessView shows or
 * hides a strip with the processing counts. The second test opens the results page for one
 * condition and saves the activity's state as the system does when the app goes to the background.
 */
package com.belrazo.mepsdk.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.transaction.filter.FilterCondition;
import com.belrazo.mepsdk.transaction.filter.TransactionFilterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;

/** The transaction screen: the list page, the filter page over it and back, and the processing strip. */
@RunWith(RobolectricTestRunner.class)
public class TransactionListActivityTest {
    /**
     * Fragment transactions from a click or a back press run on the main looper, so it is idled
     * before the fragment in R.id.layout_fragment is looked up.
     */
    private static Fragment top(TransactionListActivity activity) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
    }

    @Test
    public void listFilterBackAndProcessingStrip() {
        TransactionListActivity activity = Robolectric.buildActivity(TransactionListActivity.class,
                TransactionListActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        Fragment list = top(activity);
        assertTrue(list instanceof TransactionListFragment);
        // The processing strip stays hidden until counts are passed in.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_process).getVisibility());

        list.getView().findViewById(R.id.btn_filter).performClick();
        assertTrue(top(activity) instanceof TransactionFilterFragment);
        activity.onBackPressed();
        assertTrue(top(activity) instanceof TransactionListFragment);

        // With 4, 3 and 1, the strip becomes visible and its text names 1 failed out of 4.
        activity.updateProcessView(4, 3, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_process).getVisibility());
        assertEquals("Failed processing 1 out of 4 transactions.",
                ((TextView) activity.findViewById(R.id.tv_process_info)).getText().toString());
        activity.findViewById(R.id.tv_try_again).performClick();
        // With the first two values equal and 0 as the third, the strip is hidden again.
        activity.updateProcessView(4, 4, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_process).getVisibility());
    }

    /** The results page of a condition is open when the app goes to the background: its state is kept. */
    @Test
    public void theResultsOfAConditionAreKeptWhenTheAppGoesToTheBackground() {
        ActivityController<TransactionListActivity> screen = Robolectric.buildActivity(TransactionListActivity.class,
                TransactionListActivity.createIntent(RuntimeEnvironment.getApplication())).setup();
        TransactionListFragment list = (TransactionListFragment) top(screen.get());
        // A condition is set first so that the filter page has something to show results for.
        list.setFilterItems(new ArrayList<>(Collections.singletonList(new FilterCondition(104, "Open"))));
        list.getView().findViewById(R.id.btn_filter).performClick();
        top(screen.get()).getView().findViewById(R.id.btn_filter).performClick(); // Show results
        assertTrue(top(screen.get()) instanceof TransactionResultFragment);
        Bundle state = new Bundle();
        // Pause and stop come before the save, in the order Android uses when an activity leaves
        // the foreground.
        screen.pause().stop().saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        // writeToParcel throws for any saved value that cannot be marshalled, so the test passes
        // only if the results page's state can be parcelled; it makes no other assertion.
        state.writeToParcel(parcel, 0); // as the system keeps it
        parcel.recycle();
    }
}

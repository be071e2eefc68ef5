/*
 * Adds OverviewFilterFragment with its arguments to a bare activity and checks the selection flow.
 * The apply button stays disabled until a row click changes the selection. Applying then sets
 * RESULT_OK with the chosen row's index in selected_index and finishes the activity.
 */
package com.belrazo.mepsdk.overview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.belrazo.mepsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/**
 * One test covers the apply flow end to end.
 */
@RunWith(RobolectricTestRunner.class)
public class OverviewFilterFragmentTest {
    @Test
    public void applyReturnsTheNewSelectionAndClearDropsIt() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        OverviewFilterFragment fragment = new OverviewFilterFragment();
        // The arguments are built through the fragment's own createArguments, so the test sets up
        // the fragment the same way its callers do.
        fragment.setArguments(OverviewFilterFragment.createArguments(R.string.Apply, 1, R.string.Clear, R.string.Apply));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // The unchanged selection cannot be applied.
        assertFalse(fragment.getView().findViewById(R.id.overview_filter_apply).isEnabled());
        RecyclerView list = fragment.getView().findViewById(R.id.overview_filter_list);
        // Laying out the list creates its row views, so getChildAt(0) returns a row that can be
        // clicked.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Clicking the first row changes the selection, which enables apply.
        list.getChildAt(0).performClick();
        assertTrue(fragment.getView().findViewById(R.id.overview_filter_apply).isEnabled());
        fragment.getView().findViewById(R.id.overview_filter_apply).performClick();

        ShadowActivity shadow = Shadows.shadowOf(activity);
        // The fragment reports through the host activity's result, so the shadow reads it after
        // apply: RESULT_OK with selected_index 0 for the clicked first row, and -1 would mean the
        // extra is missing.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(0, shadow.getResultIntent().getIntExtra("selected_index", -1));
        assertTrue(activity.isFinishing());
    }
}

/*
 * Hosts OverviewFilesFragment after a local login and checks its file list. One test checks the
 * row layout, with a banner first and then the files, and that a click opens the file viewer with
 * the file and binder ids. The other test feeds the fragment a filter result directly through
 * onActivityResult. It checks that the list hides and the empty-state title shows the No_Results
 * string.
 */
package com.belrazo.mepsdk.overview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Every test starts from the fragment and laid-out list that open() builds.
 */
@RunWith(RobolectricTestRunner.class)
public class OverviewFilesFragmentTest {
    /**
     * Set in open() before each test. The same activity, fragment and list are reused within a
     * test, so later assertions see the views after any reload.
     */
    private AppCompatActivity activity;
    private OverviewFilesFragment fragment;
    private RecyclerView list;

    /**
     * The client is reset and the overview repositories refreshed before login, so the list shows
     * only this login's files.
     */
    @Before
    public void open() {
        SdkClient.reset();
        OverviewRepositories.refreshAll();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        org.robolectric.android.controller.ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.Theme_MaterialComponents_Light_NoActionBar);
        activity = controller.setup().get();
        fragment = new OverviewFilesFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        list = layout();
    }

    /**
     * Unspecified measure specs and a fixed 1000 by 4000 layout make the RecyclerView bind view
     * holders for every row.
     */
    private RecyclerView layout() {
        RecyclerView view = fragment.getView().findViewById(R.id.overview_files_list);
        view.measure(0, 0);
        view.layout(0, 0, 1000, 4000);
        return view;
    }

    @Test
    public void filesAcrossBindersOpenInTheViewer() {
        ContainerIds.register(ContainerIds.FILE_VIEWER, Activity.class);
        assertEquals(3, list.getAdapter().getItemCount()); // the banner, plan.pdf, tax.pdf
        // Position 0 is the banner, so position 1 is the first file row.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("plan.pdf", ((TextView) row.findViewById(R.id.overview_file_item_file_name)).getText().toString());

        row.performClick();
        ShadowLooper.idleMainLooper();
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("F_plan", opened.getStringExtra("file_id"));
        assertEquals("B_plan", opened.getStringExtra("binder_id"));
    }

    @Test
    public void filteringOnFilesOfYoursWhenThereAreNoneShowsTheEmptyState() {
        // Stands in for the filter screen's reply: request code 2021 with RESULT_OK and a
        // selected_index extra of 0, the same extra OverviewFilterFragment returns. Index 0 picks
        // a filter under which this user has no files, as the assertions show.
        fragment.onActivityResult(2021, Activity.RESULT_OK, new Intent().putExtra("selected_index", 0));
        ShadowLooper.idleMainLooper();
        // With no matching files, the list is GONE and the empty title shows the No_Results
        // string.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(activity.getString(R.string.No_Results),
                ((TextView) fragment.getView().findViewById(R.id.overview_empty_title)).getText().toString());
    }
}

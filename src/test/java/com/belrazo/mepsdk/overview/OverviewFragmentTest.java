package com.belrazo.mepsdk.overview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The overview home tab: its to-do section and "View all", which opens the full list. */
@RunWith(RobolectricTestRunner.class)
public class OverviewFragmentTest {

    /**
     * The fragment goes into the bare activity's content view with commitNow, and the idle lets
     * its loads deliver rows before the layout.
     */
    @Test
    public void homeListsOpenToDosAndViewAllOpensTheList() {
        SdkClient.reset();
        // Refreshes the shared overview repositories before login so the card shows this login's
        // to-dos.
        OverviewRepositories.refreshAll();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        org.robolectric.android.controller.ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.Theme_MaterialComponents_Light_NoActionBar);
        AppCompatActivity activity = controller.setup().get();
        OverviewFragment fragment = new OverviewFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        RecyclerView todos = fragment.getView().findViewById(R.id.overview_todo_recyclerview);
        todos.measure(0, 0);
        todos.layout(0, 0, 1000, 4000);
        StringBuilder titles = new StringBuilder();
        // Rows without a tv_overview_todo_home_title, such as the header, are skipped. Each found
        // title is appended with a trailing ";", so contains() matches a whole title.
        for (int i = 0; i < todos.getAdapter().getItemCount(); i++) {
            TextView title = todos.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_overview_todo_home_title);
            if (title != null) titles.append(title.getText()).append(';');
        }
        // The collected titles are passed as the failure message, so a failed run shows what the
        // card did list.
        assertTrue(titles.toString(), titles.toString().contains("Book a review call;"));

        // Position 0 is the card's header, which holds the view-all link.
        todos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_overview_home_header_view_all).performClick();
        Intent viewAll = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(3, viewAll.getIntExtra("type", -1));
        // The intent from view-all is replayed into a new OverviewActivity to check which fragment
        // it shows for type 3.
        OverviewActivity list = Robolectric.buildActivity(OverviewActivity.class, viewAll).setup().get();
        assertTrue(list.getSupportFragmentManager().findFragmentById(R.id.content_fragment) instanceof TodoOverviewFragment);
        // Destroys the host activity to end its lifecycle once the checks are done.
        controller.destroy();
    }
}

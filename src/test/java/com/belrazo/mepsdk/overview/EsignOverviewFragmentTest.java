/*
 * Hosts EsignOverviewFragment in a bare AppCompatActivity after logging in as a given user, and
 * inspects the rows by their adapter view type. For the user whose turn it is, a type-2 row shows
 * the file, conversation and signing status, and a click opens the file viewer with the file and
 * binder ids. For the other user, no type-2 row appears and a type-4 pending row names the signer
 * it waits for.
 */
package com.belrazo.mepsdk.overview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EsignOverviewFragmentTest {

    /**
     * Uses a NoActionBar theme, set before setup() so onCreate sees it; the fragment is later
     * added straight into android.R.id.content.
     */
    private static AppCompatActivity host() {
        org.robolectric.android.controller.ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.Theme_MaterialComponents_Light_NoActionBar);
        return controller.setup().get();
    }

    /**
     * The order matters: reset the client, refresh the cached overview repositories so nothing
     * from an earlier login is reused, log in, then add the fragment with commitNow. The looper is
     * idled so the fragment's loads deliver their rows. measure(0, 0) passes unspecified specs,
     * and the fixed 1000 by 4000 layout makes a view holder for every row.
     */
    private RecyclerView open(String email, String password, AppCompatActivity activity) {
        SdkClient.reset();
        OverviewRepositories.refreshAll();
        new AuthInteractorImpl().loginWithLocal(email, null, password, null, null, false, null, null, new Result<>());
        EsignOverviewFragment fragment = new EsignOverviewFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        RecyclerView list = fragment.getView().findViewById(R.id.overview_esign_recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row with no holder, such as position -1,
     * so a missing row fails here with an exception.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void yourTurnDocumentOpensInTheViewer() {
        // Registering plain Activity as the file-viewer container gives the click a target class,
        // so the shadow can record the started intent.
        ContainerIds.register(ContainerIds.FILE_VIEWER, Activity.class);
        AppCompatActivity activity = host();
        RecyclerView list = open("alice@acme.test", "Alice#2024", activity);

        // Stays -1 if no row has view type 2, which makes text() below throw. If several rows
        // match, the last one is used.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == 2) row = i; // your turn
        }
        assertEquals("Plan agreement", text(list, row, R.id.tv_overview_e_sign_file_name));
        assertEquals("Retirement plan", text(list, row, R.id.tv_overview_e_sign_conversation_name));
        assertEquals("(1/2)", text(list, row, R.id.tv_overview_e_sign_user_status));

        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        ShadowLooper.idleMainLooper();
        // The shadow activity records the intent started by the click instead of launching it, so
        // its extras can be read.
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("SF_plan", opened.getStringExtra("file_id"));
        assertEquals("B_plan", opened.getStringExtra("binder_id"));
    }

    @Test
    public void aDocumentWaitingForSomeoneElseIsPending() {
        AppCompatActivity activity = host();
        RecyclerView list = open("bob@acme.test", "Bob#2024", activity);

        boolean pending = false;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            int type = list.getAdapter().getItemViewType(i);
            // The same document is not the other user's turn, so no row may use the your-turn
            // type.
            assertTrue("no your-turn row for Bob", type != 2);
            // Type 4 is the pending row, which names the user the document waits for.
            if (type == 4) {
                pending = true;
                assertEquals("Alice Archer", text(list, i, R.id.tv_overview_e_sign_user));
            }
        }
        assertTrue(pending);
    }
}

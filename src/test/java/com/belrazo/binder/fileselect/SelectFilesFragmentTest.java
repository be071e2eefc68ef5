/*
 * Drives the file picker fragment under Robolectric. After a local login, it hosts the fragment in
 * a plain AppCompatActivity and reads the rows the list shows. It then opens the first row, ticks
 * the file listed there and taps the toolbar's branding text. The test registers itself on
 * EventBus to capture the SubscribeEvent that tap posts. The event's type must equal the action_id
 * argument and its data must hold the ticked file, and the activity must then be finishing.
 */
package com.belrazo.binder.fileselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belrazo.binder.common.event.SubscribeEvent;
import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.ui.files.FileItem;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectFilesFragmentTest {
    /**
     * Holds the last event EventBus delivered to onEvent. It stays null if nothing is posted while
     * the test is registered, and then the getType check throws.
     */
    private SubscribeEvent picked;

    @Subscribe
    public void onEvent(SubscribeEvent event) {
        picked = event;
    }

    private static List<String> rows(RecyclerView list) {
        // Measures and lays out the list at a fixed 480 by 1600 so the RecyclerView creates and
        // binds its visible children. The loop reads only those children, so it returns just the
        // rows that fit in that area.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_select_file_name)).getText().toString());
        }
        return rows;
    }

    @Test
    public void openAFolderCheckAFileAndSelectIt() {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup because AppCompat widgets such as the fragment's Toolbar
        // need an AppCompat theme to inflate.
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        AppCompatActivity activity = controller.setup().get();
        Bundle args = new Bundle();
        args.putString("binder_id", "B_plan");
        args.putInt("action_id", 132);
        SelectFilesFragment fragment = new SelectFilesFragment();
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Runs the main looper's pending tasks so that work the fragment posts during loading
        // finishes before the list is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
        // The binder root lists folder 2024 and then plan.pdf. Clicking the first row opens that
        // folder, whose only row is tax.pdf.
        assertEquals("[2024, plan.pdf]", rows(list).toString());
        list.getChildAt(0).performClick();
        assertEquals("[tax.pdf]", rows(list).toString());
        ((CheckBox) list.getChildAt(0).findViewById(R.id.cb_select_file)).setChecked(true);

        Toolbar toolbar = (Toolbar) fragment.getView().findViewById(R.id.toolbar_select_files);
        // The test is registered only around the tap, so the event captured is the one the tap
        // posts. EventBus finds the @Subscribe method on this class.
        EventBus.getDefault().register(this);
        toolbar.getMenu().findItem(R.id.menu_item_text).getActionView().findViewById(R.id.tv_menu_branding_text).performClick();
        EventBus.getDefault().unregister(this);
        assertEquals(132, picked.getType());
        assertEquals("F_tax", ((List<FileItem>) picked.getData()).get(0).getEntity().getId());
        assertTrue(activity.isFinishing());
    }
}

/*
 * Checks that the page group fragment, hosted in a plain activity over a locally logged-in client,
 * lists a file's pages as text rows, and that tapping one posts that page on the default EventBus
 * and finishes the host activity. The test subscribes itself through onEvent only around the
 * click, so the event recorded is the one the tap produced and the subscription does not outlast
 * the test.
 */
package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.common.event.SubscribeEvent;
import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageGroupFragmentTest {
    /**
     * Last event delivered to onEvent; it stays null if the tap posts nothing.
     */
    private SubscribeEvent picked;

    @Subscribe
    public void onEvent(SubscribeEvent event) {
        picked = event;
    }

    @Test
    public void tappingAPageHandsItOnAndCloses() {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        File2 file = new File2();
        file.setObjectId("B_plan");
        file.setId("F_plan");
        Bundle args = new Bundle();
        // The fragment reads its file from the "vo" argument, a Parceler-wrapped BinderFileVO
        // built from the binder and file ids.
        args.putParcelable("vo", Parcels.wrap(BinderFileVO.fromFile(file)));
        PageGroupFragment fragment = new PageGroupFragment();
        fragment.setArguments(args);
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        // commitNow runs the transaction at once, so the fragment's view exists for the lookup
        // below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ViewGroup pages = (ViewGroup) fragment.getView().findViewById(R.id.multi_pages_container);
        assertEquals("Page 1", ((TextView) pages.getChildAt(0)).getText().toString());
        EventBus.getDefault().register(this);
        pages.getChildAt(0).performClick();
        EventBus.getDefault().unregister(this);
        assertEquals(169, picked.getType());
        assertEquals("P_plan1", ((Page) picked.getData()).getId());
        assertTrue(activity.isFinishing());
    }
}

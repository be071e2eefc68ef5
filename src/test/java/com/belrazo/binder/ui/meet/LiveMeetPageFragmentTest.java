package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.meetsdk.screen.AnnotationDrawer;
import com.belrazo.meetsdk.session.AnnotationSession;
import com.belrazo.meetsdk.session.SessionConfig;
import com.belrazo.mepsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

/** The sharing page of the meet screen: its annotation toolbar draws on my shared screen and takes a mark back. */
@RunWith(RobolectricTestRunner.class)
public class LiveMeetPageFragmentTest extends MeetScreenTestBase {

    private static void pickShareItem(MXStackActivity activity, int index) {
        activity.findViewById(R.id.meet_btn_share).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(index));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void annotationToolbarDrawsOnMySharedScreenAndUndoes() {
        manager.startMeetFromBinder(new UserBinder("UB_B_review", "U_alice"), new SessionConfig.Params(), null);
        ShadowLooper.idleMainLooper();
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class)
                        .putExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS, MeetFragment.class.getName()))
                .setup().get();
        ShadowLooper.idleMainLooper();
        assertNull(activity.findViewById(R.id.page_annotation));

        pickShareItem(activity, 0);
        Intent asked = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();
        AnnotationDrawer drawer = manager.getScreenShare().getDrawer();

        activity.findViewById(R.id.page_annotation).performClick();
        assertTrue(drawer.isStarted());
        activity.findViewById(R.id.annotation_draw).performClick();
        assertEquals(AnnotationSession.AnnotationType.Handwriting, drawer.getType());

        drawer.draw("stroke 1");
        drawer.draw("stroke 2");
        activity.findViewById(R.id.page_detail_undo).performClick();
        assertEquals(1, drawer.getMarks().size());
        activity.findViewById(R.id.page_detail_redo).performClick();
        assertEquals(2, drawer.getMarks().size());

        pickShareItem(activity, 0);
        assertNull(activity.findViewById(R.id.page_annotation));
    }
}

package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.meetsdk.screen.AnnotationDrawer;
import com.belrazo.meetsdk.session.AnnotationSession;
import com.belrazo.mepsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The live sharing page: its annotation toolbar draws on my shared screen and takes a mark back. */
@RunWith(RobolectricTestRunner.class)
public class LiveMeetPageFragmentTest extends MeetScreenTestBase {

    @Test
    public void annotationToolbarDrawsOnTheSharedScreenAndUndoes() {
        meetRunning();
        manager.startScreenShare(new Intent(), null);
        ShadowLooper.idleMainLooper();
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class)
                        .putExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS, MeetFragment2.class.getName()))
                .setup().get();
        ShadowLooper.idleMainLooper();
        AnnotationDrawer drawer = manager.getScreenShare().getDrawer();

        View annotate = activity.findViewById(R.id.page_annotation);
        assertEquals(View.VISIBLE, annotate.getVisibility());
        annotate.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(drawer.isStarted());
        activity.findViewById(R.id.annotation_draw).performClick();
        assertEquals(AnnotationSession.AnnotationType.Handwriting, drawer.getType());

        drawer.draw("stroke 1");
        drawer.draw("stroke 2");
        activity.findViewById(R.id.page_detail_undo).performClick();
        assertEquals(1, drawer.getMarks().size());
        activity.findViewById(R.id.page_detail_redo).performClick();
        assertEquals(2, drawer.getMarks().size());
    }
}

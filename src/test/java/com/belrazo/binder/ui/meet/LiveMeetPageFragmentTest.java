package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.belrazo.meetsdk.screen.AnnotationDrawer;
import com.belrazo.meetsdk.session.AnnotationSession;
import com.belrazo.mepsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sharing page of the meet screen: its annotation toolbar draws on my shared screen and takes a mark back. */
@RunWith(RobolectricTestRunner.class)
public class LiveMeetPageFragmentTest extends MeetScreenTestBase {

    @Test
    public void annotationToolbarDrawsOnMySharedScreenAndUndoes() {
        Activity activity = startMeetFromHome();
        assertNull(activity.findViewById(R.id.page_annotation));

        share(activity, "Share Screen");
        answer(activity, new Intent());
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

        share(activity, "Stop Sharing");
        assertNull(activity.findViewById(R.id.page_annotation));
    }
}

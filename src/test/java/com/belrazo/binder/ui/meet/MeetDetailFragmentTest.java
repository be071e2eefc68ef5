package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.meetsdk.session.SessionConfig;
import com.belrazo.mepsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The running meet's details, shared with its link and the org's dial-in number. */
@RunWith(RobolectricTestRunner.class)
public class MeetDetailFragmentTest extends MeetScreenTestBase {

    @Test
    public void sharesTheLinkWithTheLocalDialIn() {
        manager.startMeetFromBinder(new UserBinder("UB_B_review", "U_alice"), new SessionConfig.Params(), null);
        ShadowLooper.idleMainLooper();
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class)
                        .putExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS, MeetDetailFragment.class.getName()))
                .setup().get();
        assertEquals("300 100 200", ((TextView) activity.findViewById(R.id.tv_id)).getText().toString());

        activity.findViewById(R.id.iv_meet_share).performClick();
        ShadowLooper.idleMainLooper();
        Intent chooser = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (chooser == null) {
            chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("https://acme.belrazo.test/300100200") && text.contains("+1 555 0100 200"));
    }
}

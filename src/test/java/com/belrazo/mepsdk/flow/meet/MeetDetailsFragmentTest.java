package com.belrazo.mepsdk.flow.meet;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.SdkSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
/** The meet details screen opened on a scheduled meet: declining it answers the invitation in the backend. */
public class MeetDetailsFragmentTest {
    @Test
    public void declineScheduledMeet() {
        SdkClient.reset();
        SdkSession.initialize(RuntimeEnvironment.getApplication());
        SdkSession.setBaseDomain("acme.belrazo.test", "acme-client");
        new AuthInteractorImpl().loginWithLocal("bob@acme.test", null, "Bob#2024", null, null, false, null, null, null);
        UserBinder meet = new UserBinder("UB_B_review", "U_bob");
        Bundle args = new Bundle();
        args.putParcelable("arg_meet_from_calendar", Parcels.wrap(UserBinderVO.fromUserBinder(meet)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class)
                .putExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS, MeetDetailsFragment.class.getName())
                .putExtra(MXStackActivity.EXTRA_FRAGMENT_ARGS, args);
        MXStackActivity a = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        MeetDetailsFragment f = (MeetDetailsFragment) a.getSupportFragmentManager().getFragments().get(0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, meet.getRsvpStatus());
        f.onDecline();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, new UserBinder("UB_B_review", "U_bob").getRsvpStatus());
    }
}

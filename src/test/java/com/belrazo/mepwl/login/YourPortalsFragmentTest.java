/*
 * Hosts YourPortalsFragment for Bob's address in a bare AppCompatActivity, once with one portal id
 * and once with an empty list. With the portal, tapping its row must start OnBoardingActivity for
 * that portal's domain; the test reads this from Robolectric's record of started activities. With
 * no portals, the title says none were found and the list is hidden.
 */
package com.belrazo.mepwl.login;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrazo.isdk.SdkClient;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class YourPortalsFragmentTest {
    private AppCompatActivity open(ArrayList<String> portals) {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, YourPortalsFragment.newInstance("bob@acme.test", portals)).commitNow();
        return activity;
    }

    @Test
    public void aTappedPortalOpensItsLoginAndNoneFoundSaysSo() {
        SdkClient.reset();
        AppCompatActivity activity = open(new ArrayList<>(Collections.singletonList("O_acme")));
        RecyclerView list = activity.findViewById(R.id.rv_portals);
        // The RecyclerView has no rows until it is measured and laid out.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        // Robolectric records the intent instead of launching it, and this call takes it from that
        // queue.
        Intent login = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(OnBoardingActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("acme.belrazo.test", login.getStringExtra(OnBoardingActivity.EXTRA_DOMAIN));

        // The empty case uses a fresh activity, so the two fragments do not share views.
        AppCompatActivity none = open(new ArrayList<>());
        assertEquals(activity.getString(R.string.no_portals_found),
                ((TextView) none.findViewById(R.id.your_portals_title)).getText().toString());
        assertEquals(View.GONE, none.findViewById(R.id.rv_portals).getVisibility());
    }
}

/*
 * Opens a team's profile screen and its members screen, and checks them by the titles of the
 * member rows. One user sets a presence before the session switches to another, so the first test
 * sees it on the member's profile. That test follows a tap on a member row to the next started
 * activity and builds it by hand. The second test builds the members fragment alone inside a stack
 * activity, with the team's arguments taken from the profile screen's intent.
 */
package com.belrazo.mepsdk.contact;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.model.interactor.UserPresenceInteractorImpl;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** A team's profile and its members: the Sales team as Alice and as Bob see it; a member's profile and presence. */
@RunWith(RobolectricTestRunner.class)
public class TeamProfileDetailsActivityTest {
    private static List<String> titles(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        // Lays the list out 2000 pixels high so each member row gets a child view; every child is
        // then read through its title view.
        list.layout(0, 0, 480, 2000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return texts;
    }

    @Test
    public void teamProfileMembersAndAMembersProfile() {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("bob@acme.test", null, "Bob#2024", null, null, false, null, null, new Result<>());
        // Stored while Bob is signed in, before the switch to Alice, so it later appears on his
        // profile.
        new UserPresenceInteractorImpl(SdkFactory.getClient()).updatePresence(0, null, "In a meeting", null);
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        Intent intent = TeamProfileDetailsActivity.createIntent(RuntimeEnvironment.getApplication(), "T_sales");
        TeamProfileDetailsActivity activity = Robolectric.buildActivity(TeamProfileDetailsActivity.class, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sales", ((TextView) activity.findViewById(R.id.team_profile_detail_name)).getText().toString());
        RecyclerView members = (RecyclerView) activity.findViewById(R.id.recyclerView_team_members);
        // Alice is listed before Bob here, while the second test, signed in as Bob, lists Bob
        // first.
        assertEquals("[Alice Archer, Bob Baker]", titles(members).toString());

        // Child 1 is Bob's row; clicking its root starts the profile activity, which the shadow
        // records instead of launching.
        members.getChildAt(1).findViewById(R.id.rootview).performClick();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileDetailsActivity.class.getName(), next.getComponent().getClassName());
        // Builds the recorded intent into the profile activity and idles so its load fills in the
        // name.
        ProfileDetailsActivity profile = Robolectric.buildActivity(ProfileDetailsActivity.class, next).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bob Baker", ((TextView) profile.findViewById(R.id.profile_simple_name)).getText().toString());

        // His presence, from his profile.
        profile.findViewById(R.id.profile_simple_presence).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The presence fragment is found by tag after the click and the idle have added it.
        View presence = profile.getSupportFragmentManager().findFragmentByTag("PresenceFragment").getView();
        assertEquals("In a meeting", ((TextView) presence.findViewById(R.id.profile_simple_presence)).getText().toString());
    }

    @Test
    public void teamMembersListTheSignedInUserFirst() {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("bob@acme.test", null, "Bob#2024", null, null, false, null, null, new Result<>());
        // The team id reaches the fragment through the same extras that the profile screen's
        // intent carries.
        Bundle args = TeamProfileDetailsActivity.createIntent(RuntimeEnvironment.getApplication(), "T_sales").getExtras();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class)
                .putExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS, TeamMembersFragment.class.getName())
                .putExtra(MXStackActivity.EXTRA_FRAGMENT_ARGS, args);
        // The stack activity builds the named fragment class with those arguments.
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        RecyclerView members = (RecyclerView) activity.findViewById(R.id.recyclerView_team_members);
        // The signed-in user, Bob, comes first, ahead of Alice.
        assertEquals("[Bob Baker, Alice Archer]", titles(members).toString());
    }
}

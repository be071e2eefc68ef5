/*
 * Exercises contact picking in InviteActivity. open builds it with an invite type and a count of
 * existing meet members, and pick taps a contact row by its title. actionView makes a plain view
 * carrying the add action's id, which goes to the AddMemberFragment's onClick to submit. One test
 * reads the picked contacts back from the result intent, including an email returned by
 * InviteViaEmailActivity. The other listens on the EventBus for a meet invite and checks that a
 * member limit refuses a pick.
 */
package com.belrazo.mepsdk.invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.chat.AddMemberFragment;
import com.belrazo.mepsdk.chat.InviteViaEmailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Picking contacts in InviteActivity: returned as the result, with a typed email address added. */
@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {
    /**
     * Both are replaced each time open runs, so pick and the assertions act on the latest
     * activity.
     */
    private InviteActivity activity;
    private RecyclerView list;

    private InviteActivity open(int type, int meetMembers) {
        // Only the invite type and the member count vary between tests; the other launch arguments
        // are fixed.
        Intent intent = InviteActivity.buildIntent(RuntimeEnvironment.getApplication(), null, true, false, type, meetMembers);
        activity = Robolectric.buildActivity(InviteActivity.class, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        list = (RecyclerView) activity.findViewById(R.id.contact_recycleview);
        return activity;
    }

    private void pick(String title) {
        // Lays out the detached RecyclerView at 480 by 4000 so its rows exist as children; a row
        // past that height would not be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.tv_title);
            if (t != null && title.equals(t.getText().toString())) {
                // Clicks the row's rootview, not the title text, as the row's click target.
                list.getChildAt(i).findViewById(R.id.rootview).performClick();
                return;
            }
        }
        // Fails the test when no laid-out row shows this title.
        throw new AssertionError(title + " not listed");
    }

    private AddMemberFragment fragment() {
        return (AddMemberFragment) activity.getSupportFragmentManager().findFragmentById(R.id.contact_container);
    }

    private static List<String> names(Intent result) {
        List<String> names = new ArrayList<>();
        ArrayList<ContactInfo> contacts = result.getParcelableArrayListExtra("contacts");
        for (ContactInfo c : contacts) names.add(c.getDisplayName());
        return names;
    }

    @Test
    public void pickedContactsAndATypedEmailAreReturned() {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        // Invite type 22 with no existing meet members.
        open(22, 0);
        pick("Bob Baker");
        pick("Carol Client");

        activity.findViewById(R.id.tv_invite_via_email).performClick();
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(InviteViaEmailActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The email screen's answer is passed back directly as an email extra.
        Shadows.shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("email", "dave@new.test"));
        // A malformed address is dropped.
        activity.findViewById(R.id.tv_invite_via_email).performClick();
        asked = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        Shadows.shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("email", "dave@"));

        // Submitting finishes the activity with RESULT_OK and the contacts in pick order, followed
        // by the accepted email.
        fragment().onClick(actionView());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals("[Bob Baker, Carol Client, dave@new.test]", names(Shadows.shadowOf(activity).getResultIntent()).toString());
    }

    /**
     * Event types received by onEvent, in order; JUnit builds a new test instance per test, so
     * each test starts with an empty list.
     */
    private final List<Integer> events = new ArrayList<>();

    @org.greenrobot.eventbus.Subscribe
    public void onEvent(com.belrazo.binder.common.event.SubscribeEvent event) {
        events.add(event.getType());
    }

    @Test
    public void meetInvitesGoOnTheBusAndTheMemberLimitRefusesOneTooMany() {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        // Registered for the whole test and unregistered in finally, so the shared default bus
        // does not keep this instance.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        try {
            open(5, 0);
            pick("Bob Baker");
            fragment().onClick(actionView());
            // With type 5, the submit posts exactly one event, of type 137, and the activity
            // finishes.
            assertEquals("[137]", events.toString());
            assertTrue(activity.isFinishing());

            // A meet of 4 in an org whose meets take 5: the second pick is one too many and is refused.
            open(23, 4);
            pick("Bob Baker");
            pick("Carol Client");
            fragment().onClick(actionView());
            assertEquals("[Bob Baker]", names(Shadows.shadowOf(activity).getResultIntent()).toString());
        } finally {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        }
    }

    private View actionView() {
        // Gives onClick a view carrying the add action's id, the only property these tests set on
        // it.
        View v = new View(activity);
        v.setId(R.id.action_view_add);
        return v;
    }
}

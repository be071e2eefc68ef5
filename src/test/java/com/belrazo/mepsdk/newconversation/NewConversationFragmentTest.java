/*
 * Drives the new-conversation screens after a local login. The first test hosts
 * NewConversationFragment in MXStackActivity, lays out its contact list and clicks a row and then
 * the create-group link; a recording listener shows both picks in order. The second test runs
 * CreateChatActivity from participant picking through the next and start actions. It then reads
 * the binder behind the started chat's intent to check its name and member count. Both tests reset
 * the SdkClient and log in before building any screen, because the screens read their contacts
 * from that login.
 */
package com.belrazo.mepsdk.newconversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.internal.landing.CreateChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** The first step of a new conversation: tapping a contact picks it for a 1:1 chat. */
@RunWith(RobolectricTestRunner.class)
public class NewConversationFragmentTest {
    @Test
    public void tappingAContactPicksIt() {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class)
                .putExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS, NewConversationFragment.class.getName());
        org.robolectric.android.controller.ActivityController<MXStackActivity> controller = Robolectric.buildActivity(MXStackActivity.class, intent);
        // The theme goes on the controller's activity before setup(), so it is in place when
        // onCreate inflates the host's views.
        controller.get().setTheme(R.style.AppTheme); // a host with an action bar, as CreateChatActivity is
        MXStackActivity activity = controller.setup().get();
        // Runs the work posted to the main looper, such as the fragment transaction, so the
        // fragment manager already lists the fragment when the loop below searches it.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // If no NewConversationFragment is found, this stays null and setActionListener throws,
        // which fails the test at once.
        NewConversationFragment fragment = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewConversationFragment) fragment = (NewConversationFragment) f;
        }
        final List<String> picked = new ArrayList<>();
        // The listener appends one entry per event to a single list, so the final assertion checks
        // both which events came and their order: a picked contact adds its display name, and the
        // group link adds "group".
        fragment.setActionListener(new NewConversationView.NewConversationActionListener() {
            public void collapseActionView() { }
            public void onContactPicked(ContactInfo contact) { picked.add(contact.getDisplayName()); }
            public void onCreateProjectClick(View view) { picked.add("group"); }
            public void onInviteClientClick(View view) { }
            public void onSocialClick(View view) { }
        });
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.contact_recycleview);
        // The list is given an exact 480 by 4000 size and laid out so it creates its row views.
        // Without layout getChildCount() is 0 and no row could be clicked. The tall height lets
        // every contact row bind in one pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Rows without a tv_title, such as headers, are skipped by the null check. Only the row
        // whose title matches gets a click on its rootview. If none matches, picked stays empty
        // and the assertion below fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.tv_title);
            if (t != null && "Bob Baker".equals(t.getText().toString())) list.getChildAt(i).findViewById(R.id.rootview).performClick();
        }
        assertEquals("[Bob Baker]", picked.toString());
        activity.findViewById(R.id.tv_create_project).performClick();
        assertEquals("[Bob Baker, group]", picked.toString());
    }

    /**
     * Finds the ProjectParticipantsFragment in the activity, lays out its contact list the same
     * way as in the first test, and clicks each row whose title matches. If there are several such
     * fragments, the last one wins; if there are none, list stays null and measure() throws.
     */
    private static void tap(Activity screen, String title) {
        RecyclerView list = null;
        for (Fragment f : ((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (f instanceof ProjectParticipantsFragment) list = (RecyclerView) f.getView().findViewById(R.id.contact_recycleview);
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.tv_title);
            if (t != null && title.equals(t.getText().toString())) list.getChildAt(i).findViewById(R.id.rootview).performClick();
        }
    }

    /**
     * Builds a detached View that carries only the given id. Passing it to the activity's onClick
     * stands in for tapping the toolbar action with that id, so the activity dispatches on the id
     * alone.
     */
    private static View action(Activity screen, int id) {
        View v = new View(screen);
        v.setId(id);
        return v;
    }

    @Test
    public void aGroupIsMadeWithinTheParticipantLimit() {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        CreateChatActivity screen = Robolectric.buildActivity(CreateChatActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The create-project link opens the participant picker, and the idle lets its fragment
        // transaction run so that tap() can find the fragment.
        screen.findViewById(R.id.tv_create_project).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        tap(screen, "Bob Baker");
        tap(screen, "Carol Client");

        // Acme's conversations take 2 people, the creator counted: two picks are one too many.
        screen.onClick(action(screen, R.id.action_view_next));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // No TopicFragment was added, so next was refused while two participants were picked.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag(TopicFragment.TAG));
        // Tapping the same contact again drops it from the selection, leaving one participant,
        // which is within the limit.
        tap(screen, "Carol Client");
        screen.onClick(action(screen, R.id.action_view_next));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.et_topic)).setText("Budget talk");
        screen.onClick(action(screen, R.id.action_view_start));
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // The chat intent carries the user-binder ids, and getValue maps them to the board_id of
        // the new binder, which the next two assertions read.
        Intent chat = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String binderId = SdkClient.getInstance().getValue(chat.getStringExtra("user_binder_object_id"),
                chat.getStringExtra("user_binder_id"), "board_id");
        assertEquals("Budget talk", SdkClient.getInstance().getValue(binderId, null, "name"));
        // "2" counts the creator plus the one remaining pick.
        assertEquals("2", SdkClient.getInstance().getValue(binderId, null, "total_members"));
        assertTrue(screen.isFinishing());
    }
}

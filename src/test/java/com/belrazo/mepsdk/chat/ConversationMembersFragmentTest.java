/*
 * Drives the member list of a conversation's settings screen through its views, as taps and
 * long-presses would. Each test resets the client and signs in locally. It then opens the settings
 * screen from the intent that opening the conversation fires, and taps the members entry. Helpers
 * lay the list out so its rows exist, read names from those rows and pick entries from the
 * long-press popup menu. Results are checked on screen and in the client's stored values, after
 * idling the main looper so queued updates land.
 */
package com.belrazo.mepsdk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.core.BelrazoCore;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.domain.OpenChatSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A conversation's members as its owner opens them from the conversation's settings: listed, one
 * removed, another made owner; removing the new owner fails and the retry dialog offers Retry.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationMembersFragmentTest {
    /**
     * The settings screen the current test built; row, names and pick all read from it, so it must
     * be set before they are called.
     */
    private OpenChatSetting.ChatSettingActivity activity;

    /** The row of the member at this position (each row fills the list, so the list scrolls to it). */
    private View row(int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.conversation_members);
        list.scrollToPosition(position);
        // A RecyclerView has no size until it is measured and laid out; 480 by 800 gives the
        // scrolled-to row a view holder, which findViewHolderForAdapterPosition then finds.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> names() {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.conversation_members);
        List<String> names = new ArrayList<>();
        // Walks every adapter position, not just the attached children, by laying out each row in
        // turn through row.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(i).findViewById(R.id.conversation_member_name)).getText().toString());
        }
        return names;
    }

    /** Long-presses the member's row and picks the menu entry with this label. */
    private void pick(String member, String entry) {
        // The position comes from the names as currently listed, so the member must be shown at
        // the time of the call.
        row(names().indexOf(member)).performLongClick();
        // The latest popup the application showed is taken as the menu this long-press opened.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The menu's list is either a child with the platform list id or the popup's content view
        // itself; either way, entries are matched by their string value.
        ListView menu = (ListView) popup.getContentView().findViewById(android.R.id.list) != null
                ? (ListView) popup.getContentView().findViewById(android.R.id.list) : (ListView) popup.getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (entry.equals(String.valueOf(menu.getAdapter().getItem(i)))) {
                // Clicks the first entry whose text equals the label, then idles the looper so
                // that entry's dialog or update is posted before returning.
                menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no entry matched, so a missing or renamed menu entry fails the test
        // here.
        throw new AssertionError(entry + " not offered for " + member);
    }

    /**
     * The retry dialog is a support-library AlertDialog, while the confirm dialogs are the
     * framework one, so this cast fits only the retry dialog.
     */
    private static android.support.v7.app.AlertDialog latestDialog() {
        return (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void listRemoveMakeOwnerAndRetry() {
        // Resets the client's stored data, so the seeded conversation starts with its three
        // members and its original owner.
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        UserBinder plan = BelrazoCore.getInstance().getConversationProvider().getConversation("B_plan");
        new OpenChatSetting(RuntimeEnvironment.getApplication(), null, false).open(plan);
        // open starts the settings activity through the application; the started intent is taken
        // from the shadow, built into an activity, and setup runs its lifecycle.
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        activity = Robolectric.buildActivity(OpenChatSetting.ChatSettingActivity.class, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Opening the members list posts its load; the idle that follows lets the rows arrive
        // before names reads them.
        activity.findViewById(R.id.chat_setting_members).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Alice Archer, Bob Baker, Carol Client]", names().toString());
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.conversation_members_toolbar);
        assertEquals("Members (3)", toolbar.getTitle().toString());

        // Alice's own row (she owns the binder) offers nothing: no menu opens.
        row(0).performLongClick();
        // Null means no popup has been shown at all in this test, because none was opened before
        // this point.
        assertEquals(null, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        // Remove asks first.
        pick("Carol Client", "Remove");
        // The confirm dialog appears before anything is removed; only its positive button,
        // followed by an idle, removes the member.
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Alice Archer, Bob Baker]", names().toString());

        // Bob's removal is asked for; before Alice answers, she makes him the owner.
        pick("Bob Baker", "Remove");
        // Kept so it can be answered after the ownership change, when the removal targets the
        // owner.
        android.app.AlertDialog removeBob = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        pick("Bob Baker", "Make Owner");
        // Make Owner takes effect without a dialog; the binder's owner value is read straight from
        // the client.
        assertEquals("U_bob", SdkClient.getInstance().getValue("B_plan", null, "owner"));

        // The owner cannot be removed: the retry dialog offers Retry, which fails the same way.
        removeBob.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        android.support.v7.app.AlertDialog retry = latestDialog();
        assertTrue(retry.isShowing());
        assertEquals("Something went wrong", ((TextView) retry.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Retry brings up a new dialog rather than reusing the first one, and both members stay
        // listed because both attempts failed.
        assertTrue(latestDialog() != retry && latestDialog().isShowing());
        assertEquals("[Alice Archer, Bob Baker]", names().toString());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The conversation's settings for the binder, its member list opened from them. */
    private void openMembers(String binderId) {
        UserBinder binder = BelrazoCore.getInstance().getConversationProvider().getConversation(binderId);
        new OpenChatSetting(RuntimeEnvironment.getApplication(), null, false).open(binder);
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        activity = Robolectric.buildActivity(OpenChatSetting.ChatSettingActivity.class, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.chat_setting_members).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addAMemberFromThePicker() {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        // This binder starts with one member, so adding one from the picker should give exactly
        // two names.
        openMembers("B_archive");
        assertEquals("[Alice Archer]", names().toString());

        activity.findViewById(R.id.conversation_members_add).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        AddMemberFragment picker = (AddMemberFragment) activity.getSupportFragmentManager().findFragmentByTag("AddMemberFragment");
        RecyclerView contacts = (RecyclerView) picker.getView().findViewById(R.id.contact_recycleview);
        // A 4000 pixel height lays out every contact row at once, so the loop over attached
        // children sees all of them.
        contacts.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        contacts.layout(0, 0, 480, 4000);
        for (int i = 0; i < contacts.getChildCount(); i++) {
            TextView title = (TextView) contacts.getChildAt(i).findViewById(R.id.tv_title);
            // Clicks the row root of each child titled with the wanted name; rows without a title
            // view are skipped by the null check.
            if (title != null && "Bob Baker".equals(title.getText().toString())) {
                contacts.getChildAt(i).findViewById(R.id.rootview).performClick();
            }
        }
        // A new view given only the add action's id is passed to the picker's onClick as the
        // clicked view.
        View add = new View(activity);
        add.setId(R.id.action_view_add);
        picker.onClick(add);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // Bob is invited, and the picker gives way to the member list, which lists him.
        assertEquals("U_bob", SdkClient.getInstance().getValue("B_archive", "M_U_bob", "user_id"));
        // The picker is either being removed or already detached, depending on whether its removal
        // has run yet.
        assertTrue(picker.isRemoving() || !picker.isAdded());
        assertEquals("[Alice Archer, Bob Baker]", names().toString());
    }
}

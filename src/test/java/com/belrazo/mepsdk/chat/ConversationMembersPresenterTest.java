/*
 * Tests the member list's presenter directly, with a recording view in place of the screen. The
 * view keeps the last member list with its names and count. It also keeps each retry's error code
 * and listener. With these the test can pick members by display name, call the presenter's remove
 * and ownership methods, and then read what was shown. The main looper is idled after attaching,
 * so the members' load reaches the view.
 */
package com.belrazo.mepsdk.chat;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.os.Looper;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.core.BelrazoCore;
import com.belrazo.isdk.SdkClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** A conversation's members as its owner sees them: listed, one removed, another made owner; removing the owner fails and offers a retry. */
@RunWith(RobolectricTestRunner.class)
public class ConversationMembersPresenterTest {
    /**
     * Display names of the members last shown, in order; replaced on every showMembers.
     */
    private final List<String> shown = new ArrayList<>();
    private final List<Actor> members = new ArrayList<>();
    private final List<Integer> retries = new ArrayList<>();
    /**
     * The listener of the latest retry dialog; calling it is how the test presses Retry.
     */
    private DialogInterface.OnClickListener retry;
    /**
     * The count passed with the last list, checked apart from the list's own size.
     */
    private int count;

    private final MembersView view = new MembersView() {
        @Override
        public void showMembers(List<Actor> list, int n) {
            members.clear();
            members.addAll(list);
            shown.clear();
            for (Actor a : list) shown.add(DisplayNames.getName(a));
            count = n;
        }

        @Override
        public void showRetryDialog(int errorCode, DialogInterface.OnClickListener listener) {
            retries.add(errorCode);
            retry = listener;
        }

        @Override
        public void showInviteSent() {
        }

        @Override
        public void showProgress() {
        }

        @Override
        public void hideProgress() {
        }
    };

    private Actor member(String name) {
        for (Actor a : members) {
            if (name.equals(DisplayNames.getName(a))) return a;
        }
        // The failure message names the list as shown, so a missing member is reported together
        // with the members that were there.
        throw new AssertionError(name + " not listed in " + shown);
    }

    @Test
    public void listRemoveMakeOwnerAndRetry() {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        UserBinder plan = BelrazoCore.getInstance().getConversationProvider().getConversation("B_plan");
        // Left before its members arrive: the late list is shown nowhere.
        ConversationMembersPresenter left = new ConversationMembersPresenter();
        left.initialize(plan);
        left.attachView(view);
        left.detachView();
        // Idling here runs the first presenter's pending load after it has detached, before the
        // second presenter is created.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ConversationMembersPresenter presenter = new ConversationMembersPresenter();
        presenter.initialize(plan);
        presenter.attachView(view);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Alice Archer, Bob Baker, Carol Client]", shown.toString());
        assertEquals(3, count);
        assertEquals(true, presenter.shouldShowAddButton());

        // removeMember acts at once with no confirmation; the list is read again right after, with
        // no idle.
        presenter.removeMember(member("Carol Client"));
        assertEquals("[Alice Archer, Bob Baker]", shown.toString());

        // Make Owner goes through the progress path (updateMember).
        presenter.removeMemberWithProgress(member("Bob Baker"));
        assertEquals("U_bob", SdkClient.getInstance().getValue("B_plan", null, "owner"));
        // After ownership passes to another member, the signed-in user is no longer the manager.
        assertEquals(false, presenter.isMyselfManager());

        // The owner cannot be removed: a retry is offered, and retrying fails the same way.
        presenter.removeMember(member("Bob Baker"));
        // The failed removal records one retry with this error code.
        assertEquals("[409]", retries.toString());
        // Pressing the positive button repeats the removal, which fails again and records a second
        // retry with the same code, leaving both members listed.
        retry.onClick(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals("[409, 409]", retries.toString());
        assertEquals("[Alice Archer, Bob Baker]", shown.toString());
    }
}

/*
 * Drives MepClientHelper's static calls under Robolectric: linking by email or phone, the
 * session-timeout checks, opening a chat by id, the invite menu and the new-conversation flow.
 * Each test signs in through a link call or AuthInteractorImpl.loginWithLocal. It then reads the
 * result back through SdkClient, AuthenticationUtil, AccountListInteractor or the activities that
 * Robolectric records as started. The shared callback stores 200 or the error code in answer, so
 * every assertion placed right after a call depends on that call having answered before it
 * returned. setUp resets the client and re-initialises SdkSession before each test, so no sign-in
 * carries over from one test to the next.
 */
package com.belrazo.mepsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belrazo.mepsdk.internal.landing.CreateChatActivity;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepsdk.provision.SendInvitationActivity;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.belrazo.binder.model.entity.AccountEntity;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.model.interactor.AccountListInteractor;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.ui.app.BroadcastActions;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.sdk.common.ApiCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** MepClientHelper's jobs against the backend stand-in: linking, the session timeout, opening a chat. */
@RunWith(RobolectricTestRunner.class)
public class MepClientHelperTest {
    /**
     * One-element array so the anonymous callback can write to it. It stays 0 until a callback has
     * run.
     */
    private final int[] answer = new int[1];
    /**
     * Success is recorded as 200 and a failure as its error code, so one int tells the tests which
     * path the call took.
     */
    private final ApiCallback<Void> callback = new ApiCallback<Void>() {
        @Override
        public void onCompleted(Void result) {
            answer[0] = 200;
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            answer[0] = errorCode;
        }
    };
    private Application app;

    @Before
    public void setUp() {
        // The reset runs before SdkSession is initialised, so a user signed in by an earlier test
        // is gone before the session binds to the client.
        SdkClient.reset();
        app = RuntimeEnvironment.getApplication();
        SdkSession.initialize(app);
        // The link calls below sign in against this base domain.
        SdkSession.setBaseDomain("acme.belrazo.test", "acme-client");
    }

    /**
     * Object id of the signed-in user; after a failed link it is null, as the phone test checks.
     */
    private String currentUser() {
        return SdkClient.getInstance().getUserObjectId();
    }

    /**
     * Returns null once an account's record has been removed, which the email test relies on.
     */
    private AccountEntity account(String userId) {
        return new AccountListInteractor().findAccountById(userId);
    }

    @Test
    public void linkByEmailAnotherUsersLinkUnlinksTheOldOneFirst() {
        // Only the email, password and callback matter here; the other arguments are passed as
        // null or false.
        MepClientHelper.startLinkWithEmail("alice@acme.test", "Alice#2024", null, null, false, null, null, callback);
        assertEquals(200, answer[0]);
        assertEquals("U_alice", currentUser());
        assertEquals("alice@acme.test", AuthenticationUtil.getEmail(app));

        // Cleared so that the 200 checked next can only come from the second link, not from the
        // first.
        answer[0] = 0;
        MepClientHelper.startLinkWithEmail("bob@acme.test", "Bob#2024", null, null, false, null, null, callback);
        assertEquals(200, answer[0]);
        assertEquals("U_bob", currentUser());
        assertEquals("bob@acme.test", AuthenticationUtil.getEmail(app));
        // Alice's link was undone first: her logged-out record was removed before Bob's link.
        assertNull(account("U_alice"));
        assertEquals(AccountEntity.LoginStatus.LOGGED_IN, account("U_bob").getStatus());
    }

    @Test
    public void linkByPhoneTheSameNumberKeepsTheLinkAndAWrongPasswordFails() {
        // A wrong password must report a real error code, neither 0 nor 200, and must leave no
        // user signed in.
        MepClientHelper.startLinkWithPhoneNumber("+15550100", "wrong", null, null, false, null, null, callback);
        assertTrue(answer[0] != 200 && answer[0] != 0);
        assertNull(currentUser());

        MepClientHelper.startLinkWithPhoneNumber("+15550100", "Alice#2024", null, null, false, null, null, callback);
        assertEquals(200, answer[0]);
        assertEquals("U_alice", currentUser());
        assertEquals("+15550100", AuthenticationUtil.getPhoneNumber(app));

        answer[0] = 0;
        // The same number is linked again with a different password and still answers 200, because
        // the existing link is kept rather than checked again.
        MepClientHelper.startLinkWithPhoneNumber("+15550100", "ignored", null, null, false, null, null, callback);
        assertEquals(200, answer[0]);
        assertEquals(AccountEntity.LoginStatus.LOGGED_IN, account("U_alice").getStatus());
    }

    @Test
    public void sessionTimesOutAfterTheOrgsIntervalAndUserActivityPushesItBack() {
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, null);
        // No recorded activity never times out; the org's interval is 1800 s.
        assertFalse(MepClientHelper.isSessionTimedOut());
        // 1801 s ago is one second past the interval, so the session counts as timed out; one
        // minute ago, on the next step, is well inside it.
        SdkSession.updateLastActiveTime(System.currentTimeMillis() - 1801_000L);
        assertTrue(MepClientHelper.isSessionTimedOut());
        SdkSession.updateLastActiveTime(System.currentTimeMillis() - 60_000L);
        assertFalse(MepClientHelper.isSessionTimedOut());

        // The account's own time (multi-account mode) decides for a notification meant for it.
        Intent forAlice = new Intent().putExtra("user_id", "U_alice");
        // This per-account time is the one read when an intent names the account through its
        // user_id extra.
        MepClientHelper.updateLastActiveTime(System.currentTimeMillis() - 1801_000L);
        assertTrue(MepClientHelper.isCurrentSessionTimeout(forAlice));
        // An intent for a different user is not timed out by Alice's stale time.
        assertFalse(MepClientHelper.isCurrentSessionTimeout(new Intent().putExtra("user_id", "U_bob")));
        // USER_ACTIVE refreshes the active time. LocalBroadcastManager delivers on the main
        // looper, so the looper is idled before the result is read.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(BroadcastActions.USER_ACTIVE));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MepClientHelper.isCurrentSessionTimeout(forAlice));
    }

    @Test
    public void openChatByIdOpensItsChatAndAnUnknownIdAnswersNotFound() {
        // Before any sign-in, openChat answers with the not-linked code instead of looking up the
        // chat.
        MepClientHelper.openChat("B_plan", 7, false, callback);
        assertEquals(MepError.MEPNotLinkedError.getCode(), answer[0]);

        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, null);
        MepClientHelper.openChat("B_nothing", 0, false, callback);
        assertEquals(MepError.MEPObjectNotFoundError.getCode(), answer[0]);

        // The feed sequence arrives in the intent as the string "7", and the third argument comes
        // back as the from_notification extra.
        MepClientHelper.openChat("B_plan", 7, true, callback);
        assertEquals(200, answer[0]);
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(OpenChat.ChatActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("7", started.getStringExtra("feed_sequence"));
        assertTrue(started.getBooleanExtra("from_notification", false));
        // The intent carries binder ids rather than the board id, so SdkClient.getValue resolves
        // them back to the board to prove the right chat opened.
        assertEquals("B_plan", SdkClient.getInstance().getValue(started.getStringExtra("user_binder_object_id"),
                started.getStringExtra("user_binder_id"), "board_id"));

        // The open-chat broadcast reaches its receiver with an application context: the chat opens in a new task, no crash.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(BroadcastActions.OPEN_CHAT));
        // Idling delivers the broadcast; the check passes as long as no exception escapes.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the first ListView in a view tree; returns null when the tree has
     * none. The popup wraps its list in other views, so the list is not the content view itself.
     */
    private static ListView popupList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = popupList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    @Test
    public void inviteMenuOffersWhatTheUserMayDoAndOpensTheChosenInvite() {
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, null);
        // The activity supplies the toolbar that anchors the popup.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View anchor = activity.findViewById(R.id.toolbar);
        MepClientHelper.showInviteMenu(activity, anchor, true);
        // The popup is shown through the main looper, so it is idled before the latest popup
        // window is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ListView items = popupList(Shadows.shadowOf(app).getLatestPopupWindow().getContentView());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(((MenuItem) items.getAdapter().getItem(i)).getTitle()));
        }
        // Alice may invite both kinds of user and start a conversation, so all three entries show,
        // in this order.
        assertEquals(Arrays.asList(app.getString(R.string.Menu_Invite_Client),
                app.getString(R.string.Menu_Invite_Internal_User), app.getString(R.string.New_Conversation)), titles);
        // Position 1 is the internal-user invite, which is why the started invite has
        // arg_invite_is_internal set.
        items.performItemClick(null, 1, 1);
        Intent invite = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(SendInvitationActivity.class.getName(), invite.getComponent().getClassName());
        assertTrue(invite.getBooleanExtra("arg_invite_is_internal", false));

        // A client may only invite clients: that invite opens at once, with no menu.
        new AuthInteractorImpl().loginWithLocal("carol@client.test", null, "Carol#2024", null, null, false, null, null, null);
        // With Carol signed in, no popup is shown; the invite activity starts straight away, as
        // the next started activity shows.
        MepClientHelper.showInviteMenu(activity, anchor, false);
        invite = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(SendInvitationActivity.class.getName(), invite.getComponent().getClassName());
        assertFalse(invite.getBooleanExtra("arg_invite_is_internal", false));
    }

    @Test
    public void newConversationOpensTheCreateChatScreenWhereAPickedContactGetsA1to1Chat() {
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, null);
        // With the application as context, the create-chat screen is started from the application
        // rather than from an activity.
        MepClientHelper.createNewConversation(app, null);
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(CreateChatActivity.class.getName(), started.getComponent().getClassName());

        // The screen is built from the intent that was started, so it gets the same extras a real
        // launch would.
        CreateChatActivity screen = Robolectric.buildActivity(CreateChatActivity.class, started).setup().get();
        // Both ids are set to U_bob so the contact resolves to the same member either way.
        Member bob = new Member();
        bob.setObjectId("U_bob");
        bob.setId("U_bob");
        screen.onContactPicked(ContactInfo.fromAssignee(bob));
        // Picking a contact closes the create screen and starts the chat activity in its place.
        assertTrue(screen.isFinishing());
        Intent chat = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(OpenChat.ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The board id is kept so the second pick can be compared against it.
        String binderId = SdkClient.getInstance().getValue(chat.getStringExtra("user_binder_object_id"),
                chat.getStringExtra("user_binder_id"), "board_id");
        // The same 1:1 conversation is found again rather than made twice.
        screen = Robolectric.buildActivity(CreateChatActivity.class, started).setup().get();
        screen.onContactPicked(ContactInfo.fromAssignee(bob));
        chat = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(binderId, SdkClient.getInstance().getValue(chat.getStringExtra("user_binder_object_id"),
                chat.getStringExtra("user_binder_id"), "board_id"));
    }
}

/*
 * Exercises SdkSession's static entry points and AccountManager's logout under Robolectric. The
 * calls covered are openChat and its error codes, handing over to another signed-in account on
 * logout, and unlink. The same one-int callback records 200 or the error code, and each assertion
 * depends on the call answering before it returns. setUp resets SdkClient and re-initialises the
 * session before every test.
 */
package com.belrazo.mepsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.AccountEntity;
import com.belrazo.binder.model.interactor.AccountListInteractor;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.account.AccountManager;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.sdk.common.ApiCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SdkSessionTest {
    private final int[] answer = new int[1];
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

    @Before
    public void setUp() {
        SdkClient.reset();
        SdkSession.initialize(RuntimeEnvironment.getApplication());
    }

    /**
     * Signs in with a fresh Result rather than null; the result itself is never read.
     */
    private void login(String email, String password) {
        new AuthInteractorImpl().loginWithLocal(email, null, password, null, null, false, null, null, new Result<>());
    }

    @Test
    public void openChatByIdOpensTheUsersConversationAndAnUnknownIdAnswersNotFound() {
        // Before sign-in, the answer is the not-linked code rather than not-found.
        SdkSession.openChat("B_plan", 0, callback);
        assertEquals(SdkSession.NOT_LINKED, answer[0]);

        login("alice@acme.test", "Alice#2024");
        SdkSession.openChat("B_nothing", 0, callback);
        assertEquals(SdkSession.NOT_FOUND, answer[0]);

        SdkSession.openChat("B_plan", 7, callback);
        assertEquals(200, answer[0]);
        // Chats are started from SdkSession.application, so that is where the started intent is
        // read from.
        Intent started = Shadows.shadowOf(SdkSession.application).getNextStartedActivity();
        assertEquals(OpenChat.ChatActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("7", started.getStringExtra("feed_sequence"));
        assertEquals("B_plan", SdkClient.getInstance().getValue(started.getStringExtra("user_binder_object_id"),
                started.getStringExtra("user_binder_id"), "board_id"));
    }

    @Test
    public void logoutOfTheCurrentAccountHandsOverToTheNextSignedInOne() {
        login("alice@acme.test", "Alice#2024");
        // A second account, Bob, is added to the same domain so that a logout has someone to hand
        // over to.
        AccountEntity.AccountInfo info = new AccountEntity.AccountInfo();
        info.domain = "acme.belrazo.test";
        info.email = "bob@acme.test";
        info.orgId = "Bob#2024"; // addAccount sends orgId as the password
        new AccountListInteractor().addAccount(info, new Result<>());
        AccountEntity alice = AccountManager.getInstance().findAccount("U_alice");
        // Slot 0 receives the old account and slot 1 the new one, filled by onSwitched.
        final AccountEntity[] switched = new AccountEntity[2];
        AccountManager.getInstance().logout(alice, new AccountManager.LogoutCallback() {
            @Override
            public void onLoggedOut(AccountEntity account) {
            }

            @Override
            public void onSwitched(AccountEntity oldAccount, AccountEntity newAccount) {
                switched[0] = oldAccount;
                switched[1] = newAccount;
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
        // Logging out Alice switches to Bob. Alice stays known as the last account, now marked
        // LOGGED_OUT rather than removed.
        assertEquals(alice, switched[0]);
        assertEquals("U_bob", switched[1].getUserId());
        assertEquals(alice, AccountManager.getInstance().getLastAccount());
        assertEquals(AccountEntity.LoginStatus.LOGGED_OUT, alice.getStatus());
    }

    @Test
    public void unlinkSignsTheUserOut() {
        login("alice@acme.test", "Alice#2024");
        assertTrue(SdkSession.isLinked());
        assertTrue(SdkSession.hasAccounts());
        SdkSession.unlink(callback);
        assertEquals(200, answer[0]);
        assertFalse(SdkSession.isLoggedIn());
        // A second unlink finds nothing linked and reports NOT_LINKED, not success.
        SdkSession.unlink(callback);
        assertEquals(SdkSession.NOT_LINKED, answer[0]);
        assertNull(SdkClient.getInstance().getUserObjectId());
    }
}

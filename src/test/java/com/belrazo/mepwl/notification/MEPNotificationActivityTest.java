/*
 * Builds a tapped-push intent for MEPNotificationActivity with string extras and starts it after
 * the main launcher activity. The main looper is then advanced a second so the delayed handling
 * runs, and the activity it leads to is checked. Before each test the client is reset, AppLauncher
 * is set to follow this test's app, and Alice signs in.
 */
package com.belrazo.mepwl.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepwl.AppLauncher;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A tapped push, as the notification's intent starts MEPNotificationActivity. */
@RunWith(RobolectricTestRunner.class)
public class MEPNotificationActivityTest {

    @Before
    public void setUp() {
        SdkClient.reset();
        AppLauncher.followThisTestsApp();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
    }

    private static Intent push(String... extras) {
        Intent intent = MEPNotificationActivity.createIntent(AppLauncher.app());
        // Extras come as key/value pairs; an odd count makes extras[i + 1] throw
        // ArrayIndexOutOfBoundsException. For example, push("user_id", "U_alice") adds one extra.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    @Test
    public void aChatPushOpensTheChatOverTheMainScreen() {
        AppLauncher.start(AppLauncher.launcherIntent());
        // The user_id matches the signed-in user, and chat_id names the binder to open.
        Activity tapped = AppLauncher.start(push("user_id", "U_alice", "action_loc_key", "FCA", "chat_id", "B_plan"));
        // With the main screen up, the push is handled a second after the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Activity screen = AppLauncher.follow(tapped);
        assertTrue(AppLauncher.screen(screen), screen instanceof OpenChat.ChatActivity);
    }

    /** Bob taps the push of a service request's conversation: it opens as its Home row opens it, on the request's screen. */
    @Test
    public void aServiceRequestsPushOpensTheRequest() {
        // Bob signs in after Alice from setup, and the push's user_id, U_bob, matches him.
        new AuthInteractorImpl().loginWithLocal("bob@acme.test", null, "Bob#2024", null, null, false, null, null, new Result<>());
        AppLauncher.start(AppLauncher.launcherIntent());
        Activity tapped = AppLauncher.start(push("user_id", "U_bob", "action_loc_key", "FCA", "chat_id", "B_sr"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Activity screen = AppLauncher.follow(tapped);
        // "Submitted on" is text from the request's screen, so the check shows the push landed
        // there.
        assertTrue(AppLauncher.screen(screen), AppLauncher.screen(screen).contains("Submitted on"));
    }
}

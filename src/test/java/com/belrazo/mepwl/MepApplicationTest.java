/*
 * Runs MepApplication as Robolectric creates it from the manifest and checks what its onCreate
 * leaves set up: the SDK base domain, two notification channels, the live meet manager and the
 * listeners registered with MepClientHelper. The second test logs a user in through AppLauncher
 * and marks the session as idle for an hour. It then runs the main looper and follows the
 * activities started in response, through to the expired-session dialog and its log-in button.
 */
package com.belrazo.mepwl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.mepsdk.MepClientHelper;
import com.belrazo.mepsdk.account.AccountManager;
import com.belrazo.mepwl.fcm.FcmPushProvider;
import com.belrazo.mepwl.login.AddAccountActivity;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Application the manifest names, as Robolectric starts it: its onCreate runs whole. */
@RunWith(RobolectricTestRunner.class)
public class MepApplicationTest {

    @Test
    public void onCreateSetsTheAppGoing() {
        // The cast fails unless Robolectric created the Application class named in the manifest.
        MepApplication app = (MepApplication) AppLauncher.app();
        // The SDK client runs against the base-domain setting: the backend stand-in of this process.
        assertEquals(app.getString(R.string.moxo_base_domain), ChatClientDelegateImpl.getInstance().getBaseDomain());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // getNotificationChannel gives null for an unknown id, so a channel missing after onCreate
        // fails the test at the importance call.
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, manager.getNotificationChannel("mep_notifications").getImportance());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("mep_notifications(HIGH)").getImportance());
        assertNotNull(LiveMeetManager.getInstance());
        assertNotNull(MepClientHelper.getUriListener());
        assertNotNull(MepClientHelper.getQuickLinkListener());
        assertTrue(MepClientHelper.getAccountListener() instanceof FcmPushProvider);
        // These are identity checks: the application object itself is registered as both the
        // status listener and the event listener.
        assertTrue(MepClientHelper.getStatusListener() == app && MepClientHelper.getEventListener() == app);
    }

    @Test
    public void aSessionPastItsIntervalShowsTheExpiredDialogWhoseLogInOpensTheAddAccountPage() {
        Activity main = AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        // Acme's sessions time out after 1800 s; the check runs every 30 s.
        AccountManager.setLastActiveTime("acme.belrazo.test", System.currentTimeMillis() - 3600_000L);
        // Moving the looper clock forward by one interval lets the periodic check run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // follow launches the activities the check started and returns the last one launched.
        Activity screen = AppLauncher.follow(main);
        // The screen dump is the failure message, so a failing run shows what was on screen.
        assertTrue(AppLauncher.screen(screen), screen instanceof OnBoardingActivity);
        AlertDialog dialog = (AlertDialog) AppLauncher.dialog();
        assertTrue(AppLauncher.screen(screen), AppLauncher.screen(screen).contains("Acme Session expired"));
        // Clicking the positive button starts the next activity, and following it leads to the
        // add-account page.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppLauncher.follow(screen) instanceof AddAccountActivity);
    }
}

/*
 * Hands FCMService a meet-call push built by hand and inspects the notification posted with the
 * session key as its tag. A ringing call shows as FLAG_INSISTENT. The tests check that the flag is
 * set on arrival, cleared after the user declines the meet, cleared at once when the meet was
 * declined before the push, and that nothing is posted while the user is already in that meet.
 */
package com.belrazo.mepwl.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.model.interactor.MeetInteractor;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepwl.AppLauncher;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A push of a meet call, as Firebase hands it to the app's messaging service. */
@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {

    /**
     * Returns the first active notification whose tag equals the given one, or null when none has
     * that tag.
     */
    private static Notification posted(String tag) {
        for (StatusBarNotification n : AppLauncher.app().getSystemService(NotificationManager.class).getActiveNotifications()) {
            if (tag.equals(n.getTag())) {
                return n.getNotification();
            }
        }
        return null;
    }

    /**
     * The session_key value 300100200 is the tag the tests below look notifications up by; title
     * becomes the notification's title.
     */
    private static RemoteMessage call() {
        Map<String, String> data = new HashMap<>();
        data.put("user_id", "U_alice");
        data.put("action_loc_key", "MIA");
        data.put("session_key", "300100200");
        data.put("title", "Quarterly review");
        data.put("arg1", "Alice invites you to the meet");
        // Only data values are given, with the second argument null.
        return new RemoteMessage(data, null);
    }

    @Test
    public void aCallRingsUntilItIsDeclinedThenStaysAsAQuietNotification() throws Exception {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        Robolectric.setupService(FCMService.class).onMessageReceived(call());
        // Masking with FLAG_INSISTENT keeps only that bit, so the check ignores every other flag.
        assertEquals(Notification.FLAG_INSISTENT, posted("300100200").flags & Notification.FLAG_INSISTENT);

        // Alice declines the meet's binder after it has started ringing.
        new MeetInteractor().declineMeet(new UserBinder("UB_B_review", "U_alice"), null);
        // Polls at most 100 times: each round sleeps 20 ms, so work off the main thread can run,
        // then runs what the main looper holds. It stops as soon as the flag is clear, so the wait
        // is at most about 2 s.
        for (int i = 0; i < 100 && (posted("300100200").flags & Notification.FLAG_INSISTENT) != 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, posted("300100200").flags & Notification.FLAG_INSISTENT);
        // The quiet notification still carries the push's title.
        assertEquals("Quarterly review", posted("300100200").extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aCallForAMeetOneHasDeclinedTurnsQuietAtOnce() throws Exception {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        // The decline comes before the push here, so the push finds the meet already declined.
        new MeetInteractor().declineMeet(new UserBinder("UB_B_review", "U_alice"), null);
        Robolectric.setupService(FCMService.class).onMessageReceived(call());
        for (int i = 0; i < 100 && (posted("300100200").flags & Notification.FLAG_INSISTENT) != 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, posted("300100200").flags & Notification.FLAG_INSISTENT);
    }

    @Test
    public void noCallRingsForTheMeetOneIsAlreadyIn() {
        // Alice opens the meet's link and is in it when the push comes.
        AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        AppLauncher.start(AppLauncher.linkIntent("https://acme.belrazo.test/meet?action=join&sessioncode=300100200"));
        Robolectric.setupService(FCMService.class).onMessageReceived(call());
        assertNull(posted("300100200"));
        // Leaves the meet with true, unlike the false used elsewhere in these tests.
        LiveMeetManager.getInstance().leaveOrEndMeet(true, null);
    }
}

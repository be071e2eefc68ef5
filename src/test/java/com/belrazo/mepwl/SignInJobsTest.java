package com.belrazo.mepwl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.SdkSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign-in and accounts, from the launcher and from links, on the seeded portals. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    @Before
    public void setUp() {
        SdkClient.reset();
        SdkSession.initialize(AppLauncher.app());
        AppLauncher.followThisTestsApp();
    }

    /** From the launcher: the portal URL typed and continued, then the login form. */
    private static Activity portal(String domain) {
        Activity login = AppLauncher.start(AppLauncher.launcherIntent());
        ((TextView) login.findViewById(R.id.login_site_name)).setText(domain);
        login.findViewById(R.id.login_continue).performClick();
        AppLauncher.idle();
        return login;
    }

    private static Activity signIn(Activity login, String email, String password) {
        ((TextView) login.findViewById(R.id.login_email)).setText(email);
        ((TextView) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return AppLauncher.follow(login);
    }

    @Test
    public void anUnpaidPortalsSignInShowsTheBillingDialogWhichStays() {
        Activity screen = signIn(portal("bill.belrazo.test"), "dan@bill.test", "Dan#2024");
        String shown = AppLauncher.screen(screen);
        assertTrue(shown, shown.contains("Portal cannot be accessed") && shown.contains("Log Out"));
        AppLauncher.dialog().onBackPressed();
        assertTrue(AppLauncher.screen(screen), AppLauncher.dialog() != null);
    }
}

/*
 * Robolectric tests of which screen the launcher intent opens: the onboarding screen with no
 * login, and the main screen once a local login has been stored. Before each test, setUp resets
 * the client, initialises the session on the test app and calls followThisTestsApp.
 */
package com.belrazo.mepwl.splash;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.SdkSession;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepwl.AppLauncher;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        // The reset comes before the session is initialised, so each test starts from a fresh
        // client; the logged-out test relies on this.
        SdkClient.reset();
        SdkSession.initialize(AppLauncher.app());
        AppLauncher.followThisTestsApp();
    }

    @Test
    public void theLauncherLeadsToOnboardingWhenLoggedOut() {
        Activity screen = AppLauncher.start(AppLauncher.launcherIntent());
        // The message passed to assertTrue is AppLauncher.screen(screen), which is built from the
        // screen that actually opened.
        assertTrue(AppLauncher.screen(screen), screen instanceof OnBoardingActivity);
    }

    @Test
    public void theLauncherLeadsToTheMainScreenForAStoredLogin() {
        // The login's Result is never read: the only check is what the launcher opens afterwards.
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        Activity screen = AppLauncher.start(AppLauncher.launcherIntent());
        assertTrue(AppLauncher.screen(screen), screen instanceof MainActivity);
    }
}

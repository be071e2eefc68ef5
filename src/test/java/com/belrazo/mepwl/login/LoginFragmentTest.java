/*
 * Drives the login page of OnBoardingActivity under Robolectric. open builds the activity for a
 * domain, or for none, and runs the main-thread work that setup queued. submit types a password,
 * taps login and runs the work again. currentUser reads the signed-in user's id from the SdkClient
 * backend. One test shows a wrong password is refused and signs no one in, then the right one
 * signs in and finishes the activity. The other shows an unknown portal URL is refused before the
 * credentials page is reached.
 */
package com.belrazo.mepwl.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.widget.MXViewFlipper;
import com.belrazo.mepwl.AppLauncher;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The login page of a portal, as OnBoardingActivity opens it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    @Before
    public void setUp() {
        SdkClient.reset();
        // a device without biometrics: the login goes on without offering to keep the password
        ((org.robolectric.shadows.ShadowBiometricManager) org.robolectric.shadow.api.Shadow.extract(AppLauncher.app().getSystemService(android.hardware.biometrics.BiometricManager.class))).setCanAuthenticate(false);
    }

    private Activity open(String domain) {
        // Only the domain varies; the null and false arguments leave the intent's other options
        // unset.
        Intent intent = OnBoardingActivity.createIntent(AppLauncher.app(), domain, null, null, false, false, null, null, false);
        Activity activity = Robolectric.buildActivity(OnBoardingActivity.class, intent).setup().get();
        // Idling lets work posted during setup finish, so the page is settled before the test
        // reads it.
        AppLauncher.idle();
        return activity;
    }

    private void submit(Activity activity, String password) {
        ((TextView) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        // The click's result arrives through queued work, so the error text or the current user is
        // only set after idling.
        AppLauncher.idle();
    }

    private String currentUser() {
        return SdkClient.getInstance().getBackend().getCurrentUserId();
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneLogsInByEmail() {
        Activity activity = open("acme.belrazo.test");
        ((TextView) activity.findViewById(R.id.login_email)).setText("alice@acme.test");
        submit(activity, "wrong");
        assertEquals(activity.getString(R.string.Incorrect_Email_Or_Password),
                ((TextView) activity.findViewById(R.id.text_error_msg)).getText().toString());
        // No current user proves the refused attempt did not sign anyone in.
        assertNull(currentUser());

        submit(activity, "Alice#2024");
        assertEquals("U_alice", currentUser());
        // A successful login finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePortalUrlIsCheckedBeforeTheLogin() {
        // With no domain the page starts on the portal URL step.
        Activity activity = open(null);
        TextView site = activity.findViewById(R.id.login_site_name);
        site.setText("nowhere.belrazo.test");
        activity.findViewById(R.id.login_continue).performClick();
        AppLauncher.idle();
        assertEquals(activity.getString(R.string.Portal_URL_not_found),
                ((TextView) activity.findViewById(R.id.tv_url_error_msg)).getText().toString());

        site.setText("acme.belrazo.test");
        activity.findViewById(R.id.login_continue).performClick();
        AppLauncher.idle();
        // Child 1 of the flipper is the credentials page, which is shown only once the URL is
        // accepted.
        assertEquals(1, ((MXViewFlipper) activity.findViewById(R.id.login_flipper)).getDisplayedChild());
        ((TextView) activity.findViewById(R.id.login_email)).setText("carol@client.test");
        submit(activity, "Carol#2024");
        assertEquals("U_carol", currentUser());
    }
}

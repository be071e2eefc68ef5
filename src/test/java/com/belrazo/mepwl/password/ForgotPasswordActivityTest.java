/*
 * Runs a password reset that starts on the login page. page returns the view of whichever fragment
 * currently sits in fragment_container, fetched anew on every call because the fragment changes
 * between steps. enter types into a field, clicks a button and idles. The test taps the
 * forgot-password link, follows to ForgotPasswordActivity, and requests a code for Bob. It enters
 * the code, then the new password, expects the activity to finish, and checks that Bob signs in
 * with the new password.
 */
package com.belrazo.mepwl.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.belrazo.isdk.SdkClient;
import com.belrazo.mepwl.AppLauncher;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Forgot password from the login page: a reset code is requested for the address, the code sent
 * is entered and the new password set; the user then signs in with it.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {
    private static View page(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    private static void enter(Activity activity, int field, String text, int button) {
        ((TextView) page(activity).findViewById(field)).setText(text);
        // page is looked up again here, as the click's target belongs to the fragment shown at
        // that moment.
        page(activity).findViewById(button).performClick();
        // Idling lets the request finish and the next page appear before the caller checks
        // anything.
        AppLauncher.idle();
    }

    @Test
    public void aResetCodeIsRequestedAndTheNewPasswordSet() {
        SdkClient.reset();
        Intent open = OnBoardingActivity.createIntent(AppLauncher.app(), "acme.belrazo.test", null, null, false, false, null, null, false);
        Activity login = Robolectric.buildActivity(OnBoardingActivity.class, open).setup().get();
        AppLauncher.idle();
        login.findViewById(R.id.text_forget_password).performClick();
        Activity forgot = AppLauncher.follow(login);
        assertEquals(ForgotPasswordActivity.class, forgot.getClass());

        enter(forgot, R.id.et_send_reset_link_account, "bob@acme.test", R.id.btn_send_reset_link_continue);
        // The reset code is read from the backend's record of the last code sent to the address.
        String code = SdkClient.getInstance().getBackend().lastCodeSentTo("bob@acme.test");
        assertNotNull(code);

        enter(forgot, R.id.et_password_code, code, R.id.btn_password_code_submit);
        // The page that asks for the new password uses the same field and button ids as the code
        // page.
        enter(forgot, R.id.et_password_code, "Bobby#2025", R.id.btn_password_code_submit);
        assertTrue(forgot.isFinishing());
        // Only the new password is tried, so success proves the reset took effect.
        AppLauncher.signsIn("bob@acme.test", "Bobby#2025");
    }
}

/*
 * Walks sign-up on the Acme portal inside ForgotPasswordActivity. showVerifyFragment puts up
 * SignUpFragment; its email page sends a code, which is read from the backend and typed into the
 * code view. The clock is advanced past the confirmation mark, then the password and profile are
 * filled in and submitted. The terms dialog is accepted by calling the fragment's listener
 * directly, and AppLauncher.signsIn checks that the new credentials work. Every page is looked up
 * in the one fragment view fetched at the start.
 */
package com.belrazo.mepwl.login2;

import static org.junit.Assert.assertNotNull;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.ui.common.ConfirmDialog;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.widget.MXVerifyCodeView;
import com.belrazo.mepwl.AppLauncher;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.password.ForgotPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Signing up on a portal as the password flow's sign-up guide opens it: code, profile, password. */
@RunWith(RobolectricTestRunner.class)
public class SignUpFragmentTest {
    @Test
    public void aNewClientSignsUpWithTheCodeSentToTheAddress() {
        SdkClient.reset();
        ForgotPasswordActivity host = Robolectric.buildActivity(ForgotPasswordActivity.class,
                ForgotPasswordActivity.newIntent(AppLauncher.app(), "acme.belrazo.test")).setup().get();
        // Dora's address has no account on the portal yet, so the sign-up path is taken.
        host.showVerifyFragment("dora@new.test", "acme.belrazo.test", true, null, null);
        AppLauncher.idle();
        // The same view is reused for the email, code and profile pages, because they all live in
        // this fragment.
        View page = host.getSupportFragmentManager().findFragmentByTag(SignUpFragment.TAG).getView();
        ((TextView) page.findViewById(R.id.signup_email_page_email)).setText("dora@new.test");
        page.findViewById(R.id.signup_email_page_continue).performClick();
        AppLauncher.idle();
        String code = SdkClient.getInstance().getBackend().lastCodeSentTo("dora@new.test");
        assertNotNull(code);

        // The verify-code view's first child is the EditText that takes the typed code.
        EditText codeInput = (EditText) ((MXVerifyCodeView) page.findViewById(R.id.signup_verify_page_code)).getChildAt(0);
        codeInput.setText(code);
        // the "confirmed" mark stays 1.5 s before the profile page
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        ((TextView) page.findViewById(R.id.et_password)).setText("Dora#2024x");
        ((TextView) page.findViewById(R.id.signup_submit_page_first_name)).setText("Dora");
        ((TextView) page.findViewById(R.id.signup_submit_page_last_name)).setText("Day");
        page.findViewById(R.id.signup_submit_page_submit).performClick();
        AppLauncher.idle();
        SignUpFragment signUp = (SignUpFragment) host.getSupportFragmentManager().findFragmentByTag(SignUpFragment.TAG);
        // The terms dialog is a child fragment of SignUpFragment, found by its tag.
        ConfirmDialog terms = (ConfirmDialog) signUp.getChildFragmentManager().findFragmentByTag("terms_of_service");
        // The listener is called directly instead of clicking the dialog's button.
        signUp.onClickPositive(terms);
        // Two seconds of idling lets the delayed work after acceptance run before the sign-in
        // check.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // Signing in with the new address and password proves the account was created.
        AppLauncher.signsIn("dora@new.test", "Dora#2024x");
    }
}

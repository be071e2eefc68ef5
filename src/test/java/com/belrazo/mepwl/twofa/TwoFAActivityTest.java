package com.belrazo.mepwl.twofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.backend.Backend;
import com.belrazo.mepsdk.widget.MXVerifyCodeView;
import com.belrazo.mepwl.AppLauncher;
import com.belrazo.mepwl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * A login that asks for a second factor, from TwoFAActivity: the code goes to the e-mail address
 * picked there (coming back to the app does not open the code screen again), a wrong code is
 * refused and the right one logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoFAActivityTest {
    @Test
    public void theCodeIsSentToThePickedAddressAndVerified() {
        SdkClient.reset();
        ((ShadowBiometricManager) Shadow.extract(AppLauncher.app().getSystemService(android.hardware.biometrics.BiometricManager.class))).setCanAuthenticate(false);
        // as the login page opens it for a password login that wants a second factor, once it has
        // read the portal's org
        SessionManager.getInstance().fetchMockOrg("safe.belrazo.test", null);
        Intent open = TwoFAActivity.Companion.createIntent(AppLauncher.app(), "safe.belrazo.test", "gina@safe.test", null,
                "Gina#2024", "U_gina", "gina@safe.test", "+15550200", null, null, null);
        ActivityController<TwoFAActivity> controller = Robolectric.buildActivity(TwoFAActivity.class, open).setup();
        TwoFAActivity twoFa = controller.get();
        twoFa.findViewById(R.id.radio_btn_email_item).performClick();
        twoFa.findViewById(R.id.btn_send).performClick();
        AppLauncher.idle();
        assertEquals(1, twoFa.getSupportFragmentManager().getBackStackEntryCount());
        // the app goes to the background and comes back: the code screen is not opened again
        controller.pause().stop().restart().resume();
        AppLauncher.idle();
        assertEquals(1, twoFa.getSupportFragmentManager().getBackStackEntryCount());
        Backend backend = SdkClient.getInstance().getBackend();
        String code = backend.lastCodeSentTo("gina@safe.test");

        EditText codeInput = (EditText) ((MXVerifyCodeView) twoFa.findViewById(R.id.verify_code_view)).getChildAt(0);
        codeInput.setText(code.equals("000000") ? "111111" : "000000");
        AppLauncher.idle();
        assertEquals(twoFa.getString(R.string.Incorrect_verification_code_Please_try_again),
                ((TextView) twoFa.findViewById(R.id.tv_verify_verification_code_error)).getText().toString());
        assertNull(backend.getCurrentUserId());

        codeInput.setText(code);
        AppLauncher.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the login waits for the SDK's start-up check, 100 ms on
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals("U_gina", backend.getCurrentUserId());
        assertTrue(twoFa.isFinishing());
    }
}

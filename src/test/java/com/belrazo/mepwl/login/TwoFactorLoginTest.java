/*
 * Calls AuthInteractor from InteractorFactory directly, with the same requests the 2FA screens
 * send, through the whole two-factor sequence. The first password login fails with
 * VERIFICATION_NEEDED, and its message is JSON holding the user id that every later call needs, so
 * the steps must run in this order. A code is then sent by email and read back from the backend. A
 * code other than the sent one is refused with BAD_REQUEST, while the sent code returns the
 * member. A login carrying the code and trust flag succeeds, and after it a plain login completes
 * without any code.
 */
package com.belrazo.mepwl.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.GroupMember;
import com.belrazo.binder.model.interactor.AuthInteractor;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.backend.Backend;
import com.belrazo.sdk.common.impl.InteractorFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The two-factor login as the 2FA screens send it (LoginViewModel's requests): the password login
 * asks for a code, the code goes to the user's e-mail, a wrong code is refused, the right one
 * logs in and trusts the device.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoFactorLoginTest {
    @Test
    public void thePasswordLoginWantsTheCodeSentAndAWrongCodeIsRefused() throws Exception {
        SdkClient.reset();
        AuthInteractor auth = InteractorFactory.getInstance().makeLoginInteractor();
        // An anonymous class can only capture effectively final locals, so a two-slot array
        // carries the error code (as text) and the message out of the callback.
        final String[] asked = new String[2];
        // "app" and "phone-1" are repeated unchanged in every later login, so all of them come
        // from the same device.
        auth.loginWithLocal("gina@safe.test", null, "Gina#2024", "app", "phone-1", false, null, null, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
            }

            @Override
            public void onError(int code, String message) {
                asked[0] = String.valueOf(code);
                asked[1] = message;
            }
        });
        assertEquals(String.valueOf(Backend.VERIFICATION_NEEDED), asked[0]);
        // The error message is JSON; only its user_id field is used.
        String userId = new JSONObject(asked[1]).getString("user_id");

        Result<Void> sent = new Result<>();
        auth.resendLocalEmailCode("safe.belrazo.test", userId, "gina@safe.test", null, 3, sent);
        sent.ok();
        String code = SdkClient.getInstance().getBackend().lastCodeSentTo("gina@safe.test");
        assertNotNull(code);

        Result<GroupMember> wrong = new Result<>();
        // The wrong code is picked to differ from the real one: if the sent code is "000000" it
        // uses "111111", otherwise "000000".
        auth.verifyLocalEmailCode("safe.belrazo.test", userId, "gina@safe.test", code.equals("000000") ? "111111" : "000000", wrong);
        wrong.failedWith(Backend.BAD_REQUEST);
        Result<GroupMember> right = new Result<>();
        auth.verifyLocalEmailCode("safe.belrazo.test", userId, "gina@safe.test", code, right);
        // The verified member's id must equal the id from the first login's error.
        assertEquals(userId, right.ok().getId());

        Result<Void> login = new Result<>();
        // The trust flag is true here, together with the verified code and its kind, "email".
        auth.loginWithLocal("gina@safe.test", null, "Gina#2024", "app", "phone-1", true, code, "email", login);
        login.ok();
        assertEquals(userId, SdkClient.getInstance().getBackend().getCurrentUserId());
        Result<Void> trusted = new Result<>();
        // The same device and password, with trust false and no code, now completes directly.
        auth.loginWithLocal("gina@safe.test", null, "Gina#2024", "app", "phone-1", false, null, null, trusted);
        assertTrue(trusted.completed);
    }
}

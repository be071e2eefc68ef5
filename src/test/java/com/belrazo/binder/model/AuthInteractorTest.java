/*
 * Covers sign-in paths through the login interactor from InteractorFactory, each test starting
 * from the backend that SdkClient.reset returns. It checks the domain SSO lookup, password login
 * and its failures, and resetting a password with an emailed code. It also registers a client with
 * an SMS code and signs in with the returned token. Finally it checks that logins into an unpaid
 * organisation are turned away until the backend marks it active.
 */
package com.belrazo.binder.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.belrazo.binder.model.entity.GroupMember;
import com.belrazo.binder.model.entity.SsoOption;
import com.belrazo.binder.model.interactor.AuthInteractor;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.backend.Backend;
import com.belrazo.sdk.common.impl.InteractorFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AuthInteractorTest {
    private static final String ACME = "acme.belrazo.test";
    private Backend backend;
    private AuthInteractor auth;

    @Before
    public void setUp() {
        backend = SdkClient.reset().getBackend();
        auth = InteractorFactory.getInstance().makeLoginInteractor();
    }

    private Result<Void> login(String email, String password) {
        Result<Void> r = new Result<>();
        auth.loginWithLocal(email, null, password, null, null, false, null, null, r);
        return r;
    }

    @Test
    public void domainCheckAndPasswordLogin() {
        Result<SsoOption> sso = new Result<>();
        auth.retrieveSsoOptions(ACME, sso);
        assertEquals("idp-acme", sso.ok().getNormalServiceId());
        assertEquals("Acme Clients", sso.value.getLocalServiceName());
        Result<SsoOption> unknown = new Result<>();
        auth.retrieveSsoOptions("nowhere.belrazo.test", unknown);
        unknown.failedWith(Backend.UNKNOWN_DOMAIN);

        login("alice@acme.test", "wrong").failedWith(Backend.WRONG_PASSWORD);
        // A failed login leaves no current user.
        assertNull(SessionManager.getInstance().getCurrentUser());
        login("alice@acme.test", "Alice#2024").ok();
        assertEquals("U_alice", SessionManager.getInstance().getCurrentUser().getUserId());
        // A successful login makes the user current and sets the session's org id.
        assertEquals("O_acme", SessionManager.getInstance().getOrgId());
    }

    @Test
    public void emailCodeResetsThePassword() {
        Result<Void> sent = new Result<>();
        auth.resendLocalEmailCode(ACME, null, "bob@acme.test", null, 2, sent);
        sent.ok();
        // The backend records the last code it sent to each recipient, which lets the test read
        // the code without receiving mail.
        String code = backend.lastCodeSentTo("bob@acme.test");
        Result<GroupMember> wrong = new Result<>();
        // Picks a six-digit code that always differs from the sent one, so the wrong case cannot
        // pass by chance; verifying with it fails with BAD_REQUEST.
        auth.verifyLocalEmailCode(ACME, null, "bob@acme.test", "000000".equals(code) ? "111111" : "000000", wrong);
        wrong.failedWith(Backend.BAD_REQUEST);
        Result<GroupMember> verified = new Result<>();
        auth.verifyLocalEmailCode(ACME, null, "bob@acme.test", code, verified);
        assertEquals("Bob Baker", verified.ok().getName());

        // After the reset, the old password is refused and the new one works.
        auth.resetPasswordWithCode(ACME, "bob@acme.test", false, code, "Bob#2025", new Result<>());
        login("bob@acme.test", "Bob#2024").failedWith(Backend.WRONG_PASSWORD);
        login("bob@acme.test", "Bob#2025").ok();
    }

    @Test
    public void smsCodeRegistersAClientWhoSignsInWithTheToken() {
        Result<Void> unknownUser = new Result<>();
        // The numeric argument changes the outcome: with 3 the number is unknown and the request
        // fails with NOT_FOUND, while with 1 a code is sent that registration then accepts.
        auth.resendLocalVerificationCodeSms(ACME, null, "+15550199", null, 3, unknownUser);
        unknownUser.failedWith(Backend.NOT_FOUND);
        auth.resendLocalVerificationCodeSms(ACME, null, "+15550199", null, 1, new Result<>());
        String code = backend.lastCodeSentTo("+15550199");
        Result<String> token = new Result<>();
        auth.registerClientUserWithCode(ACME, "+15550199", true, "Zed#2024", "Zed", "Client", null, code, token);
        assertNotNull(token.ok());

        Result<Void> byToken = new Result<>();
        // The token from registration is enough to sign in, and the new client becomes the current
        // user under the first and last names it registered with.
        auth.loginWithAccessToken(token.value, byToken);
        byToken.ok();
        assertEquals("Zed Client", SessionManager.getInstance().getCurrentUser().getName());
        Result<List<String>> orgs = new Result<>();
        auth.lookUpOrgsByEmailOrPhone(null, null, "+15550199", null, null, orgs);
        assertEquals(Arrays.asList("O_acme"), orgs.ok());
    }

    @Test
    public void unpaidPortalTurnsLoginsAwayUntilPaid() {
        // While O_bill is unpaid, an admin and a member are turned away with different codes. Once
        // the backend marks it active, the admin's login succeeds.
        login("dan@bill.test", "Dan#2024").failedWith(Backend.UNPAID_ORG_ADMIN);
        login("erin@bill.test", "Erin#2024").failedWith(Backend.UNPAID_ORG_MEMBER);
        backend.setSubscriptionStatus("O_bill", Backend.SUBSCRIPTION_ACTIVE);
        login("dan@bill.test", "Dan#2024").ok();
    }
}

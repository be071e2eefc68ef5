/*
 * Robolectric tests that open browser and scheme links through AppLauncher, then check which
 * activity ends up on top and what it carries: its intent extras, the current user, or the
 * rendered screen text. Each test starts from a reset SdkClient and a freshly initialized
 * SdkSession. The login helper signs a user in through AuthInteractorImpl without any screen.
 * tapOnPrompt builds a two-account state on two portals, brings up the main screen, opens the
 * link, checks the prompt's wording, taps one dialog button and follows to the activity that
 * results. switchFromPrompt is tapOnPrompt with the button fixed to Switch.
 */
package com.belrazo.mepwl.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flow.transaction.detail.TransactionDetailActivity;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.SdkSession;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepsdk.profile.password.SetNewPasswordActivity;
import com.belrazo.mepwl.AppLauncher;
import com.belrazo.mepwl.login.AddAccountActivity;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Links opened from a browser: MoxoSchemeActivity hands each kind to its handler. */
@RunWith(RobolectricTestRunner.class)
public class MoxoSchemeLinksTest {
    /**
     * Base of most links below; its host, "acme.belrazo.test", is what the tests expect back in
     * the "domain" extra.
     */
    private static final String PORTAL = "https://acme.belrazo.test";

    @Before
    public void setUp() {
        // Resetting first means no account is stored at the start, which the no-stored-account
        // test depends on.
        SdkClient.reset();
        SdkSession.initialize(AppLauncher.app());
        ContainerIds.register(23, AddAccountActivity.class);
        Foreground.getInstance();
    }

    private static void login(String email, String password) {
        // The Result is never checked, so a failed sign-in shows up only through a test's later
        // assertions.
        new AuthInteractorImpl().loginWithLocal(email, null, password, null, null, false, null, null, new Result<>());
    }

    private static Activity open(String link) {
        // Starts the link as an intent and returns whatever activity ends up on top.
        return AppLauncher.start(AppLauncher.linkIntent(link));
    }

    @Test
    public void accountLinkWithNoStoredAccountOpensThePortalsLoginCarryingTheLink() {
        // The whole link, query included, must come back unchanged as the app_link bundle's "uri".
        String link = PORTAL + "/groupjoin?action=timeline";
        Activity top = open(link);
        assertTrue(top instanceof AddAccountActivity);
        // The domain extra is the link's host alone, without scheme or path.
        assertEquals("acme.belrazo.test", top.getIntent().getStringExtra("domain"));
        assertEquals(link, top.getIntent().getBundleExtra("app_link").getString("uri"));
    }

    /**
     * Points at binder B_loan and transaction TX_loan on Nova's portal, so it belongs to Omar's
     * account and not to Olga's.
     */
    private static final String LOAN_LINK = "https://nova.belrazo.test/applink/binder?action=view&id=B_loan&transaction_id=TX_loan";

    /** Omar and Olga signed in, Olga current: Nova's link asks to switch to Omar, and Switch is tapped. */
    private static Activity switchFromPrompt(String link) {
        // BUTTON_NEUTRAL is the Switch button, and false keeps Omar signed in so the prompt offers
        // a switch.
        return tapOnPrompt(link, DialogInterface.BUTTON_NEUTRAL, false);
    }

    /** Omar stored (signed in, or signed out again) and Olga signed in, current: Nova's link prompts, and the button is tapped. */
    private static Activity tapOnPrompt(String link, int button, boolean omarSignedOut) {
        // The base domain is set before each login so each account is stored under its own portal.
        // Omar goes first so that Olga, logged in last, is the current user.
        SdkSession.setBaseDomain("nova.belrazo.test", SdkSession.getClientId());
        login("omar@nova.test", "Omar#2024");
        if (omarSignedOut) {
            com.belrazo.binder.model.interactor.AccountListInteractor accounts = new com.belrazo.binder.model.interactor.AccountListInteractor();
            // Omar is found by his address and logged out after signing in. This turns the prompt
            // from a switch offer into a log-in request, as the wording checked below shows.
            accounts.logoutAccount(accounts.findAccountByEmail("omar@nova.test"), true, new Result<>());
        }
        SdkSession.setBaseDomain("open.belrazo.test", SdkSession.getClientId());
        login("olga@open.test", "Olga#2024");
        // The main screen is started before the link, so the link arrives while a signed-in
        // session is on screen.
        AppLauncher.followThisTestsApp();
        AppLauncher.start(AppLauncher.launcherIntent());
        Activity prompt = AppLauncher.start(AppLauncher.linkIntent(link));
        // The expected wording depends on whether Omar is still signed in.
        String asks = omarSignedOut ? "Log in to omar@nova.test to open this link." : "This link is for omar@nova.test";
        // The screen dump is passed as the failure message, so a wrong prompt prints what was
        // actually shown.
        assertTrue(AppLauncher.screen(prompt), AppLauncher.screen(prompt).contains(asks));
        ((AlertDialog) AppLauncher.dialog()).getButton(button).performClick();
        return AppLauncher.follow(prompt);
    }

    /** As above with Omar signed out: Log In opens Nova's login page, carrying the link, once. */
    @Test
    public void logInOnATransactionLinksPromptOpensThePortalsLoginPage() {
        // With Omar signed out, the positive button is Log In.
        Activity top = tapOnPrompt(LOAN_LINK, DialogInterface.BUTTON_POSITIVE, true);
        // A null dialog shows the prompt was closed and not shown again.
        assertTrue(AppLauncher.screen(top), top instanceof AddAccountActivity && AppLauncher.dialog() == null);
        assertEquals("nova.belrazo.test", top.getIntent().getStringExtra("domain"));
    }

    @Test
    public void cancelOnATransactionLinksPromptLeavesTheUserWhereSheWas() {
        // BUTTON_NEGATIVE is Cancel; Omar stays signed in here, so any account change would have
        // to come from the tap.
        Activity top = tapOnPrompt(LOAN_LINK, DialogInterface.BUTTON_NEGATIVE, false);
        assertEquals(null, AppLauncher.dialog());
        assertEquals("U_olga", SdkClient.getInstance().getBackend().getCurrentUserId());
        // The prompt's activity finishes without ever showing the loan's title.
        assertTrue(AppLauncher.screen(top), top.isFinishing() && !AppLauncher.screen(top).contains("Loan application"));
    }

    @Test
    public void switchAccountFromAnAccountLinksPromptLandsOnThatAccountsMainWindow() {
        Activity top = switchFromPrompt("https://nova.belrazo.test/groupjoin?action=timeline");
        // Switching makes Omar current in place of U_olga.
        assertEquals("U_omar", SdkClient.getInstance().getBackend().getCurrentUserId());
        // An account link without a target lands on the main window.
        assertTrue(AppLauncher.screen(top), top instanceof MainActivity);
    }

    @Test
    public void switchAccountFromATransactionLinksPromptOpensTheTransaction() {
        Activity top = switchFromPrompt(LOAN_LINK);
        // The dump shows each activity's name in brackets, followed by its content indented by two
        // spaces.
        assertTrue(AppLauncher.screen(top), AppLauncher.screen(top).contains("[TransactionDetailActivity]\n  Loan application"));
    }

    @Test
    public void changePasswordLinkOpensSetNewPasswordForTheMailedToken() {
        // The token from the link's query must reach SetNewPasswordActivity unchanged.
        Activity top = open(PORTAL + "/applink/user?action=changepass&token=bob-mail");
        assertTrue(top instanceof SetNewPasswordActivity);
        assertEquals("bob-mail", top.getIntent().getStringExtra("token"));
        android.widget.EditText field = top.findViewById(com.belrazo.mepsdk.R.id.et_password);
        // Title and hint are joined so a single assertion checks both.
        assertEquals("Change password / New password", top.getTitle() + " / " + field.getHint()); // what to type is told
        field.setText("a"); // breaks Acme's rule
        top.findViewById(com.belrazo.mepsdk.R.id.set_new_password_save).performClick();
        AppLauncher.idle();
        // A rejected password keeps the page open and shows the portal's rule.
        assertTrue(AppLauncher.screen(top), !top.isFinishing() && AppLauncher.screen(top).contains("At least 8 characters, with a digit and a symbol"));
    }

    @Test
    public void registerLinkOfAnExistingMemberOpensOnboardingWithTheirEmail() {
        // The token resolves to the member's address, which is passed on as EXTRA_EMAIL.
        Activity top = open(PORTAL + "/orgjoin?action=register&token=bob-mail");
        assertTrue(top instanceof OnBoardingActivity);
        assertEquals("acme.belrazo.test", top.getIntent().getStringExtra(OnBoardingActivity.EXTRA_DOMAIN));
        assertEquals("bob@acme.test", top.getIntent().getStringExtra(OnBoardingActivity.EXTRA_EMAIL));
    }

    @Test
    public void loginSessionLinkWhileLoggedInHandsTheLinkToThePortalsLogin() {
        login("alice@acme.test", "Alice#2024");
        // A moxo-scheme link goes to AddAccountActivity whole, as the intent's data rather than as
        // an extra.
        String link = "moxo://acme.belrazo.test?action=login&url=x";
        Activity top = open(link);
        assertTrue(top instanceof AddAccountActivity);
        assertEquals(link, top.getIntent().getDataString());
    }

    @Test
    public void transactionLinkOpensTheTransactionOfTheUsersBinder() {
        login("alice@acme.test", "Alice#2024");
        // Binder B_archive holds transaction TX_w9, whose title is "W-9 form".
        Activity top = open(PORTAL + "/applink/binder?action=view&id=B_archive&transaction_id=TX_w9");
        assertTrue(top instanceof TransactionDetailActivity);
        assertTrue(AppLauncher.screen(top).contains("W-9 form"));
    }

    @Test
    public void registerLinkWithAnUnknownTokenShowsTheInvalidLinkPage() {
        // An unknown token opens the generic stack activity, which hosts InvalidLinkFragment named
        // through EXTRA_FRAGMENT_CLASS.
        Activity top = open(PORTAL + "/orgjoin?action=register&token=nobody");
        assertTrue(top instanceof MXStackActivity);
        assertEquals(InvalidLinkFragment.class.getName(), top.getIntent().getStringExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS));
        assertTrue(AppLauncher.screen(top).contains("Invalid Link"));
    }
}

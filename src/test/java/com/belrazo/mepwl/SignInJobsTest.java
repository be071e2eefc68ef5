/*
 * Drives the app under Robolectric, starting from the launcher or from opened links, and checks
 * sign-in, account switching, session timeouts, password reset, portal help, invitation,
 * business-card and SSO flows. Each test types into forms and clicks their buttons. It then
 * asserts on the backend's current user id, on the class of the activity that follows, and on the
 * screen text that AppLauncher.screen gives. The helpers portal, signIn and enter each click and
 * then idle or follow, so the next step sees the result of the last one. Timeouts are reached by
 * moving the main looper's clock with idleFor; two tests widen the instrumented packages so the
 * account code reads that same clock.
 */
package com.belrazo.mepwl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.PrefsUtils;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.backend.Backend;
import com.belrazo.mepsdk.SdkSession;
import com.belrazo.mepsdk.account.AccountManager;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepsdk.widget.country.EditPhoneNumberView;
import com.belrazo.mepwl.invitation.BusinessCardActivity;
import com.belrazo.mepwl.login.RetrievePortalUrlFragment;
import com.belrazo.mepwl.login2.SignUpFragment;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

/** Sign-in and accounts, from the launcher and from links, on the seeded portals. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    /**
     * Runs before each test. It resets the SDK client, then initializes the session on the test
     * application and fetches its client, so SdkClient.getInstance().getBackend() in the tests
     * below works on the client set up here.
     */
    @Before
    public void setUp() {
        SdkClient.reset();
        SdkSession.initialize(AppLauncher.app());
        SdkSession.getClient();
        AppLauncher.followThisTestsApp();
        // a device without biometrics: a login goes on without offering to keep the sign-in
        ((ShadowBiometricManager) Shadow.extract(AppLauncher.app().getSystemService(BiometricManager.class))).setCanAuthenticate(false);
    }

    /** From the launcher: the portal URL typed and continued, then the login form. */
    private static Activity portal(String domain) {
        // Returns the very activity it started, not a followed one: callers then look up the email
        // and password fields on it. So the login form is expected to appear in the same screen
        // once the portal URL is continued.
        Activity login = AppLauncher.start(AppLauncher.launcherIntent());
        ((TextView) login.findViewById(R.id.login_site_name)).setText(domain);
        login.findViewById(R.id.login_continue).performClick();
        // Lets the work posted by the continue click finish before the caller types into the form.
        AppLauncher.idle();
        return login;
    }

    /**
     * Returns whatever activity AppLauncher.follow gives after the login click. Callers treat that
     * as the next screen: the main tabs, the billing notice, a business card, or the login form
     * itself when the sign-in is refused.
     */
    private static Activity signIn(Activity login, String email, String password) {
        ((TextView) login.findViewById(R.id.login_email)).setText(email);
        ((TextView) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return AppLauncher.follow(login);
    }

    @Test
    public void anUnpaidPortalsSignInShowsTheBillingDialogWhichStays() {
        // Opens the bill portal from the launcher and signs in Dan there.
        Activity screen = signIn(portal("bill.belrazo.test"), "dan@bill.test", "Dan#2024");
        String shown = AppLauncher.screen(screen);
        assertTrue(shown, shown.contains("Portal cannot be accessed") && shown.contains("Log Out"));
        // Back on the billing dialog; the next assertion expects the dialog still to be shown, so
        // back must not dismiss it.
        AppLauncher.dialog().onBackPressed();
        assertTrue(AppLauncher.screen(screen), AppLauncher.dialog() != null);
    }

    @Test
    public void aSignedOutSessionHandsOverToTheOtherSignedInAccount() {
        // Signs in two accounts through AuthInteractorImpl, with no UI. Olga signs in on whatever
        // base domain the session holds; Alice signs in after the switch to Acme. Acme is
        // therefore the account that is current when the launcher starts.
        new AuthInteractorImpl().loginWithLocal("olga@open.test", null, "Olga#2024", null, null, false, null, null, new Result<>());
        SdkSession.setBaseDomain("acme.belrazo.test", SdkSession.getClientId());
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        Activity main = AppLauncher.start(AppLauncher.launcherIntent());
        // Acme's session runs out (after 1800 s; checked every 30 s) and is signed out
        AccountManager.setLastActiveTime("acme.belrazo.test", System.currentTimeMillis() - 3600_000L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Activity screen = AppLauncher.follow(main);
        // Olga's account is expected to take over as the current one.
        assertEquals("U_olga", SdkClient.getInstance().getBackend().getCurrentUserId());
        assertTrue(AppLauncher.screen(screen), screen instanceof MainActivity);
    }

    @Test
    public void aUserActiveAsTheSessionRunsOutStaysSignedIn() {
        Activity main = AppLauncher.startLoggedIn("acme.belrazo.test", "alice@acme.test", "Alice#2024");
        // last active just past the timeout (1800 s), the next check (every 30 s) to come: she touches the screen
        AccountManager.setLastActiveTime("acme.belrazo.test", System.currentTimeMillis() - 1801_000L);
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Activity screen = AppLauncher.follow(main);
        assertEquals("U_alice", SdkClient.getInstance().getBackend().getCurrentUserId());
        // Staying signed in means the same activity is still on top and no session dialog has
        // opened.
        assertTrue(AppLauncher.screen(screen), screen == main && AppLauncher.dialog() == null);
    }

    @Test
    @Config(instrumentedPackages = "com.belrazo.mepsdk.account") // its clock is the test's, which idling moves on
    public void aUserWhoSignsInAndStaysIdleIsTimedOutAfterThePortalsInterval() {
        Activity main = signIn(portal("acme.belrazo.test"), "bob@acme.test", "Bob#2024");
        // 1830 s is the 1800 s timeout plus one 30 s check interval, so at least one check runs
        // after the timeout has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1830));
        Activity screen = AppLauncher.follow(main);
        assertTrue(AppLauncher.screen(screen), AppLauncher.screen(screen).contains("Acme Session expired"));
    }

    @Test
    @Config(instrumentedPackages = "com.belrazo.mepsdk") // its clocks are the test's, which idling moves on
    public void anAccountMadeCurrentFromALinkCountsItsUsersTouchesFromTheSwitch() {
        // Trace of the times: Alice signs in at 0 s. The switch comes at 1200 s and her touch at
        // 2700 s; the last check is at 3300 s. Counted from her sign-in, 2700 s would be past 1800
        // s. Counted from the switch, it is only 1500 s, and at the end only 600 s have passed
        // since the touch, so she must still be the current user.
        signIn(portal("acme.belrazo.test"), "alice@acme.test", "Alice#2024");
        SdkSession.setBaseDomain("open.belrazo.test", SdkSession.getClientId());
        new AuthInteractorImpl().loginWithLocal("olga@open.test", null, "Olga#2024", null, null, false, null, null, new Result<>());
        // 20 min on, Acme's link > Switch; she works on, and 25 min after the switch touches the screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1200));
        // Opening Acme's link while Olga's account is current brings up a prompt; its neutral
        // button is the switch back to Acme.
        Activity prompt = AppLauncher.start(AppLauncher.linkIntent("https://acme.belrazo.test/groupjoin?action=timeline"));
        ((AlertDialog) AppLauncher.dialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The activity that follows the switch receives the touch below.
        Activity main = AppLauncher.follow(prompt);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1500));
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        AppLauncher.follow(main);
        assertEquals("U_alice", SdkClient.getInstance().getBackend().getCurrentUserId());
    }

    @Test
    public void aLogOutThenSignInShowsNoPortalUnavailableNoticeWhileAnUnpaidPortalStillShowsItsNotice() {
        // Quinn signs in once on Nova before the login link is opened.
        signIn(portal("nova.belrazo.test"), "quinn@nova.test", "Quinn#2024");
        // Nova's login page again (a login link): Quinn is already logged in, and logs out there
        Activity login = signIn(AppLauncher.start(AppLauncher.linkIntent("moxo://nova.belrazo.test?action=login")), "quinn@nova.test", "Quinn#2024");
        ((AlertDialog) AppLauncher.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The same credentials are typed a second time, and this time they are expected to reach
        // the main tabs with no notice.
        Activity main = signIn(AppLauncher.follow(login), "quinn@nova.test", "Quinn#2024");
        assertEquals("U_quinn", SdkClient.getInstance().getBackend().getCurrentUserId());
        assertTrue(AppLauncher.screen(main), main instanceof MainActivity && AppLauncher.dialog() == null);
        // Billing Co's Dan signs in while it is paid; it goes unpaid: back in the app, it is not accessible
        SdkClient.getInstance().getBackend().setSubscriptionStatus("O_bill", Backend.SUBSCRIPTION_ACTIVE);
        SdkSession.setBaseDomain("bill.belrazo.test", SdkSession.getClientId());
        new AuthInteractorImpl().loginWithLocal("dan@bill.test", null, "Dan#2024", null, null, false, null, null, new Result<>());
        SdkClient.getInstance().getBackend().setSubscriptionStatus("O_bill", Backend.SUBSCRIPTION_UNPAID);
        // An empty action: the app is only left and come back to.
        AppLauncher.leaveAndComeBack(main, () -> { });
        assertTrue(AppLauncher.screen(main), AppLauncher.screen(main).contains("Portal cannot be accessed"));
    }

    @Test
    public void addingAnAccountOnAnUnpaidPortalShowsItsNoticeAndAddsNoAccountAndLeavesTheUsersOwnPortal() {
        AppLauncher.startLoggedIn("nova.belrazo.test", "omar@nova.test", "Omar#2024");
        // Erin's sign-in on the bill portal goes through its login link while Omar is signed in on
        // Nova.
        Activity login = signIn(AppLauncher.start(AppLauncher.linkIntent("moxo://bill.belrazo.test?action=login")), "erin@bill.test", "Erin#2024");
        assertTrue(AppLauncher.screen(login), AppLauncher.screen(login).contains("Portal cannot be accessed"));
        assertEquals("U_omar", SdkClient.getInstance().getBackend().getCurrentUserId());
        // A null here means no account for bill was stored.
        assertEquals(null, AccountManager.getInstance().getAccountByDomain("bill.belrazo.test"));
        // Home, then the app icon: his own portal's tabs
        Activity[] main = new Activity[1];
        // The activity started by the lambda is stored in a one-element array, because a lambda
        // can only capture effectively final locals.
        AppLauncher.leaveAndComeBack(login, () -> main[0] = AppLauncher.start(AppLauncher.launcherIntent()));
        assertTrue(AppLauncher.screen(main[0]), AppLauncher.screen(main[0]).contains("Contacts"));
    }

    @Test
    public void aPhoneNumberSignsInOnAPortalWithPhoneSignIn() {
        // The open portal's login form offers the switch to a phone number.
        Activity login = portal("open.belrazo.test");
        assertTrue(AppLauncher.screen(login), AppLauncher.screen(login).contains("Use phone number instead"));
        login.findViewById(R.id.switch_email_or_phone).performClick();
        // typed after the country code (+1) that the field starts with
        ((TextView) ((EditPhoneNumberView) login.findViewById(R.id.phone_number_view_login)).getChildAt(1)).setText("2015550300");
        ((TextView) login.findViewById(R.id.login_password)).setText("Olga#2024");
        // The button is enabled once both a number and a password are in, so the click below
        // reaches the backend.
        assertTrue(login.findViewById(R.id.login_button).isEnabled());
        login.findViewById(R.id.login_button).performClick();
        AppLauncher.idle();
        // Olga's password with this number is refused, and the form stays open with the
        // phone-specific error.
        assertEquals(login.getString(R.string.Incorrect_phone_number_or_password),
                ((TextView) login.findViewById(R.id.text_error_msg)).getText().toString());
        ((TextView) login.findViewById(R.id.login_password)).setText("Owen#2024");
        assertTrue(login.findViewById(R.id.login_button).isEnabled());
        // With Owen's password the same number signs in as U_owen.
        login.findViewById(R.id.login_button).performClick();
        Activity main = AppLauncher.follow(login);
        assertEquals("U_owen", SdkClient.getInstance().getBackend().getCurrentUserId());
        assertTrue(AppLauncher.screen(main), main instanceof MainActivity);
        // a stored number fills the field whole: an Italian landline keeps its leading zero
        EditPhoneNumberView stored = new EditPhoneNumberView(main);
        // The number is set whole in E.164 form and is expected back unchanged, leading zero
        // included.
        stored.setE164PhoneNumber("+390612345678");
        assertEquals("+390612345678", stored.getE164Number());
    }

    @Test
    public void aNonMemberOfAPrivateMeetIsToldToAskForAnInvitation() {
        // Carol, whose address is on a client domain, signs in on Acme before opening the private
        // meet's link.
        AppLauncher.startLoggedIn("acme.belrazo.test", "carol@client.test", "Carol#2024");
        Activity screen = AppLauncher.start(AppLauncher.linkIntent("https://acme.belrazo.test/meet?action=join&sessioncode=300100200"));
        assertTrue(AppLauncher.screen(screen), AppLauncher.screen(screen).contains("Unable to Join"));
        ((android.support.v7.app.AlertDialog) AppLauncher.dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.idle();
        assertTrue(screen.isFinishing()); // Dismiss closes the link's screen
    }

    /** Forgot password on the portal's login page: a reset code for an address with no account, entered. */
    private static Activity resetWithNoAccount(String domain) {
        // Shared by the two tests below. Returns the forgot-password activity with the result of
        // the code step in its fragment container.
        Activity login = portal(domain);
        login.findViewById(R.id.text_forget_password).performClick();
        Activity forgot = AppLauncher.follow(login);
        enter(forgot, R.id.et_send_reset_link_account, "nina@new.test", R.id.btn_send_reset_link_continue);
        // The code is read from the backend, as the last one sent to this address, so the code
        // page gets exactly what was issued.
        enter(forgot, R.id.et_password_code, SdkClient.getInstance().getBackend().lastCodeSentTo("nina@new.test"), R.id.btn_password_code_submit);
        return forgot;
    }

    /** Forgot password: a new password that breaks Acme's rule is refused with the rule, and the old one still signs in. */
    @Test
    public void aWeakPasswordIsRefusedOnReset() {
        Activity login = portal("acme.belrazo.test");
        login.findViewById(R.id.text_forget_password).performClick();
        Activity forgot = AppLauncher.follow(login);
        enter(forgot, R.id.et_send_reset_link_account, "bob@acme.test", R.id.btn_send_reset_link_continue);
        enter(forgot, R.id.et_password_code, SdkClient.getInstance().getBackend().lastCodeSentTo("bob@acme.test"), R.id.btn_password_code_submit);
        // Looked up inside the top fragment's view: the new-password page sits over the code page
        // and uses the same field and button IDs, so an activity-wide search could reach the page
        // beneath.
        View page = ((FragmentActivity) forgot).getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        ((TextView) page.findViewById(R.id.et_password_code)).setText("a"); // the new password's page, over the code's
        page.findViewById(R.id.btn_password_code_submit).performClick();
        // A refused password keeps the screen open and shows the rule.
        assertTrue(AppLauncher.screen(forgot), !forgot.isFinishing() && AppLauncher.screen(forgot).contains("At least 8 characters, with a digit and a symbol"));
        // The old password still signs in, so the refused reset changed nothing.
        AppLauncher.signsIn("bob@acme.test", "Bob#2024");
    }

    /** Find your portal: the code page keeps the screen's one bar, whose back returns to the address page. */
    @Test
    public void findYourPortalsCodePageGoesBackToTheAddressPage() {
        Activity login = AppLauncher.start(AppLauncher.launcherIntent());
        login.findViewById(R.id.tv_portal_url_help).performClick();
        FragmentActivity help = (FragmentActivity) AppLauncher.follow(login);
        // Sending an address moves the help screen on to the code page.
        enter(help, R.id.et_retrieve_portal_url_email, "bob@acme.test", R.id.btn_retrieve_portal_url_continue);
        // The toolbar is taken from the current fragment's view, the code page's.
        ViewGroup bar = help.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.toolbar);
        // Clicks every ImageButton among the toolbar's children; the bar's back (navigation)
        // button is one of them.
        for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        AppLauncher.idle();
        // Back is expected to put the address page, a RetrievePortalUrlFragment, on top again.
        assertTrue(help.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof RetrievePortalUrlFragment);
    }

    @Test
    public void anAddressWithNoAccountIsLedToSignUpWhereClientsMayElseToContactThePortal() {
        // On the open portal, an address with no account gets a button that leads on to sign-up.
        Activity forgot = resetWithNoAccount("open.belrazo.test");
        forgot.findViewById(R.id.btn_guide_to_sign_up_continue).performClick();
        AppLauncher.idle();
        assertTrue(((FragmentActivity) forgot).getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SignUpFragment);

        // On Acme the same address gets a message instead.
        forgot = resetWithNoAccount("acme.belrazo.test");
        assertTrue(AppLauncher.screen(forgot), AppLauncher.screen(forgot).contains("You don't have an account on Acme yet"));
    }

    @Test
    public void forgotPasswordFromTheAddAccountPageLeadsToItsPortalsSignUp() {
        AppLauncher.startLoggedIn("nova.belrazo.test", "omar@nova.test", "Omar#2024");
        // With Omar signed in on Nova, the open portal's login link serves as the add-account
        // page.
        Activity add = AppLauncher.start(AppLauncher.linkIntent("moxo://open.belrazo.test?action=login"));
        add.findViewById(R.id.text_forget_password).performClick();
        // the forgot-password page covers the add page, which is stopped meanwhile (as on a device)
        Activity[] forgot = new Activity[1];
        // Following the forgot-password page and filling it inside the lambda keeps the add page
        // stopped throughout, as the comment above describes.
        AppLauncher.leaveAndComeBack(add, () -> {
            forgot[0] = AppLauncher.follow(add);
            enter(forgot[0], R.id.et_send_reset_link_account, "nina@new.test", R.id.btn_send_reset_link_continue);
            enter(forgot[0], R.id.et_password_code, SdkClient.getInstance().getBackend().lastCodeSentTo("nina@new.test"), R.id.btn_password_code_submit);
        });
        // The open portal's sign-up page is expected at the end.
        assertTrue(AppLauncher.screen(forgot[0]), AppLauncher.screen(forgot[0]).contains("Create your account"));
    }

    @Test
    public void aGroupInvitationLinkOpensOnboardingOnItsPortalWithTheNames() {
        // The token names the invitation; the first and last names from the link are passed on to
        // onboarding.
        Activity screen = AppLauncher.start(AppLauncher.linkIntent("https://acme.belrazo.test/groupjoin?token=acme-invite&first_name=Nora&last_name=Night"));
        assertTrue(AppLauncher.screen(screen), screen instanceof OnBoardingActivity);
        // The portal's domain and the first name reach OnBoardingActivity as extras of its intent.
        assertEquals("acme.belrazo.test", screen.getIntent().getStringExtra(OnBoardingActivity.EXTRA_DOMAIN));
        assertEquals("Nora", screen.getIntent().getStringExtra(OnBoardingActivity.EXTRA_FIRST_NAME));
    }

    @Test
    public void businessCardConnectSignedInOnThePortalOpensTheChat() {
        AppLauncher.startLoggedIn("acme.belrazo.test", "bob@acme.test", "Bob#2024");
        // A card-type group-join link; Bob is already signed in on Acme.
        Activity card = AppLauncher.start(AppLauncher.linkIntent("https://acme.belrazo.test/groupjoin?token=alice-qr&type=card"));
        String shown = AppLauncher.screen(card);
        assertTrue(shown, card instanceof BusinessCardActivity && shown.contains("Join Alice Archer on Acme") && shown.contains("Connect"));
        card.findViewById(R.id.business_card_connect).performClick();
        // The connect click is idled first so its confirm dialog is shown before the positive
        // button is clicked.
        AppLauncher.idle();
        ((AlertDialog) AppLauncher.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming is expected to open a chat with Alice.
        Activity chat = AppLauncher.follow(card);
        assertTrue(AppLauncher.screen(chat), chat instanceof OpenChat.ChatActivity);
    }

    @Test
    public void aBusinessCardLinkOpenedSignedOutOpensTheCardAfterTheSignIn() {
        // Opened signed out, the card link leads to a login form first.
        Activity login = AppLauncher.start(AppLauncher.linkIntent("https://acme.belrazo.test/groupjoin?token=alice-qr&type=card"));
        // The activity that follows the sign-in is expected to be the card itself, with no second
        // opening of the link.
        Activity card = signIn(login, "bob@acme.test", "Bob#2024");
        String shown = AppLauncher.screen(card);
        assertTrue(shown, card instanceof BusinessCardActivity && shown.contains("Join Alice Archer on Acme"));
    }

    @Test
    public void thePrivacyPoliciesShowOnceAndAgreeGoesOn() {
        // Marking the policy as not agreed makes the launch below show the terms.
        PrefsUtils.put(AppLauncher.app(), "already_agreed_policy", false);
        Activity splash = AppLauncher.start(AppLauncher.launcherIntent());
        assertTrue(AppLauncher.screen(splash), AppLauncher.screen(splash).contains("Terms of Service"));
        // button1 on the dialog is the agree button; the next screen is onboarding.
        AppLauncher.dialog().findViewById(R.id.button1).performClick();
        assertTrue(AppLauncher.follow(splash) instanceof OnBoardingActivity);
        // A second launch is expected to skip the dialog, since the agreement was stored by the
        // first.
        Activity next = AppLauncher.start(AppLauncher.launcherIntent());
        assertTrue(AppLauncher.screen(next), next instanceof OnBoardingActivity && AppLauncher.dialog() == null);
    }

    @Test
    public void anEmployeeSignsInThroughThePortalsSso() {
        Activity login = portal("acme.belrazo.test");
        // Both login choices appear in the screen text, one per line.
        assertTrue(AppLauncher.screen(login), AppLauncher.screen(login).contains("Client Log In\n  Employee Log In"));
        login.findViewById(R.id.btn_employee_sso_login).performClick();
        Activity sso = AppLauncher.follow(login);
        WebView page = sso.findViewById(R.id.sso_login_webview);
        // The SSO page expects JavaScript enabled in the web view.
        assertTrue(page.getSettings().getJavaScriptEnabled());
        // the identity provider's page: Alice signs in, and it sends the browser back to the app
        String back = SdkClient.getInstance().getBackend().signInWithSso(shadowOf(page).getLastLoadedUrl(), "alice@acme.test", "Alice#2024");
        // Hands the return URL to the web view's client as if the page had navigated there; the
        // client is expected to catch the app's own link and finish the sign-in.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, back);
        Activity screen = AppLauncher.follow(sso);
        assertEquals("U_alice", SdkClient.getInstance().getBackend().getCurrentUserId());
        assertTrue(AppLauncher.screen(screen), screen instanceof MainActivity);
    }

    /** A return link of a sign-on the app did not start (another portal's valid token) signs nobody in. */
    @Test
    public void aForgedSsoReturnLinkDoesNotSignIn() {
        // A token is issued for Omar on Nova with a state value the app never created.
        String forged = SdkClient.getInstance().getBackend().signInWithSso("https://nova.belrazo.test/sp/startSSO?target="
                + Uri.encode("moxo://nova.belrazo.test?action=login&state=guess"), "omar@nova.test", "Omar#2024");
        // The app is started from the launcher before the forged link is opened.
        AppLauncher.start(AppLauncher.launcherIntent());
        Activity screen = AppLauncher.start(AppLauncher.linkIntent(forged));
        // A null user id means nobody is signed in.
        assertEquals(null, SdkClient.getInstance().getBackend().getCurrentUserId());
        assertTrue(AppLauncher.screen(screen), !(screen instanceof MainActivity));
    }

    /** A meet's link opened signed out: its Log In, then the employees' SSO, and Bob joins the meet. */
    @Test
    public void aMeetingLinksLogInThroughTheSsoJoinsTheMeet() {
        Activity form = AppLauncher.start(AppLauncher.linkIntent("https://acme.belrazo.test/meet?action=join&sessioncode=300100200"));
        // The meet's form offers a Log In, which leads to the portal's login screen.
        form.findViewById(R.id.btn_login).performClick();
        Activity login = AppLauncher.follow(form);
        login.findViewById(R.id.btn_employee_sso_login).performClick();
        Activity sso = AppLauncher.follow(login);
        WebView page = sso.findViewById(R.id.sso_login_webview);
        // The login page the web view last loaded is passed to the backend, so Bob's token goes
        // back to that same sign-on.
        String back = SdkClient.getInstance().getBackend().signInWithSso(shadowOf(page).getLastLoadedUrl(), "bob@acme.test", "Bob#2024");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, back);
        Activity screen = AppLauncher.follow(sso);
        String shown = AppLauncher.screen(screen);
        // The meet is expected in progress, with its session code and Bob's name shown.
        assertTrue(shown, LiveMeetManager.isMeetInProgress() && shown.contains("300100200") && shown.contains("Bob Baker"));
        // Leaves the joined meet before the test ends.
        LiveMeetManager.getInstance().leaveOrEndMeet(false, null);
    }

    /**
     * Types into one field, clicks one button and idles, so that the page the click leads to is in
     * place before the caller's next step.
     */
    private static void enter(Activity activity, int field, String text, int button) {
        ((TextView) activity.findViewById(field)).setText(text);
        activity.findViewById(button).performClick();
        AppLauncher.idle();
    }
}

/*
 * Serves as the entry screen for share intents, moxo-scheme URIs and https app links. handleIntent
 * sorts the intent by action and scheme and decides whether the activity finishes at once or
 * leaves finishing to later work. For https links, isSupportedLink and parseLink pick a
 * LinkHandler by path. processLink then refreshes push registration, checks the network, validity,
 * host and domain permission, and runs the handler through runAfterLogin once the core is
 * initialized. Handlers report back through the inner callback classes, which start the next
 * screen or show a dialog and finish this one, each doing nothing once isAlive is false. The
 * static open and show helpers start screens from the activity ActivityStack reports as current
 * rather than from this instance.
 */
package com.belrazo.mepwl.integration;

import com.belrazo.binder.common.feature.FeatureFlags;
import app.link.core.LinkHandler;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.belrazo.binder.core.share.ShareDispatcher;
import com.belrazo.binder.core.share.ShareSender;
import com.belrazo.binder.model.entity.AccountEntity;
import com.belrazo.binder.model.entity.GroupMember;
import com.belrazo.binder.model.entity.OrgEntity;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.flow.transaction.detail.TransactionDetailActivity;
import com.belrazo.binder.ui.util.ActivityStack;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.share.ShareChooser;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.MepClientHelper;
import com.belrazo.mepsdk.account.AccountHelper;
import com.belrazo.mepsdk.account.AccountManager;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.SdkSession;
import com.belrazo.mepsdk.profile.password.ChangePasswordActivity;
import com.belrazo.mepsdk.profile.password.SetNewPasswordActivity;
import com.belrazo.mepsdk.util.ExternalUtil;
import com.belrazo.mepsdk.util.GroupJoinHandler;
import com.belrazo.mepsdk.util.LoginWaiter;
import com.belrazo.mepsdk.util.MeetLauncher;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.invitation.BusinessCardActivity;
import com.belrazo.mepwl.login.AddAccountActivity;
import com.belrazo.mepwl.meet.HandleJoinMeetActivity;
import com.belrazo.mepwl.notification.MEPNotificationActivity;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.mepwl.config.ClientIdProvider;
import com.belrazo.mepwl.support.PushStateHelper;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class MoxoSchemeActivity extends AppCompatActivity {

    /**
     * With clearTop the task is cleared before this activity starts, which needs NEW_TASK. NEW_TASK
     * is also added for a context that is not an activity, which has no task to start an activity into.
     */
    public static Intent createIntent(Context context, Uri uri, boolean clearTop) {
        Intent intent = new Intent(context, MoxoSchemeActivity.class);
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setData(uri);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moxo_scheme);
        // Each launch through a link or share counts as activity.
        MepClientHelper.updateLastActiveTime(System.currentTimeMillis());
        // Posting defers handleIntent to a later main-loop message, so it runs after onCreate has
        // returned and the layout is set.
        new Handler().post(this::handleIntent);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleIntent reads getIntent(), so the new intent must be stored first; without this the
        // earlier intent would be handled again.
        setIntent(intent);
        handleIntent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Zero for both animations turns off the transition as this screen leaves.
        overridePendingTransition(0, 0);
    }

    private void openUri(Uri uri) {
        MeetLauncher.launch(this, uri);
    }

    static void openOnBoardingLink(Uri uri) {
        // Like the other static helpers, this does nothing when no activity is current.
        Activity context = ActivityStack.getInstance().getCurrentActivity();
        if (context == null) {
            return;
        }
        String domain = uri.getHost();

        // Only the link's host is used as the domain, while all of its parameters go under
        // app_link.
        Intent intent = OnBoardingActivity.createIntentWithParams(context, domain, null, null, false);
        Bundle bundle = FeatureFlags.parseAppLinkParams(uri);
        intent.putExtra("app_link", bundle);
        context.startActivity(intent);
    }

    /**
     * Receives GroupJoinHandler's results. isFromBusinessCard is fixed when parseLink builds the
     * callback and is passed on to every screen it opens.
     */
    private final class GroupJoinCallback extends BaseLinkCallback implements GroupJoinHandler.GroupJoinListener {
        private final boolean isFromBusinessCard;

        GroupJoinCallback(boolean isBusinessCard) {
            this.isFromBusinessCard = isBusinessCard;
        }

        @Override
        public void openOnBoardingForNewUser(String firstName, String lastName) {
            if (!isAlive()) {
                return;
            }
            // The onboarding domain is the host of the link that started this activity.
            startActivity(OnBoardingActivity.createNewUserIntent(MoxoSchemeActivity.this, getIntent().getData().getHost(), firstName, lastName, true));
            finish();
        }

        @Override
        public void openBusinessCard(String unreadCount, String unreadItem, GroupMember actionableItem) {
            if (!isAlive()) {
                return;
            }
            Intent intent;
            // The business card opens for a logged-in session, or in the M0 case when the account
            // is linked. Every other case goes to onboarding with the same data.
            if (SdkSession.isLoggedIn()) {
                intent = BusinessCardActivity.createIntent(MoxoSchemeActivity.this, unreadCount, unreadItem, actionableItem, isFromBusinessCard);
            } else if (FeatureFlags.isM0Case()) {
                if (FeatureFlags.isAccountLinked()) {
                    intent = BusinessCardActivity.createIntent(MoxoSchemeActivity.this, unreadCount, unreadItem, actionableItem, isFromBusinessCard);
                } else {
                    intent = OnBoardingActivity.createOnBoardingIntent(MoxoSchemeActivity.this, unreadCount, unreadItem, actionableItem, isFromBusinessCard);
                }
            } else {
                intent = OnBoardingActivity.createOnBoardingIntent(MoxoSchemeActivity.this, unreadCount, unreadItem, actionableItem, isFromBusinessCard);
            }
            startActivity(intent);
            finish();
        }

        @Override
        public void showJoinDialog() {
            if (!isAlive()) {
                return;
            }
            // finish is handed to the prompt as its completion action, so this activity closes
            // when the prompt is done.
            GroupJoinHandler.showJoinPrompt(MoxoSchemeActivity.this, isFromBusinessCard, MoxoSchemeActivity.this::finish);
        }
    }

    /**
     * Used for /applink/group links; showChat opens the chat by URL and finishes.
     */
    private final class GroupLinkCallback extends BaseLinkCallback implements SignupLinkHandler.ChatCallback {

        @Override
        public void showChat(String url) {
            if (!isAlive()) {
                return;
            }
            SdkSession.openChat(url, 0, null);
            finish();
        }
    }

    /**
     * Finishes once the home link is handled; HomeLinkHandler calls onSuccess straight from
     * handleLink.
     */
    private class HomeLinkCallback extends BaseLinkCallback implements HomeLinkHandler.HomeLinkListener {
        @Override
        public void onSuccess() {
            Log.d("MoxoSchemeActivity", "onSuccess: ");
            finish();
        }
    }

    private boolean isAlive() {
        // Every callback checks this, because a handler may report after the activity has started
        // finishing or been destroyed.
        return !isDestroyed() && !isFinishing();
    }

    /**
     * The default callback for handlers. It routes dialog, close, invalid-link and progress events
     * to this activity, and ignores each event once isAlive is false.
     */
    private class BaseLinkCallback implements LinkHandler.LinkCallback {

        @Override
        public void onDialogDone() {
            if (isAlive()) {
                finishAfterDialog();
            }
        }

        @Override
        public void onClose() {
            if (isAlive()) {
                finish();
            }
        }

        @Override
        public void onInvalidLink() {
            if (isAlive()) {
                showInvalidLinkDialog();
            }
        }

        @Override
        public void hideProgress() {
            if (isAlive()) {
                ProgressHelper.hide();
            }
        }

        @Override
        public void showProgress() {
            if (isAlive()) {
                ProgressHelper.show(MoxoSchemeActivity.this);
            }
        }
    }

    private void finishAfterDialog() {
        // finish is passed as the dialog's completion action.
        UiUtils.showFinishDialog(this, this::finish);
    }

    private void runAfterLogin(final LinkHandler handler) {
        // With the core initialized, the handler runs now, or on the next main-loop turn when it
        // reports isAsync. Otherwise a progress indicator stays up until LoginWaiter reports
        // ready, and then the handler runs.
        if (BelrazoCore.getInstance().isInitialized()) {
            if (handler.isAsync()) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        handler.handleLink();
                    }
                });
            } else {
                handler.handleLink();
            }
        } else {
            ProgressHelper.show(this);
            new LoginWaiter() {
                @Override
                protected void onReady() {
                    ProgressHelper.hide();
                    handler.handleLink();
                }
            }.start();
        }
    }

    private void processLink(final Uri uri) {
        // Push registration is refreshed before any check, so it changes even when the link is
        // then rejected.
        refreshPushState();
        if (!UiUtils.isNetworkAvailable(this)) {
            Log.d("MoxoSchemeActivity", "process link failed, network unavailable");
            showNetworkErrorDialog();
            return;
        }
        // Each rejection below shows a dialog whose dismissal finishes the activity. This is why
        // handleIntent leaves finishing to this path.
        final LinkHandler handler = parseLink(uri);
        if (handler == null) {
            Log.d("MoxoSchemeActivity", "process link failed, unsupported link[{}]!", uri);
            showInvalidLinkDialog();
            return;
        } else {
            if (!handler.isValid()) {
                Log.d("MoxoSchemeActivity", "process link failed, malformed link[{}]!", uri);
                showInvalidLinkDialog();
                return;
            }
        }

        // A link with no host is rejected even after its handler has accepted it.
        String domain = uri.getHost();
        if (TextUtils.isEmpty(domain)) {
            Log.d("MoxoSchemeActivity", "process link failed, malformed link[{}]!", uri);
            showInvalidLinkDialog();
            return;
        }

        // Outside the M0 case, a link not on the allowed list is refused. In the M0 case such a
        // link is still tried when canHandleLink accepts it: the org is resolved first, and on
        // success the session switches to the link's domain unless the account is linked, then the
        // handler runs. A resolve error shows the not-found dialog.
        if (FeatureFlags.isM0Case()) {
            if (FeatureFlags.isLinkAllowed(uri)) {
                runAfterLogin(handler);
            } else {
                if (!FeatureFlags.canHandleLink(this, uri)) {
                    showPageNotFoundDialog();
                } else {
                    ProgressHelper.show(this);
                    LinkHandler.resolve(uri, new Callback<OrgEntity>() {
                        @Override
                        public void onCompleted(OrgEntity org) {
                            if (!FeatureFlags.isAccountLinked()) {
                                SdkSession.switchDomain(domain, ClientIdProvider.getClientId());
                            }
                            ProgressHelper.hide();
                            runAfterLogin(handler);
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            ProgressHelper.hide();
                            showPageNotFoundDialog();
                        }
                    });
                }
            }
        } else {
            if (FeatureFlags.isLinkAllowed(uri)) {
                runAfterLogin(handler);
            } else {
                showPageNotFoundDialog();
            }
        }
    }

    public static void openOnBoarding(String domain, String email, String orgId, String linkCode) {
        Activity context = ActivityStack.getInstance().getCurrentActivity();
        if (context == null) {
            return;
        }
        Intent intent = OnBoardingActivity.createIntentWithParams(context, domain, email, orgId, false);
        // The link code is parsed into app_link only when it is not empty.
        if (!TextUtils.isEmpty(linkCode)) {
            Bundle bundle = FeatureFlags.parseAppLinkCode(linkCode);
            intent.putExtra("app_link", bundle);
        }
        context.startActivity(intent);
    }

    static void showMainPage() {
        Activity context = ActivityStack.getInstance().getCurrentActivity();
        if (context == null) {
            return;
        }
        FragmentLauncher.showFragment(context, 0, InvalidLinkFragment.class.getName(), null, null);
    }

    static void openSetNewPassword(String domain, String accessToken) {
        Activity context = ActivityStack.getInstance().getCurrentActivity();
        if (context == null) {
            return;
        }
        SetNewPasswordActivity.start(context, domain, accessToken);
    }

    static void openLinkWithHost(Uri uri, boolean showConfirmDialog) {
        Activity context = ActivityStack.getInstance().getCurrentActivity();
        if (context == null) {
            return;
        }
        String domain = uri.getHost();
        Bundle params = uri != null ? FeatureFlags.parseAppLinkParams(uri) : null;
        AccountEntity account = AccountManager.getInstance().getAccountByDomain(domain);
        if (account != null && account.getStatus() == AccountEntity.LoginStatus.LOGGED_IN) {
            // The portal's account is signed in on this device: switch to it, as a notification
            // does, then open the link with it.
            MEPNotificationActivity.switchAccount(context, account.getUserId(), null, new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    // The params are handled only after the switch completes; onError does
                    // nothing, so no link opens on a failed switch.
                    FeatureFlags.handleAppLink(params);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
            return;
        }
        // With no signed-in account for the host, the link opens through MeetLauncher with the
        // parsed params.
        MeetLauncher.launchWithHost(context, domain, null, null, params, showConfirmDialog);
    }

    public static void openGroupLink(String domain, String groupId, String clientId, String appLink, boolean isFromBusinessCard) {
        Activity context = ActivityStack.getInstance().getCurrentActivity();
        if (context == null) {
            return;
        }
        // An empty appLink gives null params.
        Bundle params = !TextUtils.isEmpty(appLink) ? FeatureFlags.parseAppLinkCode(appLink) : null;
        MeetLauncher.launchWithHost(context, domain, groupId, clientId, params, isFromBusinessCard);
    }

    static void openOnBoardingWithUser(String domain, String groupId, GroupMember groupMember, String token) {
        Activity context = ActivityStack.getInstance().getCurrentActivity();
        if (context == null) {
            return;
        }
        context.startActivity(OnBoardingActivity.createIntentWithUser(context, domain, groupId, groupMember, token));
    }

    static void openJoinMeet(Uri uri, String appLink) {
        Activity context = ActivityStack.getInstance().getCurrentActivity();
        if (context == null) {
            return;
        }

        HandleJoinMeetActivity.start(context, uri);
    }

    static void openTransactionDetail(String binderId, String transactionId) {
        Activity context = ActivityStack.getInstance().getCurrentActivity();
        if (context == null) {
            return;
        }
        context.startActivity(TransactionDetailActivity.createIntent(context, binderId, transactionId));
    }

    static void showChangePasswordPage() {
        Activity context = ActivityStack.getInstance().getCurrentActivity();
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, ChangePasswordActivity.class)); // show change password page
    }

    private boolean handleMoxoScheme(Uri uri) {
        Log.d("MoxoSchemeActivity", "handleMoxoScheme(), encodedUri={}", uri);
        // The URI is decoded and parsed again so that query parameters encoded inside it become
        // readable. The decoded form goes to openUri, while onboarding gets the original URI.
        Uri mewUri = Uri.parse(Uri.decode(uri.toString()));
        String action = mewUri.getQueryParameter("action");
        // The return value tells handleIntent whether to finish now, so any action other than
        // login finishes at once. For login in the M0 case, a session or an add-account screen on
        // top opens the link. An onboarding screen on top or anywhere in the stack gets a new
        // onboarding start. In any other case it returns false and the activity stays open.
        if ("login".equalsIgnoreCase(action)) {
            if (FeatureFlags.isM0Case()) {
                if (SdkSession.isLoggedIn()) { // already logged in
                    openUri(mewUri);
                    return true;
                }
                Activity topActivity = ActivityStack.getInstance().getTopActivity();
                if (topActivity instanceof AddAccountActivity) {
                    openUri(mewUri);
                    return true;
                } else if (topActivity instanceof OnBoardingActivity) {
                    startOnBoarding(uri);
                    return true;
                } else if (ActivityStack.getInstance().findActivity(OnBoardingActivity.class) != null) {
                    startOnBoarding(uri);
                    return true;
                }
            } else if (SdkSession.isLoggedIn()) {
                // Outside M0, an existing session is logged out first. On either outcome
                // onboarding starts and the activity finishes, so false is returned to keep it
                // open until then.
                SdkSession.logout(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        startOnBoarding(uri);
                        finish();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        startOnBoarding(uri);
                        finish();
                    }
                });
                return false;
            } else {
                startOnBoarding(uri);
                return true;
            }
            return false;
        }
        return true;
    }

    private void startOnBoarding(Uri uri) {
        startActivity(OnBoardingActivity.createIntent(this, uri));
    }

    private boolean isSupportedLink(Uri uri) {
        if (FeatureFlags.isM0Case()) {
            // Both branches also need parseLink to return a handler, so unknown paths are rejected
            // here and handleIntent finishes without a dialog.
            return FeatureFlags.canHandleLink(this, uri) && parseLink(uri) != null;
        } else {
            return FeatureFlags.isLinkAllowed(uri) && parseLink(uri) != null;
        }
    }

    private void refreshPushState() {
        // A logged-in session drops a registered push. Without a session, a pending push is
        // registered, except in the M0 case with a linked account, where nothing changes.
        if (SdkSession.isLoggedIn()) {
            if (PushStateHelper.isPushRegistered(this)) {
                PushStateHelper.unregisterPush(this);
            }
        } else {
            if (FeatureFlags.isM0Case()) {
                if (!FeatureFlags.isAccountLinked()) {
                    if (PushStateHelper.isPushPending(this)) {
                        PushStateHelper.registerPush(this);
                    }
                }
            } else {
                if (PushStateHelper.isPushPending(this)) {
                    PushStateHelper.registerPush(this);
                }
            }
        }
    }

    /**
     * finshActivity decides whether the activity finishes at the end. Only paths that hand off to
     * later work, such as processLink and the logout in handleMoxoScheme, leave it false.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        boolean finshActivity = false;
        if (intent != null) {
            String action = intent.getAction();
            Uri uri;
            // For share intents the chooser opens at once. With a session, the share is dispatched
            // and sent 100 ms later using 9, the same code that onActivityResult checks.
            if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                ShareChooser.getInstance(this).show(this, 20220, null);
                if (SdkSession.isLoggedIn()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ShareDispatcher.dispatch(MoxoSchemeActivity.this, 9, intent);
                            ShareSender.send(MoxoSchemeActivity.this, 9, intent);
                        }
                    }, 100);
                } else {
                    // Without a session, the M0 case forwards the share to ExternalUtil when the
                    // base domain is valid and has an account with a user id, attaching that id as
                    // user_id. In every other case the login page opens.
                    if (FeatureFlags.isM0Case()) {
                        Log.d("MoxoSchemeActivity", "handleIntent: not linked in M0 case");
                        boolean isValid = true;
                        if (AccountHelper.isValidDomain(ChatClientDelegateImpl.getInstance().getBaseDomain())) {
                            Intent newIntent = getIntent();
                            if (newIntent != null) {
                                AccountEntity account = AccountManager.getInstance().getAccountByDomain(ChatClientDelegateImpl.getInstance().getBaseDomain());
                                if (account == null || TextUtils.isEmpty(account.getUserId())) {
                                    isValid = false;
                                } else {
                                    Log.d("MoxoSchemeActivity", "handleIntent: valid account");
                                    newIntent.putExtra("user_id", account.getUserId());
                                }
                            }
                            Log.d("MoxoSchemeActivity", "handleIntent: success={}", isValid);
                            if (isValid) {
                                ExternalUtil.launchWithIntent(newIntent);
                            } else {
                                showLoginPage();
                                finshActivity = true;
                            }
                        } else {
                            finshActivity = true;
                            showLoginPage();
                        }
                    } else {
                        finshActivity = true;
                        showLoginPage();
                    }
                    finshActivity = true;
                }
            } else if (Intent.ACTION_VIEW.equals(action) && (uri = intent.getData()) != null) {
                String scheme = uri.getScheme();
                // For moxo links, handleMoxoScheme decides whether to finish. An https link keeps
                // the activity open only when supported, since processLink then owns finishing.
                // Any other scheme or action, a missing URI or a missing intent finishes at once.
                if ("moxo".equalsIgnoreCase(scheme)) {
                    finshActivity = handleMoxoScheme(uri);
                } else if ("https".equalsIgnoreCase(scheme)) {
                    if (!isSupportedLink(uri)) {
                        finshActivity = true;
                    } else {
                        processLink(uri);
                        finshActivity = false;
                    }
                } else {
                    finshActivity = true;
                }
            } else {
                finshActivity = true;
            }
        } else {
            finshActivity = true;
        }

        if (finshActivity) {
            finish();
        }

    }

    private void showLoginPage() {
        Log.d("MoxoSchemeActivity", "showLoginPage: ");
        Intent intent = getIntent();
        // Builds the login screen from the incoming intent rather than from a bare URI.
        Intent loginIntent = OnBoardingActivity.createIntentFromIntent(this, intent);
        startActivity(loginIntent);
    }

    private void showInvalidLinkDialog() {
        // Dismissing it finishes the activity, as do the not-found and network-error dialogs
        // below.
        MXAlertDialog.show(this, getString(R.string.Invalid_Link), getString(R.string.We_could_not_recognize_this_link), R.string.Dismiss, this::finish);
    }

    private void showPageNotFoundDialog() {
        MXAlertDialog.show(this, getString(R.string.This_page_doesnt_exist), getString(R.string.Check_that_you_have_the_correct_web_address_and_try_again), R.string.OK, this::finish);
    }

    private void showNetworkErrorDialog() {
        UiUtils.showNetworkError(this, this::finish);
    }

    public static void showAlreadyLoggedInDialog(DialogInterface.OnClickListener listener) {
        Activity activity = ActivityStack.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }
        // The same listener receives both the Log Out and the Cancel click, so it must tell them
        // apart by the button argument of onClick.
        UiUtils.showAlertDialog(activity, R.string.You_Are_Already_Logged_In, R.string.You_need_to_log_out_before_you_can_log_in_with_a_different_account, R.string.Log_Out, listener, R.string.Cancel, listener, false);
    }

    private LinkHandler parseLink(Uri uri) {
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            Log.d("MoxoSchemeActivity", "process link failed, malformed link[{}]!", uri);
            return null;
        }
        // remove prefix "/universal" for universal link
        if (path.startsWith("/universal")) {
            // For example, /universal/meet becomes /meet and is matched like a plain link.
            path = path.substring("/universal".length());
        }

        // Paths are matched exactly, so a trailing slash or any suffix returns null. Under
        // /groupjoin, action=timeline (in any case) selects the account handler. Other actions go
        // to group join, with a note of whether it is a business-card link.
        if ("/meet".equals(path)) {
            return new SessionLinkHandler(uri, new BaseLinkCallback());
        } else if ("/groupjoin".equals(path)) {
            String action = uri.getQueryParameter("action");
            if ("timeline".equalsIgnoreCase(action)) {
                return new AccountLinkHandler(uri, new BaseLinkCallback());
            } else {
                boolean isBusinessCard = GroupJoinHandler.isBusinessCardLink(uri);
                return new GroupJoinHandler(uri, new GroupJoinCallback(isBusinessCard));
            }
        } else if ("/orgjoin".equals(path)) {
            return new RegisterLinkHandler(uri, new BaseLinkCallback());
        } else if ("/applink/group".equals(path)) {
            return new SignupLinkHandler(uri, new GroupLinkCallback());
        } else if ("/applink/user".equals(path)) {
            return new ChangePasswordLinkHandler(uri, new BaseLinkCallback());
        } else if ("/applink/binder".equals(path)) {
            return new TransactionLinkHandler(uri, new BaseLinkCallback());
        } else if ("/applink/home".equals(path)) {
            return new HomeLinkHandler(uri, new HomeLinkCallback());
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls ProgressHelper.release with this activity, which the callbacks and runAfterLogin
        // may have shown progress on.
        ProgressHelper.release(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 9 matches the share dispatch in handleIntent. On success with data, the share text
        // (empty if absent) and the unwrapped binder open a chat. The activity finishes on any
        // result for this code.
        if (requestCode == 9) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String text = data.getExtras().getString("extra_open_in_share_text", "");
                UserBinderVO binderVO = (UserBinderVO) Parcels.unwrap(data.getParcelableExtra("extra_open_in_binder"));
                if (binderVO != null) {
                    startActivity(OpenChat.ChatActivity.createIntent(this, binderVO, text));
                }
            }
            finish();
        }
    }
}

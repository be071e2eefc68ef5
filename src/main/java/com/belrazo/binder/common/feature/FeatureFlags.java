package com.belrazo.binder.common.feature;

import com.belrazo.mepsdk.util.ChatHelper;
import com.belrazo.mepsdk.SdkSession;
import com.belrazo.binder.ui.util.ActivityStack;
import android.os.Looper;
import android.os.Handler;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v7.app.AlertDialog;

import com.belrazo.binder.model.entity.AccountEntity;
import com.belrazo.binder.model.interactor.AccountListInteractor;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.util.ActivityStack;
import com.belrazo.binder.ui.util.PrefsUtils;
import com.belrazo.mepsdk.R;

import java.lang.ref.WeakReference;

/**
 * The app's feature switches, read from its resources (start_values.xml), and the app-link
 * helpers the link screens share. The multi-account ("M0") mode is one switch that the callers
 * ask under several names.
 */
public class FeatureFlags {
    private static final FeatureFlags INSTANCE = new FeatureFlags();

    public static FeatureFlags getInstance() {
        return INSTANCE;
    }

    private static boolean flag(Context context, int resId) {
        return (context != null ? context : AppContext.getContext()).getResources().getBoolean(resId);
    }

    private static boolean flag(int resId) {
        return flag(null, resId);
    }

    // The multi-account (M0) mode: several stored accounts, switched between.

    public static boolean isEnabled(Context context) {
        return flag(context, R.bool.enable_multi_account);
    }

    public static boolean isM0Case() {
        return isEnabled(null);
    }

    public static boolean isM0App() {
        return isEnabled(null);
    }

    public static boolean isMultiAccountSupported(Context context) {
        return isEnabled(context);
    }

    public static boolean isMultiAccountEnabled() {
        return isEnabled(null);
    }

    public static boolean isMultipleAccountsEnabled() {
        return isEnabled(null);
    }

    public static boolean isAccountManagerEnabled() {
        return isEnabled(null);
    }

    public static boolean isMultiDomain() {
        return isEnabled(null);
    }

    /** Links route by the stored account of their host. */
    public static boolean isAccountLinkEnabled() {
        return isEnabled(null);
    }

    /** A tap on another account's notification switches to that account. */
    public static boolean isAutoSwitchEnabled(Context context) {
        return isEnabled(context);
    }

    public static boolean isAccountSwitchEnabled() {
        return isEnabled(null);
    }

    // Other switches.

    public static boolean isSignupLinkEnabled() {
        return flag(R.bool.enable_signup_link);
    }

    public static boolean isUniversalLinkEnabled() {
        return flag(R.bool.enable_universal_link);
    }

    public static boolean isSchemeLinkEnabled() {
        return flag(R.bool.enable_scheme_link);
    }

    public static boolean isWmLogoEnabled() {
        return flag(R.bool.enable_wm_logo);
    }

    public static boolean isNewCardVer() {
        return flag(R.bool.enable_new_business_card);
    }

    public static boolean isMemberLookupEnabled() {
        return flag(R.bool.enable_member_lookup);
    }

    public static boolean isLegacyOnboarding() {
        return flag(R.bool.enable_legacy_onboarding);
    }

    public static boolean isSaveMeetFilesEnabled() {
        return flag(R.bool.enable_save_meet_files);
    }

    public static boolean isMediaEnabled() {
        return flag(R.bool.enable_meet_media);
    }

    public static boolean isMeetEnabled() {
        return isMediaEnabled();
    }

    public boolean isTelephonyEnabled() {
        return flag(R.bool.enable_telephony);
    }

    // Stored accounts.

    /** Whether an account is stored (linked), logged in now or not. */
    public static boolean isAccountLinked() {
        return !new AccountListInteractor().listAccounts().isEmpty();
    }

    /** Whether domain is the portal of the account in use. */
    public static boolean isCurrentDomain(String domain) {
        for (AccountEntity account : new AccountListInteractor().listAccounts()) {
            if (account.isMyself()) {
                return domain != null && domain.equalsIgnoreCase(account.getDomain());
            }
        }
        return false;
    }

    // Links.

    /** The platform's domain, under which the portals live (the app's base-domain setting). */
    private static String baseDomain() {
        Context context = AppContext.getContext();
        return (String) PrefsUtils.get(context, "key_pref_app_base_domain", context.getString(R.string.moxo_base_domain));
    }

    /** A link to the platform or to one of its portals. */
    public static boolean isLinkAllowed(Uri uri) {
        String host = uri.getHost();
        String base = baseDomain();
        return host != null && (host.equalsIgnoreCase(base) || host.toLowerCase().endsWith("." + base.toLowerCase()));
    }

    /** A web link with a host: its portal may be found by the host's name. */
    public static boolean canHandleLink(Context context, Uri uri) {
        return "https".equalsIgnoreCase(uri.getScheme()) && !TextUtils.isEmpty(uri.getHost());
    }

    // App links: a link's parameters, carried in an "app_link" Bundle to the screen that opens it.

    /** The link itself ("uri") and each of its query parameters. */
    public static Bundle parseAppLinkParams(Uri uri) {
        Bundle bundle = new Bundle();
        bundle.putString("uri", uri.toString());
        for (String name : uri.getQueryParameterNames()) {
            bundle.putString(name, uri.getQueryParameter(name));
        }
        return bundle;
    }

    /** A link code (the token of a QR or business-card link). */
    public static Bundle parseAppLinkCode(String code) {
        Bundle bundle = new Bundle();
        bundle.putString("qr_token", code);
        return bundle;
    }

    public static Bundle buildAppLink(String code) {
        return parseAppLinkCode(code);
    }

    // A link for another stored account: check that account, then prompt to switch to it (its
    // session is live) or to log in to it again. The flow in progress (its screen and listener)
    // is the pending link until a prompt closes or clearPendingLink drops it.

    private static WeakReference<Activity> pendingActivity = new WeakReference<>(null);
    private static SwitchListener pendingListener;

    public abstract static class SwitchListener {
        /** The account's session is live: offer to switch to it. */
        public abstract void onSwitchRequested();

        public abstract void onFailed(int errorCode, String message);

        /** The account is logged out: offer to log in to it again. */
        public abstract void onAddAccountRequested();

        /** A prompt was cancelled with Back. */
        public abstract void onCancelled();

        /** The switch prompt closed by other than Cancel or Back (the log-in prompt's page carries the link on itself). */
        public abstract void onDismissed();
    }

    public static void showAccountDialog(Activity activity, final AccountEntity account, final SwitchListener listener) {
        pendingActivity = new WeakReference<>(activity);
        pendingListener = listener;
        account.queryStatus(new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (account.getStatus() == AccountEntity.LoginStatus.LOGGED_IN) {
                    listener.onSwitchRequested();
                } else {
                    listener.onAddAccountRequested();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    /** "Switch to this account?": Switch is the neutral button. */
    public static void showSwitchAccountPrompt(AccountEntity account, DialogInterface.OnClickListener listener) {
        showPrompt(AppContext.getString(R.string.Switch_to_x, account.getEmail()), DialogInterface.BUTTON_NEUTRAL,
                R.string.Switch_Account, listener, true);
    }

    /** "Log in to this account": Log In is the positive button. */
    public static void showAddAccountPrompt(AccountEntity account, DialogInterface.OnClickListener listener) {
        showPrompt(AppContext.getString(R.string.Log_in_to_x_to_open_this_link, account.getEmail()), DialogInterface.BUTTON_POSITIVE,
                R.string.Log_In, listener, false);
    }

    private static void showPrompt(String message, int actionButton, int actionText, DialogInterface.OnClickListener listener,
                                   boolean tellsDismissal) {
        final Activity activity = pendingActivity.get();
        final SwitchListener flow = pendingListener;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final boolean[] cancelled = {false}; // by Cancel or Back: the flow ends where the user was
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNegativeButton(R.string.Cancel, (dialog, which) -> {
                    cancelled[0] = true;
                    listener.onClick(dialog, which);
                })
                .setOnCancelListener(dialog -> {
                    cancelled[0] = true;
                    if (flow != null) {
                        flow.onCancelled();
                    }
                })
                .setOnDismissListener(dialog -> {
                    if (cancelled[0] || !tellsDismissal) {
                        clearPendingLink(null);
                    } else if (flow != null) {
                        flow.onDismissed();
                    }
                });
        if (actionButton == DialogInterface.BUTTON_NEUTRAL) {
            builder.setNeutralButton(actionText, listener);
        } else {
            builder.setPositiveButton(actionText, listener);
        }
        builder.show();
    }

    /** Ends the pending link flow. */
    public static void clearPendingLink(Uri uri) {
        pendingActivity = new WeakReference<>(null);
        pendingListener = null;
    }
    /**
     * Opens, once the user is signed in, the link that an "app_link" Bundle carries ("uri"): the
     * app's own link handler takes it as a browser's VIEW intent, over the screen on top.
     */
    public static void handleAppLink(Bundle appLink) {
        Activity activity = ActivityStack.getInstance().getCurrentActivity();
        String uri = appLink != null ? appLink.getString("uri") : null;
        if (activity == null || TextUtils.isEmpty(uri)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(activity.getPackageName());
        activity.startActivity(intent);
    }

    private static String launchSource;

    /** How the app was entered this time ("signup" after a sign-up's login), or null. */
    public static void setLaunchSource(String source) {
        launchSource = source;
    }

    // A business card's portal has a stored account: check it, then prompt to switch to it or to
    // log in to it again, or connect at once when it is the account in use.

    public interface DialogCallback {
        void onError(int code, String errorMsg);

        /** The account's session is live, but another account is in use. */
        void onSwitchRequired();

        /** The account is logged out. */
        void onLoginRequired();

        /** The account is the one in use. */
        void onReady();
    }

    public static void checkAccount(Activity activity, final AccountEntity account, final DialogCallback callback) {
        account.queryStatus(new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (account.getStatus() != AccountEntity.LoginStatus.LOGGED_IN) {
                    callback.onLoginRequired();
                } else if (account.isMyself()) {
                    callback.onReady();
                } else {
                    callback.onSwitchRequired();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    /** "Switch to this account?": Switch is the positive button. */
    public static void showSwitchDialog(Activity activity, AccountEntity account, DialogInterface.OnClickListener listener) {
        showAccountPrompt(activity, AppContext.getString(R.string.Switch_to_x, account.getEmail()),
                DialogInterface.BUTTON_POSITIVE, R.string.Switch_Account, listener);
    }

    /** "Log in to this account": Log In is the neutral button. */
    public static void showLoginDialog(Activity activity, AccountEntity account, DialogInterface.OnClickListener listener) {
        showAccountPrompt(activity, AppContext.getString(R.string.Log_in_to_x_to_open_this_link, account.getEmail()),
                DialogInterface.BUTTON_NEUTRAL, R.string.Log_In, listener);
    }

    /** The account is signed in on this device: open the card with it (the positive button)? */
    public static void showSignedInDialog(AccountEntity account, DialogInterface.OnClickListener listener) {
        showAccountPrompt(ActivityStack.getInstance().getCurrentActivity(),
                AppContext.getString(R.string.Open_this_link_as_x, account.getEmail()),
                DialogInterface.BUTTON_POSITIVE, R.string.Continue, listener);
    }

    /** The account must sign in again to open the card: Log In is the neutral button. */
    public static void showSignInDialog(AccountEntity account, DialogInterface.OnClickListener listener) {
        showLoginDialog(ActivityStack.getInstance().getCurrentActivity(), account, listener);
    }

    /** A prompt over the activity that belongs to no link flow. */
    private static void showAccountPrompt(Activity activity, String message, int actionButton, int actionText,
                                          DialogInterface.OnClickListener listener) {
        pendingActivity = new WeakReference<>(activity);
        pendingListener = null;
        showPrompt(message, actionButton, actionText, listener, false);
    }

    // The action a card leaves to run: one at a time; a newer one, or null, replaces the pending one.

    private static Runnable pendingAction;

    public static void setPendingAction(Runnable action) {
        pendingAction = action;
    }

    /** Runs the action on the main thread, unless another replaced it before then. */
    public static void submit(final Runnable action) {
        pendingAction = action;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (pendingAction == action) {
                pendingAction = null;
                action.run();
            }
        });
    }

    /** Connects with the member of a card or QR token: opens the user's chat with them. */
    public static Runnable createAction(final String token) {
        return () -> ChatHelper.joinChat(token, new ChatHelper.ChatListener() {
            @Override
            public void onChatReady(String chatId) {
                SdkSession.openChat(chatId, 0, null);
            }

            @Override
            public void onChatSkipped() {
            }

            @Override
            public void onChatError(int errorCode) {
            }

            @Override
            public void showProgress() {
            }

            @Override
            public void hideProgress() {
            }
        });
    }
}

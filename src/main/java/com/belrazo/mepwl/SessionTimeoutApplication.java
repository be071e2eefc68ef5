/*
 * Turns local session timeouts and logouts into dialogs, account switches or the login page, and
 * wires the SDK at start-up. onCreate registers a local broadcast receiver, SDK callbacks and
 * activity lifecycle callbacks, then starts a main-looper handler that repeats a session check
 * every 30 seconds. A feature flag picks one of two paths for the check, for resume handling and
 * for logout handling: the M0 path records timed-out accounts by domain and unlinks the earliest,
 * while the M1 path unlinks the single SDK session. Both paths set sessionExpired and localUnlink
 * before unlinking, and onUserLoggedOut reads those flags to choose a switch, a dialog or the
 * login page. Dialogs that cannot be shown at once are queued on ActivityTaskQueue or shown later
 * from onActivityResumed.
 */
package com.belrazo.mepwl;

import com.belrazo.binder.common.feature.FeatureFlags;
import lib.common.logging.LogLevel;
import lib.common.modules.ModuleInstaller;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.belrazo.binder.settings.BinderConfig;
import com.belrazo.binder.common.base.BaseActivity;
import com.belrazo.binder.framework.config.ConfigManager;
import com.belrazo.binder.model.entity.AccountEntity;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.meet.MeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.ring.RingActivity;
import com.belrazo.binder.ui.pageview.PageViewActivity;
import com.belrazo.binder.ui.util.ActivityStack;
import com.belrazo.binder.ui.util.ActivityTask;
import com.belrazo.binder.ui.util.ActivityTaskQueue;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.PrefsUtils;
import com.belrazo.binder.ui.util.SignUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.ClientEvents;
import com.belrazo.mepsdk.MepClientHelper;
import com.belrazo.mepsdk.MepSettings;
import com.belrazo.mepsdk.SdkSession;
import com.belrazo.mepsdk.account.AccountManager;
import com.belrazo.mepsdk.account.MultiMeetRingActivity;
import com.belrazo.mepsdk.impl.MEPClientDelegate;
import com.belrazo.mepsdk.domain.OpenChatSetting;
import com.belrazo.mepsdk.internal.landing.BillingExpiredDialog;
import com.belrazo.mepsdk.quicklink.QuickLinkHandler;
import com.belrazo.mepsdk.util.MeetLauncher;
import com.belrazo.mepsdk.util.MeetStateTracker;
import com.belrazo.mepwl.acra.AcraSetup;
import com.belrazo.mepwl.config.ClientIdProvider;
import com.belrazo.mepwl.integration.MoxoSchemeActivity;
import com.belrazo.mepwl.login.AddAccountActivity;
import com.belrazo.mepwl.meet.JoinMeetEventListener;
import com.belrazo.mepwl.notification.MEPNotificationActivity;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.mepwl.push.NotificationHelper;
import com.belrazo.mepwl.splash.SplashActivity;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.util.Log;
import com.radaee.pdf.Global;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Abstract so that a subclass supplies module availability and installation; the class registers
 * itself as the logout listener, the lifecycle callback, the ready and status listener, and the
 * module install handler, so all of these events meet in the shared fields below.
 */
public abstract class SessionTimeoutApplication extends MultiDexApplication implements ClientEvents.UserLoggedOutListener,
        Application.ActivityLifecycleCallbacks, MepClientHelper.ReadyListener, MepClientHelper.StatusListener,
        ModuleInstaller.RequestHandler {

    private final static String TAG = "WLApp";

    /**
     * Last code passed to onStatusChanged. onActivityResumed reads it only when an
     * OnBoardingActivity resumes, maps 80000 to landing code 1 and 80010 to landing code 2, and
     * resets it to 0 only when the landing dialog was actually shown; otherwise the code stays
     * pending for a later resume.
     */
    private int pendingResultCode;
    /**
     * Message type to check session expired
     */
    private final static int MSG_SESSION_CHECK = 100;

    /**
     * The expired dialog built in this class. showExpiredDialogAfterLoad returns early while it is
     * showing, so only one is up at a time. Dismissing it fires a listener that clears
     * sessionExpired, so every dismiss call here also resets that flag.
     */
    private AlertDialog sessionTimeoutDialog;
    /**
     * Prompt returned by MepClientHelper for checks that carry a notification intent; its owner
     * activity is the context for the negative-button handler and decides whether a ring screen is
     * finished on dismiss.
     */
    private AlertDialog currentTimeoutDialog;
    /**
     * True from a local unlink of the current account until a dialog dismiss, a finished switch or
     * a follow-up check clears it. onUserLoggedOut reads it to tell a timeout from an ordinary
     * logout, and showLoginPage and handleAllAccountState read it as well.
     */
    private boolean sessionExpired;
    /**
     * Marks that the coming logout was started here by an unlink. While it is set, onUserLoggedOut
     * leaves the preference key untouched and skips clearing notifications; every branch of
     * onUserLoggedOut resets it to false.
     */
    private boolean localUnlink = false;
    /**
     * Set by the Foreground callback and read-and-cleared by onActivityResumed, so only the first
     * resume after the app returns to the foreground runs the foreground-only work.
     */
    private boolean becomeForeground = false;
    /**
     * Domain mapped to that account's last active time, taken when the timeout was detected.
     * Entries leave the map when their dialog is shown or after a switch or logout from that
     * account; getEarliestTimedOutAccount picks the smallest time.
     */
    private Map<String, Long> sessionTimedOutList = new HashMap<String, Long>(5);
    /**
     * Registered in onCreate through LocalBroadcastManager. The force-check action posts a
     * session-check message whose obj is the "next_task_intent" parcelable extra, which is null
     * when the sender added none; a null obj makes the check scan accounts instead of prompting.
     */
    private BroadcastReceiver timeoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.belrazo.ACTION_FORCE_CHECKING_SESSION_TIMEOUT".equals(action)) {
                Log.i(TAG, "onReceive: ACTION_FORCE_CHECKING_SESSION_TIMEOUT");
                // Handing the work to the handler runs the check on the main looper, where the
                // dialogs it opens must be created.
                Message msg = Message.obtain();
                msg.what = MSG_SESSION_CHECK;
                msg.obj = intent.getParcelableExtra("next_task_intent");
                timeoutHandler.sendMessage(msg);
            } else if ("com.belrazo.action.HIDE_SESSION_TIMEOUT".equals(action)) {
                if (sessionTimeoutDialog != null && sessionTimeoutDialog.isShowing()) {
                    sessionTimeoutDialog.dismiss();
                    sessionTimeoutDialog = null;
                }
            }
        }
    };
    /**
     * Bound to the main looper so the checks and any dialogs they open run on the UI thread.
     * msg.obj carries a notification intent for forced checks and is null for the periodic ones.
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SESSION_CHECK) {
                // The same feature flag also selects the branches in onCreate, onActivityResumed
                // and onUserLoggedOut, so the check chosen here matches how the resulting logout
                // is handled later.
                if (FeatureFlags.isEnabled(SessionTimeoutApplication.this)) {
                    checkM0SessionTimeout((Intent) msg.obj);
                } else {
                    checkM1SessionTimeout((Intent) msg.obj);
                }
                // Re-arms the check 30000 ms after each handled message; nothing in this class
                // removes the message, so the chain keeps running for the life of the process.
                super.sendEmptyMessageDelayed(MSG_SESSION_CHECK, 30000);
            }
        }
    };

    /**
     * Returns the account whose recorded last active time is smallest, or null when the map is
     * empty or no domain is found. Example: {"a": 500, "b": 200} gives min 200, so domain "b" is
     * looked up in AccountManager. On a tie, the first matching entry in HashMap iteration order
     * wins.
     */
    private AccountEntity getEarliestTimedOutAccount() {
        if (sessionTimedOutList == null || sessionTimedOutList.isEmpty()) {
            return null;
        }
        // Collections.min throws on an empty collection, which is why the empty check above must
        // run first.
        Long min = Collections.min(sessionTimedOutList.values());
        Log.d(TAG, "getEarliestTimedOutAccount: min={}", min);
        String earliestDomain = null;
        for (Map.Entry<String, Long> entry : sessionTimedOutList.entrySet()) {
            if (entry.getValue() == min) {
                earliestDomain = entry.getKey();
                break;
            }
        }
        Log.d(TAG, "getEarliestTimedOutAccount: earliestDomain={}", earliestDomain);
        // earliestDomain stays null if no entry matched, and then no lookup is made.
        if (!TextUtils.isEmpty(earliestDomain)) {
            return AccountManager.getInstance().getAccountByDomain(earliestDomain);
        }
        return null;
    }

    /**
     * Runs only on the M0 path while no local expiry is pending. It registers a callback that
     * AccountManager calls for the first, another or the current account expiring; each callback
     * shows the expired-action dialog with three button handlers, and each button handler acts on
     * the expired account.
     */
    private void handleAllAccountState(Activity topActivity) {
        Log.d(TAG, "handleAllAccountState(), isSessionExpired={}", sessionExpired);
        if (FeatureFlags.isEnabled(this) && !sessionExpired) {
            AccountManager.AccountCallback callback = new AccountManager.AccountCallback() {
                @Override
                public void onFirstAccountExpired(final AccountEntity firstAcct, List<AccountEntity> expiredAccounts) {
                    // The login page is opened first and the dialog is queued as a task instead of
                    // being shown on the current activity, because the top activity is about to
                    // change.
                    showLoginPage(true);

                    ActivityTaskQueue.getInstance().enqueue(new ActivityTask() {
                        @Override
                        public void run(Activity activity) {
                            // Each of the three handlers removes the account before it sends
                            // support email, logs out or launches a meet, so the expired account
                            // is removed whichever button is chosen.
                            AccountManager.getInstance().showExpiredActionDialog(activity, firstAcct, (dialog, which) -> {
                                AccountManager.getInstance().removeAccount(firstAcct, null);
                                NavigationUtils.sendEmail(activity, firstAcct.getSupportEmail(), null, null);
                            }, (dialog, which) -> {
                                AccountManager.getInstance().removeAccount(firstAcct, null);
                                AccountManager.getInstance().logoutAccount(activity, firstAcct);
                            }, (dialog, which) -> {
                                AccountManager.getInstance().removeAccount(firstAcct, null);
                                MeetLauncher.launch(activity, firstAcct.getDomain(), true);
                            }, null);
                        }
                    });
                }

                @Override
                public void onOtherAccountExpired(final AccountEntity account, List<AccountEntity> expiredAccounts) {
                    // Shown at once on the current top activity. Here removal sits in the dismiss
                    // listener rather than in the buttons, so it runs whenever the dialog closes.
                    final Activity activity = ActivityStack.getInstance().getTopActivity();
                    AccountManager.getInstance().showExpiredActionDialog(activity, account, (dialog, which) -> {
                        String supportEmail = account.getSupportEmail();
                        NavigationUtils.sendEmail(activity, supportEmail, null, null);
                    }, (dialog, which) -> {
                        AccountManager.getInstance().logoutAccount(activity, account);
                        AccountManager.getInstance().registerExpiredCallback(null, expiredAccounts);
                    }, (dialog, which) -> {
                        // Uses the activity passed to handleAllAccountState, not the one fetched
                        // above, as the launch context.
                        MeetLauncher.launch(topActivity, account.getDomain(), true);
                    }, dialog -> {
                        AccountManager.getInstance().removeAccount(account, null);
                    });
                }

                @Override
                public void onCurrentAccountExpired(final AccountEntity currentAcct, final AccountEntity secondAcct, List<AccountEntity> expiredAccounts) {
                    // The MEP window is shown on the captured activity before the dialog is
                    // queued, so the queued task runs against whatever activity the queue supplies
                    // next.
                    MepClientHelper.showMepWindow(topActivity);
                    ActivityTaskQueue.getInstance().enqueue(new ActivityTask() {
                        @Override
                        public void run(Activity activity) {
                            AccountManager.getInstance().showExpiredActionDialog(activity, currentAcct, (dialog, which) -> {
                                AccountManager.getInstance().removeAccount(currentAcct, null);
                                NavigationUtils.sendEmail(activity, currentAcct.getSupportEmail(), null, null);
                            }, (dialog, which) -> {
                                AccountManager.getInstance().removeAccount(currentAcct, null);
                                AccountManager.getInstance().logoutAccount(activity, currentAcct);
                                AccountManager.getInstance().registerExpiredCallback(null, expiredAccounts);
                            }, (dialog, which) -> {
                                AccountManager.getInstance().removeAccount(currentAcct, null);
                                MeetLauncher.launch(activity, currentAcct.getDomain(), true);
                            }, null);
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                }
            };
            // Only registers the callback; none of the handlers above run until AccountManager
            // reports an expiry.
            AccountManager.getInstance().registerExpiredCallback(callback, null);
        }
    }

    /**
     * With showLoginPage true, opens the add-account page for the account's domain and passes the
     * intent on, so account must be non-null in that case. With false, it moves on to the next
     * recorded timeout through checkNextTimeout, or does nothing when the map is empty.
     */
    private void handleTimeoutAction(Context activity, AccountEntity account, boolean showLoginPage, Intent intent) {
        Log.d(TAG, "handleTimeoutAction: a={}, showAddAcctPage={}", account, showLoginPage);
        if (showLoginPage) {
            showAddAccountPage(activity, account.getDomain(), intent, true);
        } else if (hasSessionTimedOutAccount()) {
            checkNextTimeout();
        }
    }

    private boolean hasSessionTimedOutAccount() {
        Log.d(TAG, "hasSessionTimedOutAccount: mSessionTimedOutList={}", sessionTimedOutList);
        return !sessionTimedOutList.isEmpty();
    }

    /**
     * Shows the switch prompt on the current top activity and keeps it in currentTimeoutDialog, so
     * onActivityDestroyed can dismiss it and the handlers can read its owner activity.
     */
    private void showTimeoutSwitchDialog(AccountEntity a, Intent notificationIntent) {
        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        currentTimeoutDialog = MepClientHelper.showSwitchAccountPrompt(topActivity, a, notificationIntent,
                (dialog, which) -> handleTimeoutDialogNegative(a, notificationIntent, dialog, which),
                dialogInterface -> finishRingerOnDismiss(dialogInterface));
    }

    /**
     * Reacts only to the positive button. The notification intent rides along under the same
     * "next_task_intent" key that the receiver reads.
     */
    private void openOnBoardingWithIntent(Intent notificationIntent, DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Intent onBoardingIntent = OnBoardingActivity.createIntent(SessionTimeoutApplication.this, false);
            if (notificationIntent != null) {
                onBoardingIntent.putExtra("next_task_intent", notificationIntent);
            }
            startActivity(onBoardingIntent);
        }
    }

    /**
     * Reacts only to the negative button, and only while currentTimeoutDialog is still set; it
     * passes false so the flow goes on to the next timed-out account instead of the login page.
     */
    private void handleTimeoutDialogNegative(AccountEntity a, Intent intent, DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            if (currentTimeoutDialog != null) {
                handleTimeoutAction(currentTimeoutDialog.getOwnerActivity(), a, false, intent);
            }
        }
    }

    /**
     * When the prompt was owned by a RingActivity, that ring screen is finished as the prompt
     * closes.
     */
    private void finishRingerOnDismiss(DialogInterface dialogInterface) {
        if (currentTimeoutDialog != null && currentTimeoutDialog.getOwnerActivity() instanceof RingActivity) {
            Log.d(TAG, "checkM0SessionTimeout: finish ringer screen");
            currentTimeoutDialog.getOwnerActivity().finish();
        }
    }

    /**
     * Dismissing first fires onExpiredDialogDismissed, which clears sessionExpired before the
     * add-account page opens.
     */
    private void onExpiredDialogLogIn(Context context, AccountEntity a, Intent notificationIntent, DialogInterface dialog, int which) {
        Log.d(TAG, "showSessionExpiredDialog: click positive button");
        dialog.dismiss();
        handleTimeoutAction(context, a, true, notificationIntent);
    }

    /**
     * The context is cast to Activity, which holds because showExpiredDialogAfterLoad rejects any
     * other context before the dialog is built. After the logout, the next recorded timeout is
     * processed.
     */
    private void onExpiredDialogDismissClick(Context context, AccountEntity a, Intent notificationIntent, DialogInterface dialog, int which) {
        Log.d(TAG, "showSessionExpiredDialog: click negative button");
        dialog.dismiss();
        AccountManager.getInstance().logoutAccount((Activity) context, a);
        handleTimeoutAction(context, a, false, notificationIntent);
    }

    /**
     * Runs for every way the expired dialog closes, so clearing the flag here covers both buttons
     * and the outside dismiss calls.
     */
    private void onExpiredDialogDismissed(DialogInterface dialogInterface) {
        Log.d(TAG, "showSessionExpiredDialog: dismissed");
        setSessionExpired(false);
    }

    /**
     * Installed as the scheme URI handler in onCreate; every URI goes to MoxoSchemeActivity as an
     * ACTION_VIEW intent with no transition animation.
     */
    private void openSchemeUri(Uri uri) {
        Intent schemeIntent = MoxoSchemeActivity.createIntent(this, uri, false);
        schemeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        schemeIntent.setAction(Intent.ACTION_VIEW);
        startActivity(schemeIntent);
    }

    /**
     * M1 follow-up after a timeout logout. The flag is cleared first, and the dialog is queued
     * rather than shown because showLoginPage is about to start another activity.
     */
    private void showSessionExpiredFlow() {
        setSessionExpired(false);
        ActivityTaskQueue.getInstance().enqueue(new ActivityTask() {
            @Override
            public void run(Activity activity) {
                showM1SessionExpiredDialog(activity);
            }
        });
        showLoginPage(true);
    }

    /**
     * Opens onboarding with isFromLogout false, unlike the logout paths that pass true.
     */
    private void onM1ExpiredDialogLogIn(DialogInterface dialog, int which) {
        Log.d(TAG, "showSessionExpiredDialog: click positive button");
        dialog.dismiss();
        Intent loginIntent = OnBoardingActivity.createIntent(this, false);
        startActivity(loginIntent);
    }

    private void onM1ExpiredDialogDismissed(DialogInterface dialogInterface) {
        Log.d(TAG, "showSessionExpiredDialog: dismissed");
        setSessionExpired(false);
    }

    /**
     * If topActivity is finishing, the dialog is built on the current top of the stack instead. It
     * cannot be cancelled, so only its two buttons close it. After showing, the domain is removed
     * from the timed-out map, so the next getEarliestTimedOutAccount returns another account.
     */
    private void showSessionExpiredDialog(Activity topActivity, final AccountEntity a, final Context context, final Intent notificationIntent) {
        final boolean finishing = UiUtils.isActivityFinishing(topActivity);
        Log.d(TAG, "showSessionExpiredDialog: isFinishing={}", finishing);
        Activity activity = finishing ? ActivityStack.getInstance().getTopActivity() : topActivity;
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder
                .setTitle(AppContext.formatResString(R.string.Brand_name_Session_expired, a.getBrandName()))
                .setMessage(AppContext.getResString(R.string.To_continue_please_log_in_again))
                .setPositiveButton(AppContext.getResString(R.string.Log_In),
                        (dialog, which) -> onExpiredDialogLogIn(context, a, notificationIntent, dialog, which))
                .setNegativeButton(AppContext.getResString(R.string.Dismiss),
                        (dialog, which) -> onExpiredDialogDismissClick(context, a, notificationIntent, dialog, which))
                .setCancelable(false);
        // show() returns the dialog, and the dismiss listener and owner are attached afterwards;
        // onActivityDestroyed compares the owner to the destroyed activity.
        sessionTimeoutDialog = builder.show();
        sessionTimeoutDialog.setOnDismissListener(dialogInterface -> onExpiredDialogDismissed(dialogInterface));
        sessionTimeoutDialog.setOwnerActivity(topActivity);
        sessionTimedOutList.remove(a.getDomain());
        Log.d(TAG, "showSessionExpiredDialog: expired for {}...", a.getDomain());
    }

    /**
     * Does nothing for a null or logged-out account. For the current user, both flags are set
     * before unlinkAccount, so they are already in place when onUserLoggedOut reads them. For
     * another account, the expired dialog is shown once the unlink completes, but only when the
     * context is an Activity and runAfterSessionTimedOut finds the app in the foreground.
     */
    private void localUnlinkForM0(final Context context, final AccountEntity a) {
        Log.d(TAG, "localUnlinkForM0: context={}, a={}", context, a);
        if (a == null || a.getStatus() == AccountEntity.LoginStatus.LOGGED_OUT) {
            Log.w(TAG, "localUnlinkForM0: invalid account or already logged out!");
            return;
        }
        SignUtils.clear(a.getOrgId());
        AccountManager.setLastActiveTime(a.getDomain(), 0);
        final boolean myself = a.isMyself();
        Log.d(TAG, "localUnlinkForM0: isMyself={}", myself);
        if (myself) {
            setSessionExpired(true);
            localUnlink = true;
        }
        AccountManager.getInstance().unlinkAccount(a, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (!myself && context instanceof Activity) {
                    runAfterSessionTimedOut((Activity) context, () -> showExpiredDialogAfterLoad(context, a, null), false);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "localUnlinkForM0: errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    /**
     * Clears all sign data and the base domain's last active time, then sets both flags before
     * SdkSession.unlink so onUserLoggedOut sees a local timeout. An unlink error is only logged
     * and the flags stay set.
     */
    private void localUnlinkForM1() {
        Log.d(TAG, "localUnlinkForM1: ");
        SignUtils.clearAll();
        AccountManager.resetLastActiveTime(ChatClientDelegateImpl.getInstance().getBaseDomain());
        sessionExpired = true;
        localUnlink = true;
        SdkSession.unlink(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "localUnlinkForM1: success");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "localUnlinkForM1 onError: errorCode={}, msg={}", errorCode, errorMessage);
            }
        });
    }

    /**
     * The client is cast to MEPClientDelegate, whose listener onCreate sets to a
     * JoinMeetEventListener; a null listener is skipped.
     */
    private void dispatchContextEvent(Context context) {
        EventListener<Context> listener = ((MEPClientDelegate) SdkSession.getClient()).getMeetLinkDetectedListener();
        if (listener != null) {
            listener.onEvent(context);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(final Activity activity) {
        Log.d(TAG, "onActivityStarted(), activity={}, becomeForeground={}", activity.getClass().getSimpleName(), becomeForeground);
    }

    /**
     * Parses the session_expired_interval string resource as a long. Example: "600000" returns
     * 600000, while an empty or unparsable value such as "abc" falls through to the fixed default.
     * onCreate stores the result in AccountManager.expiredInterval or
     * MepClientHelper.localSessionTimeout depending on the flag.
     */
    private long getSessionExpiredInterval() {
        String expiredInterval = getResources().getString(R.string.session_expired_interval);
        if (!TextUtils.isEmpty(expiredInterval)) {
            try {
                return Long.parseLong(expiredInterval);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 3000000000L;
    }

    /**
     * Runs the block only when the activity is not finishing and the app is in the foreground.
     * Cases: a finishing activity does nothing; a live activity in the background with
     * finishAllActivities true has its whole task affinity finished; with false, nothing happens.
     * The block is dropped, not deferred, when it is skipped.
     */
    private void runAfterSessionTimedOut(Activity context, Runnable runnable, boolean finishAllActivities) {
        Log.d(TAG, "runAfterSessionTimedOut: finishAllActivities={}", finishAllActivities);
        if (UiUtils.isActivityFinishing(context) || !Foreground.getInstance().isForeground()) {
            if (!UiUtils.isActivityFinishing(context) && finishAllActivities) {
                Log.d(TAG, "runAfterSessionTimedOut: app in background, finishing all activities...");
                ActivityCompat.finishAffinity(context);
            }
            return;
        }
        Log.d(TAG, "runAfterSessionTimedOut: run block");
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Logging setter for the flag; localUnlinkForM1 writes the field directly instead.
     */
    private void setSessionExpired(boolean sessionExpired) {
        Log.d(TAG, "setSessionExpired: expired={}", sessionExpired);
        this.sessionExpired = sessionExpired;
    }

    private void showAddAccountPage(Context context, String domain, Intent notificationIntent, boolean inflate) {
        Log.d(TAG, "showAddAcctPage: ");
        MeetLauncher.launchAddAccount(context, domain, notificationIntent, inflate);
    }

    /**
     * Shows the billing landing dialog only when the flag is on and the region code is 200 or 300,
     * and returns true so the caller can stop. Any activity that is not an OnBoardingActivity is
     * cast to BaseActivity, so callers check the type before calling.
     */
    private boolean showOnBoardingLanding(Activity activity, int resultCode) {
        if (FeatureFlags.isEnabled(this) && (BelrazoCore.getInstance().getConfig().getEnvironment().getRegionCode() == 200 || BelrazoCore.getInstance().getConfig().getEnvironment().getRegionCode() == 300)) {
            if (activity instanceof OnBoardingActivity) {
                BillingExpiredDialog.newInstance(resultCode).showDialog(((OnBoardingActivity) activity).getSupportFragmentManager());
            } else {
                BillingExpiredDialog.newInstance(resultCode).showDialog(((BaseActivity) activity).getSupportFragmentManager());
            }
            return true;
        }
        return false;
    }

    /**
     * Stays on the add-account page unless a session expired. Dismissing the expired dialog also
     * clears sessionExpired through its listener. A stored referrer URI takes precedence and is
     * removed before use, so it opens once; otherwise onboarding starts unless it is already on
     * top.
     */
    private void showLoginPage(boolean isFromLogout) {
        Log.d(TAG, "showLoginPage: isFromLogout={}, mIsSessionExpired={}", isFromLogout, sessionExpired);
        if (AddAccountActivity.isActive() && !sessionExpired) {
            Log.w(TAG, "showLoginPage: stay on adding account page!");
            return;
        }
        if (sessionTimeoutDialog != null && sessionTimeoutDialog.isShowing()) {
            Log.d(TAG, "showLoginPage: dismiss session timeout dialog");
            sessionTimeoutDialog.dismiss();
        }

        final Activity topActivity = ActivityStack.getInstance().getTopActivity();
        Log.d(TAG, "showLoginPage: topActivity={}", topActivity);
        String uri = (String) PrefsUtils.get(this, "referrer_register_uri", "");
        if (!TextUtils.isEmpty(uri)) {
            PrefsUtils.remove(this, "referrer_register_uri");
            startActivity(MoxoSchemeActivity.createIntent(this, Uri.parse(uri), true));
        } else if (!(topActivity instanceof OnBoardingActivity)) { // Don't restart OnBoarding Activity if we are already on it (OnBoarding).
            startActivity(OnBoardingActivity.createIntent(this, isFromLogout));
        }
    }

    /**
     * Builds the dialog only while the SDK reports no login. The context is cast to Activity for
     * the owner. The negative button just dismisses, and either way the dismiss listener clears
     * sessionExpired.
     */
    private void showM1SessionExpiredDialog(Context context) {
        if (context == null) {
            Log.w(TAG, "showSessionExpiredDialog: invalid context!");
            return;
        }
        if (!SdkSession.isLoggedIn()) {
            AlertDialogBuilder builder = new AlertDialogBuilder(context);
            builder
                    .setTitle(AppContext.getResString(R.string.session_expired))
                    .setMessage(AppContext.getResString(R.string.To_continue_please_log_in_again))
                    .setPositiveButton(AppContext.getResString(R.string.Log_In),
                            (dialog, which) -> onM1ExpiredDialogLogIn(dialog, which))
                    .setNegativeButton(AppContext.getResString(R.string.Dismiss),
                            (dialog, which) -> {
                                Log.d(TAG, "showSessionExpiredDialog: click negative button");
                                dialog.dismiss();
                            })
                    .setCancelable(false);
            sessionTimeoutDialog = builder.show();
            sessionTimeoutDialog.setOnDismissListener(dialogInterface -> onM1ExpiredDialogDismissed(dialogInterface));
            sessionTimeoutDialog.setOwnerActivity((Activity) context);
        }
    }

    /**
     * Requires an Activity and no expired dialog already showing. The account's org is read first,
     * and the dialog is shown on both success and error, so a failed read still yields the dialog.
     */
    private void showExpiredDialogAfterLoad(final Context context, final AccountEntity a, final Intent notificationIntent) {
        if (!(context instanceof Activity)) {
            Log.w(TAG, "showSessionExpiredDialog: invalid context!");
            return;
        }
        if (sessionTimeoutDialog != null && sessionTimeoutDialog.isShowing()) {
            Log.d(TAG, "showSessionExpiredDialog: waiting for old dialog dismiss...");
            return;
        }

        if (a != null) {
            final Activity activity = (Activity) context;
            Callback<Void> callback = new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    showSessionExpiredDialog(activity, a, context, notificationIntent);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "readGroupObject: errorCode={}, message={}", errorCode, errorMessage);
                    showSessionExpiredDialog(activity, a, context, notificationIntent);
                }
            };
            a.readOrgByAccount(callback);
        } else {
            Log.w(TAG, "showSessionExpiredDialog: invalid account!");
        }
    }

    /**
     * RingActivity is checked first, so it is refused even if it also matches one of the accepted
     * types below.
     */
    private boolean canOwnTimeoutDialog(Activity activity) {
        if (activity instanceof RingActivity) {
            return false;
        }
        if (activity instanceof BaseActivity || activity instanceof OnBoardingActivity) {
            return true;
        }
        return false;
    }

    /**
     * With a notification intent, closes any old expired dialog and shows a switch prompt for the
     * intent's account once its org read finishes or fails, then returns without scanning. Without
     * an intent, it records every timed-out account's last active time by domain and unlinks the
     * earliest. Example: x timed out at 100 and y at 50 gives {x:100, y:50}, so y is unlinked and
     * x waits for a later check.
     */
    private void checkM0SessionTimeout(Intent notificationIntent) {
        if (notificationIntent != null) {
            Log.d(TAG, "checkM0SessionTimeout: notificationIntent={}", notificationIntent);
            if (sessionTimeoutDialog != null && sessionTimeoutDialog.isShowing()) {
                Log.d(TAG, "checkM0SessionTimeout: dismiss old session timeout dialog");
                sessionTimeoutDialog.dismiss();
                sessionTimeoutDialog = null;
            }
            final AccountEntity a = MepClientHelper.getAccountFromIntent(notificationIntent);
            Log.d(TAG, "checkM0SessionTimeout: accountFromNotificationIntent={}, switch={}", a, MepClientHelper.isCurrentUserIntent(notificationIntent));
            if (a != null) {
                final Runnable showSwitch = () -> showTimeoutSwitchDialog(a, notificationIntent);
                a.readOrgByAccount(new Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        showSwitch.run();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        showSwitch.run();
                    }
                });
            }
            return;
        }
        List<AccountEntity> accounts = AccountManager.getInstance().getAccounts();
        for (AccountEntity a : accounts) {
            if (AccountManager.isSessionTimedOut(a)) {
                String domain = a.getDomain();
                Log.d(TAG, "checkM0SessionTimeout: session expired in {}", domain);
                // The time is recorded before resetLastActiveTime runs on the same domain; in the
                // other order the map would hold the reset value.
                sessionTimedOutList.put(domain, AccountManager.getLastActiveTime(a));
                AccountManager.resetLastActiveTime(domain);
            }
        }
        Log.d(TAG, "checkM0SessionTimeout: mSessionTimedOutList={}", sessionTimedOutList);
        // For M0 account only
        AccountEntity a = getEarliestTimedOutAccount();
        if (a != null) {
            Log.d(TAG, "checkM0SessionTimeout: a={}", a);
            Activity topActivity = ActivityStack.getInstance().getTopActivity();
            localUnlinkForM0(topActivity, a);
        }
    }

    /**
     * Called from the M0 timeout branch of onUserLoggedOut, which resets localUnlink right after
     * this call returns; the listener runs later, so the flag is copied here for
     * showLoginPageAfterLogout.
     */
    private void switchFromCurrentTimeoutAccount(final Activity activity, final AccountEntity account) {
        Log.d(TAG, "switchFromCurrentTimeoutAccount: a={}, activity={}", account, activity);
        final boolean wasLocalUnlink = localUnlink;

        if (account != null) {
            // The snackbar is created only for a live activity and held in an AtomicReference so
            // the listener callbacks can read it; each callback dismisses it if it is still
            // showing.
            final AtomicReference<Snackbar> snackbarRef = new AtomicReference<>(null);
            if (!UiUtils.isActivityFinishing(activity)) {
                snackbarRef.set(MepClientHelper.showSwitchingSnackbar(activity));
            }
            Log.d(TAG, "switchFromCurrentTimeoutAccount: switching to the next account...");
            AccountManager.getInstance().switchAccount(account, new AccountManager.AccountSwitchListener() {
                @Override
                public void onLoginRequired(AccountEntity from) {
                }

                @Override
                public void onSwitched(final AccountEntity from, final AccountEntity to) {
                    Log.d(TAG, "onSwitched: ");
                    if (snackbarRef.get() != null && snackbarRef.get().isShown()) {
                        snackbarRef.get().dismiss();
                    }
                    // Runs inside runAfterSessionTimedOut with finishAllActivities true, so in the
                    // background the activities are finished instead of showing the MEP window.
                    runAfterSessionTimedOut(activity, () -> showMepWindowAfterSwitch(from, account, activity), true);
                }

                @Override
                public void onLoggedOut(final AccountEntity from) {
                    Log.d(TAG, "onLoggedOut: ");
                    if (snackbarRef.get() != null && snackbarRef.get().isShown()) {
                        snackbarRef.get().dismiss();
                    }
                    runAfterSessionTimedOut(activity, () -> showLoginPageAfterLogout(from, account), true);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (snackbarRef.get() != null && snackbarRef.get().isShown()) {
                        snackbarRef.get().dismiss();
                    }
                }

                // The to argument is the timed-out account passed to
                // switchFromCurrentTimeoutAccount, not the switch target, so the queued expired
                // dialog names the account that timed out.
                private void showMepWindowAfterSwitch(final AccountEntity from, final AccountEntity to, Activity activity) {
                    Log.d(TAG, "switchFromCurrentTimeoutAccount: show MEP window");
                    sessionTimedOutList.remove(from.getDomain());
                    setSessionExpired(false);

                    ActivityTaskQueue.getInstance().enqueue(new ActivityTask() {
                        @Override
                        public void run(Activity activity) {
                            showExpiredDialogAfterLoad(activity, to, null);
                        }
                    });
                    MepClientHelper.showMepWindow(activity);
                }

                private void showLoginPageAfterLogout(final AccountEntity from, final AccountEntity to) {
                    Log.d(TAG, "onLoggedOut: show login page");
                    sessionTimedOutList.remove(from.getDomain());
                    ActivityTaskQueue.getInstance().enqueue(new ActivityTask() {
                        @Override
                        public void run(Activity activity) {
                            showExpiredDialogAfterLoad(activity, to, null);
                        }
                    });
                    // A local unlink leads to showLoginPage(false); an outside logout leads to
                    // showLoginPage(true).
                    showLoginPage(!wasLocalUnlink);
                }
            });
            // The snackbar is shown only after switchAccount has been handed the listener.
            if (snackbarRef.get() != null) {
                snackbarRef.get().show();
            }
        } else {
            Log.w(TAG, "switchFromCurrentTimeoutAccount: invalid account!");
        }
    }

    /**
     * With an intent, replaces any old expired dialog with the helper's expired prompt, whose
     * positive button opens onboarding carrying the intent and whose dismiss does nothing. Without
     * one, unlinks locally only when the helper reports the session timed out.
     */
    private void checkM1SessionTimeout(Intent notificationIntent) {
        if (notificationIntent != null) {
            Log.d(TAG, "checkM1SessionTimeout: notificationIntent={}", notificationIntent);
            if (sessionTimeoutDialog != null && sessionTimeoutDialog.isShowing()) {
                Log.d(TAG, "checkM1SessionTimeout: dismiss old session timeout dialog");
                sessionTimeoutDialog.dismiss();
                sessionTimeoutDialog = null;
            }
            Activity topActivity = ActivityStack.getInstance().getTopActivity();
            currentTimeoutDialog = MepClientHelper.showSessionExpiredPrompt(topActivity,
                    notificationIntent,
                    (dialog, which) -> openOnBoardingWithIntent(notificationIntent, dialog, which),
                    dialogInterface -> {
                    });
        } else if (MepClientHelper.isSessionTimedOut()) {
            Log.i(TAG, "checkM1SessionTimeout: Session expired");
            localUnlinkForM1();
        }
    }

    /**
     * Clears the flag and reruns the intent-free M0 scan, which unlinks the next earliest domain
     * still in the map.
     */
    private void checkNextTimeout() {
        Log.d(TAG, "checkNextTimeout: ");
        setSessionExpired(false);
        checkM0SessionTimeout(null);
    }

    /**
     * When the native PDF library fails to initialise and native PDF is enabled, the setting is
     * turned off; a successful Init leaves the configuration untouched because of the
     * short-circuit.
     */
    private void initPdfLibrary() {
        if (!Global.Init(this) && ConfigManager.getInstance().getBoolean(R.bool.enable_native_pdf)) {
            ConfigManager.getInstance().disable(R.bool.enable_native_pdf);
            Log.d(TAG, "PDF library is not licensed, use system API instead.");
        }
    }

    /**
     * The M0 paths pass an account domain and the M1 paths pass null.
     */
    private void clearAccountNotifications(String currentDomain) {
        NotificationHelper.cancelNotifications(getApplicationContext(), currentDomain);
    }

    /**
     * On API 26 and above, creates two channels: the given id and the id with "(HIGH)" appended.
     * For example, "chat" yields "chat" and "chat(HIGH)". Below API 26 nothing is created.
     */
    private void createNotificationChannels(String chanelId) {
        // Create the NotificationChannels, but only on API 26+ because
        // the NotificationChannels class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String title = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(chanelId, title, importance);
            String description = null;
            channel.setDescription(description);
            // Register the NotificationChannel with the system; you can't change the importance
            // or other NotificationChannel settings after this.
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

            title = getString(R.string.app_name) + " High Priority";
            description = null;
            importance = NotificationManager.IMPORTANCE_HIGH;
            // The high-priority channel adds vibration, lights and a sound given as an
            // android.resource URI under this package, using communication-request audio usage.
            channel = new NotificationChannel(chanelId + "(HIGH)", title, importance);
            channel.setDescription(description);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000,
                    1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000});
            channel.enableLights(true);
            channel.setSound(Uri.parse("android.resource://" + getPackageName() + "/2131886092"), new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_REQUEST).build());
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Protected so a subclass can widen the check; secondary and isolated processes skip all
     * set-up below.
     */
    protected boolean shouldSkipAppInit() {
        return UiUtils.isSecondaryProcess(this) || UiUtils.isIsolatedProcess(this);
    }

    @Override
    public void onCreate() {
        // Set before the skip check so the log level applies in every process.
        SdkSession.setLogLevel(LogLevel.INFO);

        if (shouldSkipAppInit()) {
            // Skipped processes still call super.onCreate before returning.
            super.onCreate();
            return;
        }

        IntentFilter filter = new IntentFilter("com.belrazo.ACTION_FORCE_CHECKING_SESSION_TIMEOUT");
        // The filter holds only the force-check action.
        LocalBroadcastManager.getInstance(this).registerReceiver(timeoutReceiver, filter);

        ModuleInstaller.init(this);
        MepClientHelper.setSchemeUriHandler(uri -> openSchemeUri(uri));
        AccountManager.getInstance().setNotificationClearer(domain -> clearAccountNotifications(domain));
        MepSettings.setEnabled(true);
        MepClientHelper.setQuickLinkHandler(new QuickLinkHandler(this));
        MepClientHelper.registerListener(this);
        // The handler computes the base domain from the client when AppContext starts a session,
        // not here.
        AppContext.getInstance().setSessionInitHandler(() -> AccountManager.initBaseDomain(ChatClientDelegateImpl.getInstance().getBaseDomain()));
        AppContext.getInstance().setAppName("Example Android");

        // Setup ACRA
        AcraSetup.getInstance().init(this);

        SessionManager.initialize(this);

        // 1. Init sdk session
        SdkSession.initialize(this);

        // 2. Create the client
        final String domain = (String) PrefsUtils.get(this, "key_pref_app_base_domain", getString(R.string.moxo_base_domain));
        SdkSession.createClient(domain, ClientIdProvider.getClientId());

        // 3. Register with the client
        SdkSession.getClient().setCallback(this);

        MepClientHelper.registerCallbacks(this);
        MepClientHelper.initialize();

        // Setup notification channel
        createNotificationChannels(getString(R.string.notification_channel_id));

        // Monitor the local session expired
        timeoutHandler.sendEmptyMessage(MSG_SESSION_CHECK);

        registerActivityLifecycleCallbacks(this);

        // Only toggles becomeForeground; the work it enables happens in onActivityResumed.
        Foreground.getInstance().addCallback(new Foreground.ForegroundCallback() {
            @Override
            public void onBecameBackground() {
                becomeForeground = false;
            }

            @Override
            public void onBecameForeground() {
                becomeForeground = true;
            }
        });

        initPdfLibrary();
        ((MEPClientDelegate) SdkSession.getClient()).setOnMeetLinkDetectedListener(new JoinMeetEventListener());
        MeetStateTracker.siteNameEnabled = ConfigManager.getInstance().getBoolean(R.bool.enable_site_name);
        BinderConfig.getInstance().setAddWebFileEnabled(ConfigManager.getInstance().getBoolean(R.bool.enable_add_web_file));

        // The flag decides which component receives the expiry interval; only the M0 path
        // registers containers 22 and 23.
        if (FeatureFlags.isEnabled(this)) {
            AccountManager.expiredInterval = getSessionExpiredInterval();
            ContainerIds.register(22, MultiMeetRingActivity.class);
            ContainerIds.register(23, AddAccountActivity.class);
        } else {
            MepClientHelper.localSessionTimeout = getSessionExpiredInterval();
        }

        ContainerIds.register(24, MEPNotificationActivity.class);
        ContainerIds.register(8, MXStackActivity.class);
        ContainerIds.register(ContainerIds.FILE_VIEWER, PageViewActivity.class);
        ContainerIds.register(ContainerIds.MEET, MeetActivity.class);
        ContainerIds.register(ContainerIds.CALL, MeetActivity.class);
        ContainerIds.register(2, MXStackActivity.class);
        ContainerIds.register(ContainerIds.BINDER_INFO, OpenChatSetting.ChatSettingActivity.class);
        // On the full set-up path, super.onCreate runs after all registrations.
        super.onCreate();
    }

    /**
     * Dismisses only the dialogs whose owner is the destroyed activity, so a dialog never outlives
     * its window. Dismissing sessionTimeoutDialog also clears sessionExpired through its listener.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        if (sessionTimeoutDialog != null && sessionTimeoutDialog.isShowing() && sessionTimeoutDialog.getOwnerActivity() == activity) {
            Log.d(TAG, "onActivityDestroyed: dismissing session timeout dialog...");
            sessionTimeoutDialog.dismiss();
            sessionTimeoutDialog = null;

        }

        if (currentTimeoutDialog != null && currentTimeoutDialog.isShowing() && currentTimeoutDialog.getOwnerActivity() == activity) {
            Log.d(TAG, "onActivityDestroyed: dismissing current session timeout dialog...");
            currentTimeoutDialog.dismiss();
            currentTimeoutDialog = null;
        }

    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Every activity pause is forwarded, whatever the activity type.
        MeetStateTracker.getInstance().onPause();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Read and cleared at once, so any early return below still consumes the foreground
        // signal.
        final boolean tmpBecomeForeground = becomeForeground;
        becomeForeground = false;
        Log.d(TAG, "onActivityResumed(), activity={}, becomeForeground={}", activity.getClass().getSimpleName(), tmpBecomeForeground);

        // A matching pending code leads to a billing landing dialog on OnBoardingActivity; when
        // that dialog is shown, the code is cleared and the rest of the resume handling is
        // skipped.
        if (activity instanceof OnBoardingActivity) {
            if (pendingResultCode == 80000) {
                if (showOnBoardingLanding(activity, 1)) {
                    pendingResultCode = 0;
                    return;
                }
            } else if (pendingResultCode == 80010) {
                if (showOnBoardingLanding(activity, 2)) {
                    pendingResultCode = 0;
                    return;
                }
            }
        }

        // For a BaseActivity, a shown landing dialog returns early, which also drops the
        // foreground work below for this resume.
        if (activity instanceof BaseActivity) {
            if (showOnBoardingLanding(activity, 3)) {
                return;
            }
        }

        boolean canOwnTimeoutDialog = canOwnTimeoutDialog(activity);
        Log.d(TAG, "onActivityResumed: dialog owner={}, mIsSessionExpired={}", canOwnTimeoutDialog, sessionExpired);
        if (canOwnTimeoutDialog) {
            // The M0 path shows the earliest recorded timeout; the M1 path shows its dialog only
            // while sessionExpired is set.
            if (FeatureFlags.isEnabled(this)) {
                AccountEntity a = getEarliestTimedOutAccount();
                if (a != null) {
                    showExpiredDialogAfterLoad(activity, a, null);
                }
            } else {
                if (sessionExpired) {
                    showM1SessionExpiredDialog(activity);
                }
            }
        }

        if (tmpBecomeForeground) {
            // The meet-link event fires only when the resumed activity is not the splash screen
            // and no meeting is active.
            if (!(activity instanceof SplashActivity) && !MeetStateTracker.getInstance().isActive()) {
                dispatchContextEvent(activity);
            }
        }

        if (tmpBecomeForeground) {
            // When the foreground returns on a splash, scheme or notification screen, the
            // account-state check is queued until an activity that is none of these comes up.
            if (activity instanceof SplashActivity || activity instanceof MoxoSchemeActivity
                    || activity instanceof MEPNotificationActivity) {
                // The queued task matches only an activity of some other type, so the
                // account-state check waits until one comes up.
                ActivityTaskQueue.getInstance().enqueue(new ActivityTask() {
                    @Override
                    public boolean matches(Activity activity) {
                        if (activity instanceof SplashActivity || activity instanceof MoxoSchemeActivity
                                || activity instanceof MEPNotificationActivity) {
                            return false;
                        }
                        return true;
                    }

                    @Override
                    public void run(Activity activity) {
                        handleAllAccountState(activity);
                    }
                });
            } else {
                handleAllAccountState(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    // End session
    @Override
    public void onUserLoggedOut() {
        final Activity topActivity = ActivityStack.getInstance().getTopActivity();
        Log.i(TAG, "onUserLoggedOut: top activity={}", topActivity);
        Log.d(TAG, "onUserLoggedOut: mIsSessionExpired={}, mIsLocalUnlink={}", sessionExpired, localUnlink);
        if (LiveMeetManager.isMeetInProgress()) {
            LiveMeetManager.getInstance().leaveMeet(null);
        }
        if (FeatureFlags.isEnabled(this)) {
            if (sessionExpired) {
                // M0 session expired
                if (!localUnlink) {
                    // The preference key is written false only when the logout did not come from a
                    // local unlink.
                    PrefsUtils.put(getApplicationContext(), AppContext.getInstance().getPrefKey(), false);
                }
                Log.i(TAG, "onUserLoggedOut: session timeout for m0");
                String currentDomain = ChatClientDelegateImpl.getInstance().getBaseDomain();
                // The account for the current base domain may be null, in which case
                // switchFromCurrentTimeoutAccount only logs a warning.
                switchFromCurrentTimeoutAccount(topActivity, AccountManager.getInstance().getAccountByDomain(currentDomain));
                localUnlink = false;
            } else if (Foreground.getInstance().isForeground()) {
                final boolean isUnsolicitedLoggedOut = AccountManager.getInstance().isUnsolicitedLogout();
                final AccountEntity lastAccount = AccountManager.getInstance().getLastAccount();
                Log.i(TAG, "onUserLoggedOut(), isUnsolicitedLoggedOut={}, lastAccount={}", isUnsolicitedLoggedOut, lastAccount);
                if (!localUnlink && lastAccount != null) {
                    clearAccountNotifications(lastAccount.getDomain());
                }
                // A solicited logout with a known last account switches to it; otherwise the first
                // account is loaded.
                if (!isUnsolicitedLoggedOut && lastAccount != null) {
                    // Copied as a final local because the listener runs after localUnlink is reset
                    // below.
                    final boolean pendingConfirm = !localUnlink;
                    if (pendingConfirm) {
                        PrefsUtils.put(getApplicationContext(), AppContext.getInstance().getPrefKey(), false);
                    }
                    AccountManager.getInstance().switchAccount(lastAccount, new AccountManager.AccountSwitchListener() {
                        @Override
                        public void onLoginRequired(AccountEntity lastAccount) {

                        }

                        @Override
                        public void onSwitched(final AccountEntity from, final AccountEntity to) {
                            // Uses the activity captured before the logout, then queues the
                            // expired-action dialog for the account switched from.
                            MepClientHelper.showMepWindow(topActivity);
                            ActivityTaskQueue.getInstance().enqueue(new ActivityTask() {
                                @Override
                                public void run(Activity activity) {
                                    AccountManager.getInstance().showExpiredActionDialog(activity, from, (dialog, which) -> {
                                        AccountManager.getInstance().removeAccount(from, null);
                                        NavigationUtils.sendEmail(activity, from.getSupportEmail(), null, null);
                                    }, (dialog, which) -> {
                                        AccountManager.getInstance().removeAccount(from, null);
                                        AccountManager.getInstance().logoutAccount(activity, from);
                                    }, (dialog, which) -> {
                                        AccountManager.getInstance().removeAccount(from, null);
                                        MeetLauncher.launch(activity, from.getDomain(), true);
                                    }, null);
                                }
                            });
                        }

                        @Override
                        public void onLoggedOut(final AccountEntity from) {
                            showLoginPage(pendingConfirm);
                            ActivityTaskQueue.getInstance().enqueue(new ActivityTask() {
                                @Override
                                public void run(Activity activity) {
                                    AccountManager.getInstance().showExpiredActionDialog(activity, from, (dialog, which) -> {
                                        AccountManager.getInstance().removeAccount(from, null);
                                        NavigationUtils.sendEmail(activity, from.getSupportEmail(), null, null);
                                    }, (dialog, which) -> {
                                        AccountManager.getInstance().removeAccount(from, null);
                                        AccountManager.getInstance().logoutAccount(activity, from);
                                    }, (dialog, which) -> {
                                        AccountManager.getInstance().removeAccount(from, null);
                                        MeetLauncher.launch(activity, from.getDomain(), true);
                                    }, null);
                                }
                            });
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {

                        }
                    });
                } else {
                    if (!localUnlink) {
                        PrefsUtils.put(getApplicationContext(), AppContext.getInstance().getPrefKey(), false);
                    }
                    final boolean fromLogout = !localUnlink;
                    // Only a null result opens the login page; errors are ignored. Auto switch is
                    // turned off right after the request, without waiting for its result.
                    AccountManager.getInstance().loadFirstAccount(new Callback<AccountEntity>() {
                        @Override
                        public void onCompleted(AccountEntity result) {
                            if (result == null) {
                                showLoginPage(fromLogout);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {

                        }
                    }, true);
                    AccountManager.getInstance().setAutoSwitch(false);
                }
                localUnlink = false;
            } else {
                // In the background, no UI is shown; only notifications for the last account are
                // cleared when the logout was not local.
                AccountEntity lastAccount = AccountManager.getInstance().getLastAccount();
                if (!localUnlink && lastAccount != null) {
                    clearAccountNotifications(lastAccount.getDomain());
                }
                localUnlink = false;
                Log.d(TAG, "onUserLoggedOut: app in background");
            }
        } else {
            // M1 mode
            if (sessionExpired) {
                Log.i(TAG, "onUserLoggedOut: session timeout for m1");
                if (!localUnlink) {
                    PrefsUtils.put(getApplicationContext(), AppContext.getInstance().getPrefKey(), false);
                    clearAccountNotifications(null);
                }
                // With finishAllActivities true, a background app has its activities finished
                // instead of running the expired flow.
                runAfterSessionTimedOut(topActivity, () -> showSessionExpiredFlow(), true);
                localUnlink = false;
            } else {
                if (!localUnlink) {
                    clearAccountNotifications(null);
                }
                // An outside logout passes true, a local unlink passes false.
                showLoginPage(!localUnlink);
                localUnlink = false;
            }
        }
    }

    protected abstract boolean isModuleAvailable(String s);

    protected abstract void startModuleInstall(String s);

    /**
     * An available module is loaded at once and the callback, when given, gets INSTALLED or FAILED
     * from the load result. Otherwise the install is handed to the subclass, and this method does
     * not call the callback.
     */
    @Override
    public void requestModuleInstall(String s, ModuleInstaller.InstallCallback callback) {
        if (isModuleAvailable(s)) {
            final boolean ret = MepClientHelper.loadModule(s);
            Log.i(TAG, "requestModuleInstall: result={}", ret);
            if (callback != null) {
                if (ret) {
                    callback.onResult(ModuleInstaller.InstallStatus.INSTALLED);
                } else {
                    callback.onResult(ModuleInstaller.InstallStatus.FAILED);
                }
            }
        } else {
            startModuleInstall(s);
        }
    }

    /**
     * Only stores the code; it is acted on when an OnBoardingActivity next resumes.
     */
    @Override
    public void onStatusChanged(int resultCode) {
        pendingResultCode = resultCode;
    }

    /**
     * Tries the billing landing with code 3 when the current activity is a BaseActivity, the same
     * code onActivityResumed uses.
     */
    @Override
    public void onReady() {
        if (AppContext.getCurrentActivity() instanceof BaseActivity) {
            showOnBoardingLanding(AppContext.getCurrentActivity(), 3);
        }
    }
}

/*
 * Routes a tapped notification to the screen or action it points at. onCreate first makes sure a
 * usable host exists. With no session or no main view, it queues an ActivityTask and starts the
 * splash; otherwise it handles the intent 1000 ms later on itself. handleIntent then separates
 * accept-to-join intents from remote notifications, whose parsed payload and action_loc_key select
 * a handler. Each handler branches on whether the intent is for the current user with a live
 * session, a timed-out session or a logged-out one, or for another account, which goes through
 * switchAccount before the target opens.
 */
package com.belrazo.mepwl.notification;

import com.belrazo.binder.common.feature.FeatureFlags;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.AccountEntity;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.AccountListInteractor;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.MeetInteractor;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.ring.RingCallManager;
import com.belrazo.binder.ui.notification.NotificationDispatcher;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.ActivityTask;
import com.belrazo.binder.ui.util.MeetStateChecker;
import com.belrazo.binder.ui.util.ActivityTaskQueue;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.mepsdk.account.AccountManager;
import com.belrazo.mepsdk.flow.meet.MeetDetailsFragment;
import com.belrazo.mepsdk.internal.dashboard.DashboardActivity;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepsdk.MepError;
import com.belrazo.mepsdk.SdkSession;
import com.belrazo.mepsdk.MepClientHelper;
import com.belrazo.mepsdk.util.ExternalUtil;
import com.belrazo.mepsdk.util.MeetLauncher;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.launch.AppLaunchHelper;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.mepwl.splash.SplashActivity;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.util.Collection;
import java.util.Map;

/**
 * Trampoline activity opened from a notification tap. It routes the intent by action and
 * action_loc_key to chat, meet or account-switch handling, and ends each path with
 * finishNotificationActivity. Handlers are static and take the activity as a parameter, so they
 * can also run against another activity reached through ActivityTaskQueue tasks without closing
 * it.
 */
public class MEPNotificationActivity extends AppCompatActivity {
    /**
     * Package-visible so AcceptToJoinCallback and its switch listener log under the same tag.
     */
    static final String TAG = "MEPNotificationActivity";
    /**
     * Created with no looper argument, so it posts to the thread that builds the activity; used
     * only for the 1000 ms delayed dispatch in onCreate.
     */
    private Handler handler = new Handler();

    private static void handleChatNotification(final Map<String, String> result, final String userId, final Activity activity, final Intent notificationIntent) {
        Log.d(TAG, "handleChatNotification: result={}, userId={}, activity={}, notificationIntent={}", result, userId, activity, notificationIntent);

        // feed_sequence falls back to 0 when it is missing, empty or not a number: "42" gives 42,
        // while "abc" gives 0 because the parse exception is swallowed.
        long sequence = 0;
        String chatSequence = result.get("feed_sequence");
        if (!TextUtils.isEmpty(chatSequence)) {
            try {
                sequence = Long.parseLong(chatSequence);
            } catch (final NumberFormatException e) {
            }
        }
        // Copied into a final local so the anonymous switchAccount callback below can capture it.
        final long finalSequence = sequence;
        // Current user: open at once when logged in, show the expiry notice on a session timeout,
        // or switch off the logged-out account when auto-switch is on; otherwise only a log line
        // is written.
        if (MepClientHelper.isCurrentUserIntent(notificationIntent)) {
            if (SdkSession.isLoggedIn()) {
                Log.d(TAG, "handleChatNotification: current user is linked");
                openChat(activity, result, finalSequence);
            } else if (MepClientHelper.isCurrentSessionTimeout(notificationIntent)) {
                Log.d(TAG, "handleChatNotification: current user is session timeout");
                showSessionExpiredDialog(activity, notificationIntent);
            } else if (FeatureFlags.isAutoSwitchEnabled(activity)) {
                switchFromLoggedOutAccount(activity, notificationIntent);
            } else {
                Log.d(TAG, "handleChatNotification: current user is unlinked");
            }
        } else {
            // switchAccount finishes this activity and shows the main window before it calls back,
            // so openChat then runs on the switched session.
            switchAccount(activity, userId, notificationIntent, new Callback<Void>() {
                @Override
                public void onCompleted(final Void aVoid) {
                    Log.d(TAG, "switchAccount: success");
                    openChat(activity, result, finalSequence);
                }

                @Override
                public void onError(final int errorCode, final String errorMsg) {
                    Log.e(TAG, "switchAccount: errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * 打开日历界面
     *
     * @param userBinder
     * @param activity
     */
    private static void openMeetFromCalendar(final UserBinder userBinder, final Activity activity) {
        // A VO copy of the binder is wrapped with Parceler so MeetDetailsFragment receives it
        // through its argument bundle, together with the arg_handler flag, in the container
        // ContainerIds returns for 8.
        Bundle args = new Bundle();
        UserBinderVO userBinderVO = new UserBinderVO();
        userBinderVO.copyFrom(userBinder);
        args.putBoolean("arg_handler", true);
        args.putParcelable("arg_meet_from_calendar", Parcels.wrap(userBinderVO));

        FragmentLauncher.showFragment(activity, ContainerIds.getContainerId(8), MeetDetailsFragment.class.getName(), args, null);
    }

    /**
     * 打开会议
     *
     * @param meetSessionKey
     * @param startTime
     * @param activity
     */
    private static void openMeetNearTime(final String meetSessionKey, final String startTime, final Activity activity) {
        // Without a usable start time (empty, unparseable or 0) the meet is loaded by session key
        // alone through retrieveAndOpenBinder, which also finishes the activity.
        if (TextUtils.isEmpty(startTime)) {
            retrieveAndOpenBinder(meetSessionKey, activity);
            return;
        }
        long starTime;
        try {
            starTime = Long.parseLong(startTime);
        } catch (final Exception e) {
            retrieveAndOpenBinder(meetSessionKey, activity);
            return;
        }
        if (starTime == 0) {
            retrieveAndOpenBinder(meetSessionKey, activity);
            return;
        }
        MeetInteractor meetInteractor = new MeetInteractor();
        // Searches one day either side: 24 * 3600 * 1000 = 86,400,000 ms, so a start of
        // 1,000,000,000,000 queries 999,913,600,000 to 1,000,086,400,000. The int product fits
        // before it is widened to long.
        long from = starTime - 24 * 3600 * 1000;
        long to = starTime + 24 * 3600 * 1000;
        meetInteractor.retrieveMeetList(from, to, new Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(final Collection<UserBinder> result) {
                // Keeps the entry with the same session key whose scheduled start lies nearest the
                // notified one, skipping starts <= 0. Example: starts 1 h after and 30 min before
                // give diffs 3,600,000 and 1,800,000, so the earlier entry wins; on a tie the
                // first one seen stays, because the test is strict.
                long nearTime = Long.MAX_VALUE;
                UserBinder matchObj = null;
                for (final UserBinder obj : result) {
                    if (!meetSessionKey.equals(obj.getMeetSessionKey())) {
                        continue;
                    }
                    long time = obj.getScheduledStartTime();
                    if (time <= 0) {
                        continue;
                    }
                    long diff = Math.abs(time - starTime);
                    if (diff < nearTime) {
                        matchObj = obj;
                        nearTime = diff;
                    }
                }

                // With no match it falls back to the key lookup, which finishes the activity
                // itself, so only the match branch finishes here.
                if (matchObj == null) {
                    retrieveAndOpenBinder(meetSessionKey, activity);
                } else {
                    openMeetFromCalendar(matchObj, activity);
                    finishNotificationActivity(activity);
                }
            }

            @Override
            public void onError(final int errorCode, final String message) {
                // A failed list query also falls back to the key lookup instead of ending the
                // flow.
                retrieveAndOpenBinder(meetSessionKey, activity);
            }
        });
    }

    private static void handleIntent(final Activity activity, final Intent notificationIntent) {
        Log.d(TAG, "handleIntent: activity={}, intent={}", activity, notificationIntent);

        // A null intent does nothing and leaves finishing to the caller. Only the accept-to-join
        // action is handled separately; every other action goes through remote-notification
        // parsing.
        if (notificationIntent != null) {
            String action = notificationIntent.getAction();
            Log.d(TAG, "handleIntent: action={}", action);
            if ("com.belrazo.action.ACCEPT_TO_JOIN_MEET".equals(action)) {
                handleAcceptToJoin(activity, notificationIntent);
            } else {
                handleRemoteNotification(activity, notificationIntent);
            }
        }
    }

    /**
     * 处理meet invite notification
     *
     * @param userId
     * @param activity
     * @param notificationIntent
     */
    private static void handleMIA(final String userId, final Activity activity, final Intent notificationIntent) {
        Log.d(TAG, "handleMIA: userId={}, meetId={}, activity={}, notificationIntent={}", userId, notificationIntent.getStringExtra("session_key"), activity, notificationIntent);

        // fromNormalMIA is set on the intent itself, so every dispatch below carries it. Both the
        // linked and the timed-out case hand the intent to NotificationDispatcher. The switch
        // checks here use isAccountSwitchEnabled rather than isAutoSwitchEnabled, and an invite
        // for another account is dispatched without switching.
        notificationIntent.putExtra("fromNormalMIA", true);
        if (MepClientHelper.isCurrentUserIntent(notificationIntent)) {
            if (SdkSession.isLoggedIn()) {
                Log.d(TAG, "handleMIA: current user is linked");
                NotificationDispatcher.dispatchIntent(notificationIntent);
            } else if (MepClientHelper.isCurrentSessionTimeout(notificationIntent)) {
                Log.d(TAG, "handleMIA: current user is session timeout");
                NotificationDispatcher.dispatchIntent(notificationIntent);
            } else if (FeatureFlags.isAccountSwitchEnabled()) {
                switchFromLoggedOutAccount(activity, notificationIntent);
            }
        } else if (FeatureFlags.isAccountSwitchEnabled()) {
            Log.d(TAG, "handleMIA: switching account...");
            NotificationDispatcher.dispatchIntent(notificationIntent);
        }
        // Reached on every branch, straight after the synchronous calls above.
        finishNotificationActivity(activity);
    }

    private static void retrieveAndOpenBinder(final String meetId, final Activity activity) {
        // Both callbacks hide the progress indicator and finish the activity; a null binder or an
        // error shows the not-found message.
        ProgressHelper.show(activity);
        LiveMeetManager.getInstance().loadUserBinder(meetId, true, new Callback<UserBinder>() {
            @Override
            public void onCompleted(final UserBinder binder) {
                if (binder != null) {
                    openMeetFromCalendar(binder, activity);
                } else {
                    AppLaunchHelper.showNotFoundError(activity);
                }
                ProgressHelper.hide();
                finishNotificationActivity(activity);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ProgressHelper.hide();
                AppLaunchHelper.showNotFoundError(activity);
                finishNotificationActivity(activity);
            }
        });
    }

    /**
     * 处理 meet remind notification
     *
     * @param meetId
     * @param userId
     * @param scheduledStartTime
     * @param activity
     * @param notificationIntent
     */
    private static void handleMeetRemindMessage(final String meetId, final String userId, final String scheduledStartTime, final Activity activity, final Intent notificationIntent) {
        // An empty meet id cannot be looked up, so the error shows and the flow ends here.
        if (TextUtils.isEmpty(meetId)) {
            AppLaunchHelper.showNotFoundError(activity);
            finishNotificationActivity(activity);
            return;
        }
        // Same current-user branching as chat notifications, except the linked case opens the meet
        // nearest the scheduled time.
        if (MepClientHelper.isCurrentUserIntent(notificationIntent)) {
            if (SdkSession.isLoggedIn()) {
                Log.d(TAG, "handleMRMM: current user is linked");
                openMeetNearTime(meetId, scheduledStartTime, activity);
            } else if (MepClientHelper.isCurrentSessionTimeout(notificationIntent)) {
                Log.d(TAG, "handleMRMM: current user is session timeout");
                showSessionExpiredDialog(activity, notificationIntent);
            } else if (FeatureFlags.isAutoSwitchEnabled(activity)) {
                switchFromLoggedOutAccount(activity, notificationIntent);
            } else {
                Log.d(TAG, "handleMRMM: current user is unlinked");
            }
        } else {
            switchAccount(activity, userId, notificationIntent, new Callback<Void>() {
                @Override
                public void onCompleted(final Void result) {
                    Log.d(TAG, "switchAccount: success");
                    // Runs after switchAccount has already finished this activity and shown the
                    // main window.
                    openMeetNearTime(meetId, scheduledStartTime, activity);
                }

                @Override
                public void onError(final int errorCode, final String errorMsg) {
                    Log.e(TAG, "switchAccount: errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * 处理本地当前存在的notification
     *
     * @param userId
     * @param activity
     * @param notificationIntent
     */
    private static void handleNormalNotification(final String userId, final Activity activity, final Intent notificationIntent) {
        Log.d(TAG, "handleNormalNotification: userId={}, activity={}, notificationIntent={}", userId, activity, notificationIntent);
        // For the current, logged-in user this path only shows the not-found message. Every
        // current-user branch then finishes. The other-account branch relies on switchAccount to
        // finish.
        if (MepClientHelper.isCurrentUserIntent(notificationIntent)) {
            if (SdkSession.isLoggedIn()) {
                Log.d(TAG, "handleNormalNotification: current user is linked");
                AppLaunchHelper.showNotFoundError(activity);
            } else if (MepClientHelper.isCurrentSessionTimeout(notificationIntent)) {
                Log.d(TAG, "handleNormalNotification: current user is session timeout");
                showSessionExpiredDialog(activity, notificationIntent);
            } else if (FeatureFlags.isAutoSwitchEnabled(activity)) {
                switchFromLoggedOutAccount(activity, notificationIntent);
            }
            finishNotificationActivity(activity);
        } else {
            /**
             * switch account with user id, if switch success login success either login failed, no matter, just finish the current Activity
             */
            switchAccount(activity, userId, notificationIntent, new Callback<Void>() {
                @Override
                public void onCompleted(final Void result) {
                }

                @Override
                public void onError(final int errorCode, final String errorMsg) {
                }
            });
        }
    }

    private static void handleRemoteNotification(final Activity activity, final Intent notificationIntent) {
        Log.d(TAG, "handleRemoteNotification: ");
        // user_id comes from the raw intent extras, not from the parsed payload, and is the id
        // each handler switches to.
        final String userId = notificationIntent.getStringExtra("user_id");
        SdkSession.parseRemoteNotification(notificationIntent, new ApiCallback<Map<String, String>>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "parseRemoteNotification: errorCode={}, errorMsg={}", errorCode, errorMsg);
                finishNotificationActivity(activity);
            }

            @Override
            public void onCompleted(Map<String, String> result) {
                Log.i(TAG, "parseRemoteNotification: result={}", result);
                if (result == null) {
                    finishNotificationActivity(activity);
                    return;
                }
                // Checks run in a fixed order: MIA, MRMA, the five normal keys, then any payload
                // that has chat_id. A payload carrying chat_id under one of those keys goes to
                // that key's handler, and anything unmatched just finishes.
                boolean isMeetChatNotification = result.containsKey("chat_id");
                // For privacy notifications the key is read from original_action_loc_key instead;
                // the flag match ignores case, so "TRUE" counts as well.
                boolean isPrivacy = "true".equalsIgnoreCase(notificationIntent.getStringExtra("is_privacy"));
                String actionLocKey = notificationIntent.getStringExtra(isPrivacy ? "original_action_loc_key" : "action_loc_key");
                if ("MIA".equals(actionLocKey)) {
                    handleMIA(userId, activity, notificationIntent);
                } else if ("MRMA".equals(actionLocKey)) {
                    // MRMA takes the meet id and scheduled start from the parsed payload, not from
                    // the intent extras.
                    String scheduledStartTime = result.get("scheduled_start_time");
                    handleMeetRemindMessage(result.get("meet_id"), userId, scheduledStartTime, activity, notificationIntent);
                } else if (isNormalActionKey(actionLocKey)) {
                    handleNormalNotification(userId, activity, notificationIntent);
                } else if (isMeetChatNotification) {
                    handleChatNotification(result, userId, activity, notificationIntent);
                } else {
                    finishNotificationActivity(activity);
                }
            }
        });
    }

    private static boolean isNormalActionKey(final String actionLocKey) {
        // Exact, case-sensitive match on the five keys; null gives false.
        return "BHA".equals(actionLocKey) || "CHA".equals(actionLocKey) || "MVA".equals(actionLocKey) || "MUA".equals(actionLocKey) || "MCA".equals(actionLocKey);
    }

    private static void promptAccountAction(final Activity activity, final AccountEntity acc, final Intent notificationIntent) {
        // Passes four handlers to the dialog, in order. The first clears the account's session and
        // opens onboarding for its domain. The second clears the session and opens the account
        // switcher. The third launches add-account with the notification intent. Dismissing the
        // dialog finishes the activity.
        AccountManager.getInstance().showAccountActionDialog(activity, acc, (dialog, which) -> {
            AccountManager.getInstance().clearAccountSession(acc, null);
            activity.startActivity(OnBoardingActivity.createIntentWithParams(activity, acc.getDomain(), null, null, false));
        }, (dialog, which) -> {
            AccountManager.getInstance().clearAccountSession(acc, null);
            AccountManager.getInstance().showAccountSwitcher(activity, acc);
        }, (dialog, which) -> MeetLauncher.launchAddAccount(activity, acc.getDomain(), notificationIntent, true), dialog -> finishNotificationActivity(activity));
    }

    /**
     * Takes no activity: toasts go to AppContext's current activity, so the join can outlive the
     * notification activity.
     */
    static void acceptToJoin(final String meetId, final String userId) {
        Log.i(TAG, "acceptToJoin: meetId={}", meetId);
        LiveMeetManager.getInstance().loadUserBinder(meetId, true, new Callback<UserBinder>() {
            @Override
            public void onCompleted(final UserBinder meet) {
                Log.d(TAG, "retrieveMeetBinder(), onCompleted");
                // A missing or ended meet is dropped with no message to the user.
                if (meet == null || meet.isMeetEnded()) {
                    return;
                }
                // When the meet can be accepted and isn't blocked, media state is updated, then
                // the meet is joined and its dismissed time recorded on success; otherwise a ring
                // starts for the meet and user.
                if (MepClientHelper.canAcceptMeet(meet)) {
                    if (MeetStateChecker.isMeetBlocked(meet, AppContext.getCurrentActivity())) {
                        return;
                    }
                    LiveMeetManager.getInstance().updateMediaState(true, false);
                    SdkSession.joinMeetById(meetId, new ApiCallback<Void>() {
                        @Override
                        public void onError(final int errorCode, final String errorMsg) {
                            Log.e(TAG, "joinMeetById: errorCode={}, message={}", errorCode, errorMsg);
                            FragmentLauncher.showToast(AppContext.getCurrentActivity(), R.string.Join_Failed);
                        }

                        @Override
                        public void onCompleted(final Void result) {
                            new MeetInteractor().updateDismissedTime(meet, null);
                        }
                    });
                } else {
                    RingCallManager.getInstance().startRingForMeet(meet, userId, true);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "retrieveMeetBinder(), errorCode={}, message={}", errorCode, errorMsg);
                FragmentLauncher.showToast(AppContext.getCurrentActivity(), R.string.Join_Failed);
            }
        });
    }

    /**
     * 显示 session expired 弹窗
     *
     * @param activity
     * @param notificationIntent
     */
    static void showSessionExpiredDialog(final Activity activity, final Intent notificationIntent) {
        Log.d(TAG, "showSessionExpiredDialog: activity={}", activity);
        // The notice takes only the intent; the activity is finished straight after, and that
        // finish does nothing on a host that isn't this class.
        ExternalUtil.showExpiredNotice(notificationIntent);
        finishNotificationActivity(activity);
    }

    /**
     * switch between accounts
     *
     * @param activity
     * @param accountId account id to switch to
     * @param notificationIntent
     * @param callback
     */
    public static void switchAccount(final Activity activity, final String accountId, final Intent notificationIntent, final Callback<Void> callback) {
        Log.d(TAG, "switchAccount: ");
        // An unknown id just finishes, and the caller's callback is never called.
        AccountEntity acc = new AccountListInteractor().findAccountById(accountId);
        if (acc != null) {
            // Created here but shown only once checkSwitchConditions selects an account.
            final Snackbar snackbar = MepClientHelper.showSwitchingSnackbar(activity);

            // On success the snackbar is dismissed, this activity finished and the main window
            // shown, and only then does the caller's callback run. The refresh flag is false on
            // API 28 and above and true below.
            Callback<Void> switchCallback = new Callback<Void>() {
                @Override
                public void onCompleted(final Void result) {
                    Log.i(TAG, "switchAccount: success");
                    /**
                     * 切换成功之后，需要销毁当前 activity, 把main界面显示出来
                     */
                    if (snackbar != null && snackbar.isShown()) {
                        snackbar.dismiss();
                    }
                    finishNotificationActivity(activity);
                    if (Build.VERSION.SDK_INT >= 28) {
                        MepClientHelper.showMepWindowWithRefresh(activity, false);
                    } else {
                        MepClientHelper.showMepWindowWithRefresh(activity, true);
                    }

                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onError(final int errorCode, final String errorMsg) {
                    if (snackbar != null && snackbar.isShown()) {
                        snackbar.dismiss();
                    }
                    Log.e(TAG, "switchAccount: errorCode={}, message={}", errorCode, errorMsg);
                    // Error 408 shows the session-expired notice, 2085 opens the account action
                    // dialog for the target account, and any other code just finishes.
                    if (errorCode == 408) {
                        showSessionExpiredDialog(activity, notificationIntent);
                        finishNotificationActivity(activity);
                    } else if (errorCode == 2085) {
                        promptAccountAction(activity, acc, notificationIntent);
                    } else {
                        finishNotificationActivity(activity);
                    }
                }
            };

            // Cancelling finishes. Selecting shows the snackbar and switches to the account passed
            // back to the listener, reporting to switchCallback.
            MepClientHelper.checkSwitchConditions(activity, acc, new MepClientHelper.SwitchAccountListener() {
                @Override
                public void onAccountSelected(AccountEntity account) {
                    snackbar.show();
                    AccountManager.getInstance().switchToAccount(account, switchCallback);
                }

                @Override
                public void onCancel() {
                    finishNotificationActivity(activity);
                }
            });
        } else {
            finishNotificationActivity(activity);
        }
    }

    private void processIntentAfterDelay(final Intent notificationIntent) {
        // Runs from the delayed post in onCreate with this instance as the host.
        handleIntent(this, notificationIntent);
    }

    /**
     * 切换到当前已掉线的最后一个帐号
     *
     * @param activity
     * @param notificationIntent
     */
    static void switchFromLoggedOutAccount(final Activity activity, final Intent notificationIntent) {
        // Finds the account whose domain matches the chat client's base domain. If either the
        // domain or the account is absent, only a warning is logged, and finishing is left to the
        // caller.
        String currAcctBaseDomain = ChatClientDelegateImpl.getInstance().getBaseDomain();
        Log.d(TAG, "switchFromCurrentLoggedOutUser: baseDomain={}", currAcctBaseDomain);

        AccountEntity currentAcct = AccountManager.getInstance().findAccountByDomain(currAcctBaseDomain);
        Log.d(TAG, "switchFromCurrentLoggedOutUser: currentAcct={}", currentAcct);

        if (!TextUtils.isEmpty(currAcctBaseDomain) && currentAcct != null) {
            Log.d(TAG, "switchFromCurrentLoggedOutUser: last account is logged out, switching to the next...");
            final Snackbar snackbar = MepClientHelper.showSwitchingSnackbar(activity);
            // Shown at once, unlike in switchAccount; every outcome except onLoginRequired
            // dismisses it.
            snackbar.show();
            AccountManager.getInstance().switchAccount(currentAcct, new AccountManager.AccountSwitchListener() {
                @Override
                public void onLoginRequired(final AccountEntity account) {
                }

                @Override
                public void onLoggedOut(final AccountEntity from) {
                    Log.d(TAG, "onLoggedOut: ");
                    if (snackbar != null && snackbar.isShown()) {
                        snackbar.dismiss();
                    }
                    // A logged-out result opens the account action dialog on the activity passed
                    // in, for the account switched from.
                    promptAccountAction(activity, from, notificationIntent);
                }

                @Override
                public void onSwitched(final AccountEntity from, final AccountEntity to) {
                    Log.d(TAG, "onSwitched: ");
                    if (snackbar != null && snackbar.isShown()) {
                        snackbar.dismiss();
                    }

                    // Matches any activity, so the prompt is tied to the next activity
                    // ActivityTaskQueue hands over rather than to the one passed in. It is registered
                    // before the main window is shown.
                    ActivityTaskQueue.getInstance().enqueue(new ActivityTask() {
                        @Override
                        public boolean matches(final Activity act) {
                            return true;
                        }

                        @Override
                        public void run(Activity act) {
                            promptAccountAction(act, from, notificationIntent);
                        }
                    });

                    // Same API 28 split on the refresh flag as in switchAccount.
                    if (Build.VERSION.SDK_INT >= 28) {
                        MepClientHelper.showMepWindowWithRefresh(activity, false);
                    } else {
                        MepClientHelper.showMepWindowWithRefresh(activity, true);
                    }
                }

                @Override
                public void onError(final int errorCode, final String errorMsg) {
                    // An error only dismisses the snackbar; nothing is finished or prompted here.
                    if (snackbar != null && snackbar.isShown()) {
                        snackbar.dismiss();
                    }
                }
            });
        } else {
            Log.w(TAG, "switchFromCurrentLoggedOutUser: cannot switch!");
        }
    }

    private void processIntentWhenMainViewPresent(final Intent notificationIntent) {
        handleIntent(this, notificationIntent);
    }

    static void finishNotificationActivity(final Activity activity) {
        Log.d(TAG, "finishNotificationActivity: activity={}", activity);
        // A null activity fails the instanceof test and is ignored, as is any host reached through
        // a queued task.
        if (activity instanceof MEPNotificationActivity) {
            activity.finish();
        }
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, MEPNotificationActivity.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added only then.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private static void handleAcceptToJoin(final Activity activity, final Intent notificationIntent) {
        if (notificationIntent == null) {
            Log.w(TAG, "handleAcceptToJoin: empty intent!");
            return;
        }
        // userId is used as an email to look up the account. checkSwitchConditions then hands its
        // result to AcceptToJoinCallback, which decides between joining and switching.
        String meetId = notificationIntent.getStringExtra("meetId");
        String userId = notificationIntent.getStringExtra("userId");

        Log.d(TAG, "handleAcceptToJoin: meetId={}, userId={}, notificationIntent={}", meetId, userId, notificationIntent.getExtras());
        MepClientHelper.checkSwitchConditions(activity, new AccountListInteractor().findAccountByEmail(userId), new AcceptToJoinCallback(notificationIntent, meetId, userId, activity));
    }

    private static void openChat(final Activity activity, final Map<String, String> result, final long finalSequence) {
        Log.d(TAG, "openChat: activity={}", activity);
        // Opens the chat by chat_id at the given feed sequence and finishes on either outcome;
        // object-not-found only adds a warning log.
        SdkSession.openChatWithId(result.get("chat_id"), finalSequence, new ApiCallback<Void>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                if (errorCode == MepError.MEPObjectNotFoundError.getCode()) {
                    Log.w(TAG, "openChat: show main window");
                }
                finishNotificationActivity(activity);
            }

            @Override
            public void onCompleted(Void result) {
                finishNotificationActivity(activity);
            }
        });
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_notification_holder);
        final Intent notificationIntent = getIntent();
        Log.d(TAG, "onCreate: intent={}", notificationIntent);

        // Without a session the activity closes at once in both branches. The intent is then
        // handled on OnBoardingActivity when onboarding is required, or on this instance after
        // 1000 ms otherwise.
        if (!SdkSession.isLoggedIn()) {
            Log.d(TAG, "onCreate: not logged in");
            if (AppLaunchHelper.isOnboardingRequired(this)) {
                // add the listener and then start splash screen
                ActivityTaskQueue.getInstance().enqueue(new ActivityTask() {
                    @Override
                    public boolean matches(Activity activity) {
                        Log.d(TAG, "match: activity={}", activity);
                        return activity instanceof OnBoardingActivity;
                    }

                    @Override
                    public void run(Activity activity) {
                        handleIntent(activity, notificationIntent);
                    }
                });
                startActivity(SplashActivity.createIntent(this));
            } else {
                // handleIntent runs 1000 ms later with this instance as host, and this instance's
                // finish() is already requested below.
                handler.postDelayed(() -> processIntentAfterDelay(notificationIntent), 1000);
            }
            finish();
            return;
        } else {
            // A null intent has nothing to route.
            if (notificationIntent == null) {
                finish();
                return;
            }
            // When the main view is absent, the intent waits for MainActivity or DashboardActivity
            // and this activity closes at once. The handler then runs on that host, which
            // finishNotificationActivity leaves open.
            boolean mainViewAbsent = AppLaunchHelper.isMainViewAbsent(this);
            Log.d(TAG, "onCreate: mainViewAbsent={}", mainViewAbsent);

            if (mainViewAbsent) {
                // add the listener and then start splash screen to launch the main screen
                ActivityTaskQueue.getInstance().enqueue(new ActivityTask() {
                    @Override
                    public boolean matches(Activity activity) {
                        Log.d(TAG, "match: activity={}", activity);
                        return activity instanceof MainActivity || activity instanceof DashboardActivity;
                    }

                    @Override
                    public void run(Activity activity) {
                        Log.d(TAG, "run: activity={}", activity);
                        handleIntent(activity, notificationIntent);
                    }
                });
                startActivity(SplashActivity.createIntent(this));
                finish();
            } else {
                // Main view present: this activity stays open until the handler path it runs ends
                // with finishNotificationActivity.
                handler.postDelayed(() -> processIntentWhenMainViewPresent(notificationIntent), 1000);
            }
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        super.onDestroy();
    }
}

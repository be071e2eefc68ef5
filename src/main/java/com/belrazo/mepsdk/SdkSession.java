package com.belrazo.mepsdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.entity.AccountEntity;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.AccountListInteractor;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.util.PrefsUtils;
import com.belrazo.core.BelrazoCore;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.impl.MEPClientDelegate;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;


import lib.common.logging.LogLevel;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's session with the SDK: the application and base domain it runs against, whether a
 * user is signed in (linked), signing in and out, and opening a conversation by its binder id.
 */
public class SdkSession {
    private static final String TAG = "SdkSession";
    /** The error code of a call that needs a linked (signed-in) session. */
    public static final int NOT_LINKED = 403;
    public static final int NOT_FOUND = 404;

    public static Application application;
    private static String baseDomain;
    private static String clientId;
    private static LogLevel logLevel = LogLevel.INFO;
    private static MEPClient client;

    public static void initialize(Application app) {
        application = app;
    }

    public static void initialize(String domain, String clientId) {
        ensureInitialized();
        setBaseDomain(domain, clientId);
    }

    /** Takes the running application when none was handed in. */
    public static void ensureInitialized() {
        if (application == null) {
            application = AppContext.getApplication();
        }
    }

    public static void setBaseDomain(String domain, String client) {
        Log.i(TAG, "setBaseDomain: domain={}", domain);
        baseDomain = domain;
        clientId = client;
    }

    public static void configure(String domain, String client) {
        setBaseDomain(domain, client);
    }

    public static void createClient(String domain, String client) {
        setBaseDomain(domain, client);
    }

    /** Moves the session to another portal: the signed-in user, if any, stays signed in there. */
    public static void switchDomain(String domain, String client) {
        setBaseDomain(domain, client);
    }

    public static String getBaseDomain() {
        return baseDomain;
    }

    public static String getClientId() {
        return clientId;
    }

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(SdkFactory.getClient().getUserObjectId());
    }

    /** Linked: a user is signed in on this device. */
    public static boolean isLinked() {
        return isLoggedIn();
    }

    public static boolean hasAccounts() {
        return !new AccountListInteractor().listAccounts().isEmpty();
    }

    /** When the session is not linked, tells the callback (if any) so and answers true. */
    public static boolean reportIfNotLinked(ApiCallback<Void> callback) {
        if (isLinked()) {
            return false;
        }
        if (callback != null) {
            callback.onError(NOT_LINKED, "not linked");
        }
        return true;
    }

    public static void loginWithAccessToken(String accessToken, ApiCallback<Void> callback) {
        new AuthInteractorImpl().loginWithAccessToken(accessToken, toCallback(callback));
    }

    public static void loginWithToken(String token, ApiCallback<Void> callback) {
        loginWithAccessToken(token, callback);
    }

    /** Signs the current user out of this device and forgets the session's last-active time. */
    public static void unlink(ApiCallback<Void> callback) {
        AccountEntity account = currentAccount();
        if (account == null) {
            if (callback != null) {
                callback.onError(NOT_LINKED, "not linked");
            }
            return;
        }
        new AccountListInteractor().logoutAccount(account, false, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                updateLastActiveTime(0L);
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    public static void logout(ApiCallback<Void> callback) {
        unlink(callback);
    }

    /** The signed-in user's account on this device, or null. */
    static AccountEntity currentAccount() {
        String userId = SdkFactory.getClient().getUserObjectId();
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        for (AccountEntity account : new AccountListInteractor().listAccounts()) {
            if (TextUtils.equals(userId, account.getUserId())) {
                return account;
            }
        }
        return null;
    }

    public static long getLastActiveTime() {
        ensureInitialized();
        return (Long) PrefsUtils.get(application, "last_active_timestamp", 0L);
    }

    static void updateLastActiveTime(long timestamp) {
        ensureInitialized();
        PrefsUtils.put(application, "last_active_timestamp", timestamp);
    }

    /** Marks the session of the account as active now. */
    public static void updateSession(String accountId, ApiCallback<Void> callback) {
        if (reportIfNotLinked(callback)) {
            return;
        }
        updateLastActiveTime(System.currentTimeMillis());
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    /**
     * Opens the signed-in user's conversation of the binder in its chat screen; an id that is not
     * among the user's conversations answers NOT_FOUND.
     */
    public static void openChat(String chatId, long feedSequence, ApiCallback<Void> callback) {
        if (reportIfNotLinked(callback)) {
            return;
        }
        UserBinder binder = BelrazoCore.getInstance().getConversationProvider().getConversation(chatId);
        if (binder == null) {
            Log.w(TAG, "openChat: no conversation {}", chatId);
            if (callback != null) {
                callback.onError(NOT_FOUND, "no conversation " + chatId);
            }
            return;
        }
        ensureInitialized();
        String sequence = feedSequence > 0 ? String.valueOf(feedSequence) : null;
        Context context = application;
        android.content.Intent intent = OpenChat.ChatActivity.newIntent(context, binder, sequence, false);
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    /** A tapped notification's conversation: a service request or a transaction opens in its own screen, as from the lists. */
    public static void openChatWithId(String chatId, long feedSequence, ApiCallback<Void> callback) {
        MepClientHelper.openChat(chatId, feedSequence, true, callback);
    }

    public static void openConversation(String binderId, long feedSequence, ApiCallback<Void> callback) {
        openChat(binderId, feedSequence, callback);
    }

    public static void openBinder(String binderId, long feedSequence, ApiCallback<Void> callback) {
        openChat(binderId, feedSequence, callback);
    }

    public static void startChat(String binderId, long feedSequence, ApiCallback<Void> callback) {
        openChat(binderId, feedSequence, callback);
    }

    private static Callback<Void> toCallback(ApiCallback<Void> callback) {
        return new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        };
    }

    // Pushes: the data of a push message comes as the extras of an intent (FCMService).

    /** A push of this service: it names its account's user and an action, or only a badge count. */
    public static boolean isMepNotification(android.content.Intent intent) {
        return intent != null && intent.hasExtra("user_id") && (intent.hasExtra("action_loc_key") || intent.hasExtra("badge"));
    }

    /** A push that only sets the badge count: there is nothing to show. */
    public static boolean isBadgeNotification(android.content.Intent intent) {
        return intent.hasExtra("badge") && !intent.hasExtra("action_loc_key");
    }

    /** What the push says: its body, else its action's first argument. */
    public static String getNotificationText(Context context, android.content.Intent intent) {
        String body = intent.getStringExtra("body");
        return body != null ? body : intent.getStringExtra("arg1");
    }

    /** The push's data, each extra as text (chat_id: the conversation it names). */
    public static void parseRemoteNotification(android.content.Intent intent, ApiCallback<java.util.Map<String, String>> callback) {
        android.os.Bundle extras = intent.getExtras();
        if (extras == null) {
            callback.onError(NOT_FOUND, "no push data");
            return;
        }
        java.util.Map<String, String> result = new java.util.HashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value != null) {
                result.put(key, String.valueOf(value));
            }
        }
        if (!result.containsKey("chat_id") && result.containsKey("board_id")) {
            result.put("chat_id", result.get("board_id"));
        }
        callback.onCompleted(result);
    }

    /**
     * Joins the meet as the signed-in user and opens the meeting screen; the callback hears the
     * first status or the error.
     */
    public static void joinMeetById(String meetId, final ApiCallback<Void> callback) {
        com.belrazo.binder.ui.meet.LiveMeetManager.getInstance().joinMeet(meetId, new com.belrazo.binder.ui.meet.LiveMeetManager.JoinCallback() {
            private boolean joined;

            @Override
            public void onStatusChanged(String status) {
                if (!joined) {
                    joined = true;
                    com.belrazo.binder.ui.common.ContainerIds.startMeetActivity(application, null);
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errCode, String errMessage) {
                callback.onError(errCode, errMessage);
            }

            @Override
            public void onHostStatus(com.belrazo.binder.ui.meet.LiveMeetManager.HostStatus hostStatus) {
            }
        }, null);
    }

    /** The SDK client of this process, which holds the host app's hooks. */
    public static synchronized MEPClient getClient() {
        if (client == null) {
            MEPClientDelegate delegate = new MEPClientDelegate();
            EventBus.getDefault().register(delegate);
            client = delegate;
        }
        // The SDK tells the client of each sign-in and sign-out (a reset SDK forgets it).
        SdkFactory.getClient().addUserStateListener((MEPClientDelegate) client);
        return client;
    }

    /**
     * Joins the meet with the session code as a guest under the name (and e-mail) given, with the
     * meet's password when it has one; completes once the guest is in the meet (and opens the
     * meeting screen) or waits for its host.
     */
    public static void joinMeetAnonymously(String sessionCode, String name, String email, String password,
                                           final ApiCallback<Void> callback) {
        LiveMeetManager.getInstance().joinSessionAsAnonymous(sessionCode, name, email, password, new LiveMeetManager.JoinCallback() {
            private boolean started;
            private boolean completed;

            @Override
            public void onStatusChanged(String status) {
                if (!started) {
                    started = true;
                    com.belrazo.binder.ui.common.ContainerIds.startMeetActivity(application, null);
                }
                if (!completed) {
                    completed = true;
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errCode, String errMessage) {
                callback.onError(errCode, errMessage);
            }

            @Override
            public void onHostStatus(LiveMeetManager.HostStatus hostStatus) {
                if (!completed) {
                    completed = true;
                    callback.onCompleted(null);
                }
            }
        });
    }
}

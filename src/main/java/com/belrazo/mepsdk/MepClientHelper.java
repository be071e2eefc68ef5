/*
 * Static helper layer the SDK uses for session handling, linking and UI routing. initialize
 * registers local broadcast receivers, a meet launcher, an app state listener and a meeting limit
 * listener; the other methods are called on demand. Email and phone linking run from start,
 * through an optional account lookup or unlink, to login, saving of domains and identity, a
 * last-active reset and an org subscription, and only then reach the caller's callback. Session
 * expiry compares the stored last-active time with the org or local timeout. Other methods route
 * invites, chats, live chats and meets, register push tokens and show account and session dialogs.
 */
package com.belrazo.mepsdk;

import com.belrazo.binder.common.feature.FeatureFlags;
import extras.sdk.state.AppStateListener;
import extras.sdk.modules.ModuleRegistry;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.ObservableField;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.sdk.livechat.LiveChatInteractor;
import com.belrazo.binder.settings.BinderConfig;
import com.belrazo.binder.config.MeetingLimitListener;
import com.belrazo.binder.config.MeetingLimits;
import com.belrazo.binder.common.settings.AppSettings;
import com.belrazo.binder.common.account.AccountListener;
import com.belrazo.binder.model.entity.AccountEntity;
import com.belrazo.binder.model.entity.ChatChannel;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.OrgEntity;
import com.belrazo.binder.model.entity.BoardTransaction;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.AccountListInteractor;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.app.BroadcastActions;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.ActivityStack;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.PrefsUtils;
import com.belrazo.binder.ui.util.RoutingUtils;
import com.belrazo.binder.ui.util.SnackbarUtil;
import com.belrazo.binder.ui.util.SupportLauncher;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.core.CoreSession;
import com.belrazo.core.BelrazoCore;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.CompletionCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.mepsdk.account.AccountHelper;
import com.belrazo.mepsdk.account.AccountManager;
import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.flow.meet.MeetDetailsFragment;
import com.belrazo.mepsdk.impl.MEPClientDelegate;
import com.belrazo.mepsdk.internal.dashboard.DashboardActivity;
import com.belrazo.mepsdk.internal.landing.CreateChatActivity;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepsdk.invitation.fragment.InvitationFragment;
import com.belrazo.mepsdk.provision.SendInvitationActivity;
import com.belrazo.mepsdk.sr.SrDetailFragment;
import com.belrazo.mepsdk.util.InviteUtils;
import com.belrazo.mepsdk.util.MeetDialogs;
import com.belrazo.mepsdk.util.MeetLauncher;
import com.belrazo.mepsdk.util.QuickLinkUtils;
import com.belrazo.mepsdk.util.TransactionLauncher;
import com.belrazo.mepsdk.receiver.UnreadCountReceiver;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.spi.module.Module;
import com.belrazo.spi.provider.Provider;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ServiceLoader;

import org.json.JSONException;
import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;
import org.parceler.Parcels;

/**
 * MEP 辅助工具类
 */

public class MepClientHelper {
    private static final String TAG = "MEPClientInternal";
    /**
     * Each listener slot holds one instance. A later register or set call replaces the earlier
     * one, and the getters return null until something is set.
     */
    private static ReadyListener eventListener;
    private static UriListener uriListener;
    private static StatusListener statusListener;
    private static AccountListener accountListener;
    private static QuickLinkListener quickLinkListener;
    /**
     * Created at class load with the no-argument constructor, so it posts to the looper of
     * whichever thread first initialises this class. checkSwitchConditions uses it to deliver the
     * account choice after leaving a meet.
     */
    private static Handler mainHandler = new Handler();

    public static void registerListener(ReadyListener l) {
        eventListener = l;
    }

    public static ReadyListener getEventListener() {
        return eventListener;
    }

    public static void setAccountListener(AccountListener l) {
        accountListener = l;
    }

    public static AccountListener getAccountListener() {
        return accountListener;
    }

    public static void setQuickLinkHandler(QuickLinkListener l) {
        quickLinkListener = l;
    }

    public static QuickLinkListener getQuickLinkListener() {
        return quickLinkListener;
    }

    public static void setSchemeUriHandler(UriListener l) {
        uriListener = l;
    }

    public static UriListener getUriListener() {
        return uriListener;
    }

    public static void registerCallbacks(StatusListener l) {
        statusListener = l;
    }

    public static StatusListener getStatusListener() {
        return statusListener;
    }

    /**
     * Several methods here read the same SdkSession.application field directly, including the
     * receiver registration done in initialize.
     */
    public static Application getApplication() {
        return SdkSession.application;
    }

    /**
     * Receivers are registered against SdkSession.application, so that field must already be set.
     * The meet launcher opens MeetDetailsFragment for result inside the container.
     */
    public static void initialize() {
        registerBroadcastReceivers();
        AppContext.getInstance().setMeetLauncher(new ContainerIds.Launcher() {
            @Override
            public void launch(Context context, Bundle bundle) {
                // A Context that is not an Activity, such as the application context, launches
                // nothing.
                if (context instanceof Activity) {
                    String name = MeetDetailsFragment.class.getName();
                    String tag = MeetDetailsFragment.TAG;
                    FragmentLauncher.showFragmentForResult((Activity) context, 133,
                            ContainerIds.getContainerId(8), name, bundle, tag);
                }
            }
        });
        AppContext.getInstance().setAppStateListener(new AppStateListener());
        registerMeetingLimitListener();
    }

    public static void ensureInitialized() {
        SdkSession.ensureInitialized();
    }

    /**
     * Returns true when a module is registered for the name afterwards. An existing registry entry
     * wins. Otherwise ServiceLoader is asked for providers of the module class through that
     * class's own loader, and only the first provider found is used to create and register the
     * module. With no provider available, nothing is registered and the result is false.
     */
    public static final boolean loadModule(String name) {
        Class moduleClass = ModuleRegistry.getModuleClass(name);
        Module module = ModuleRegistry.getModule(moduleClass);
        if (module == null) {
            Log.i(TAG, "load: create fresh module");
            ServiceLoader loader = ServiceLoader.load(moduleClass, moduleClass.getClassLoader());
            if (loader.iterator().hasNext()) {
                module = (Module) ((Provider) loader.iterator().next()).create();
                ModuleRegistry.register(name, module);
            }
        }
        Log.i(TAG, "load: module={}", module);
        return module != null;
    }

    /**
     * True only when a core session exists and chat is enabled for it; a null session counts as
     * inactive.
     */
    public static boolean hasActiveSession() {
        CoreSession coreSession = BelrazoCore.getInstance().getCoreSession();
        return coreSession != null && coreSession.isChatEnabled();
    }

    /**
     * All three conditions must hold: invites not disabled by org config, the current user allowed
     * to invite internal users, and no externalId on the profile.
     */
    public static boolean canInviteInternal() {
        return !BelrazoCore.getInstance().getUserSession().getOrgConfig().isInviteDisabled()
                && SessionManager.getInstance().getCurrentUser().canInviteInternal()
                && TextUtils.isEmpty(BelrazoCore.getInstance().getUserSession().getProfile().externalId);
    }

    /**
     * Requires a core session, org invites enabled, client invites enabled on the session, no
     * client-invite block from InviteUtils, and chat enabled. The null check runs first, so the
     * later calls never see a null session.
     */
    public static boolean canInviteClient() {
        CoreSession coreSession = BelrazoCore.getInstance().getCoreSession();
        return coreSession != null
                && !BelrazoCore.getInstance().getUserSession().getOrgConfig().isInviteDisabled()
                && coreSession.isClientInviteEnabled()
                && !InviteUtils.isClientInviteBlocked()
                && coreSession.isChatEnabled();
    }

    /**
     * With the new invite flow off, the legacy SendInvitationActivity opens. Otherwise
     * InvitationFragment is shown with the internal flag set and enableNewChat passed as the
     * from-timeline argument.
     */
    public static void inviteInternal(Context context, boolean enableNewChat) {
        Log.d(TAG, "inviteInternal: ");
        if (!BelrazoCore.getInstance().getUserSession().getOrgConfig().isNewInviteFlowEnabled()) {
            context.startActivity(SendInvitationActivity.newInternalIntent(context));
        } else {
            Bundle args = new Bundle();
            args.putBoolean("arg_invite_client_from_timeline", enableNewChat);
            args.putBoolean("arg_invite_is_internal", true);

            FragmentLauncher.showFragment(context,
                    ContainerIds.getContainerId(8),
                    InvitationFragment.class.getName(),
                    args,
                    InvitationFragment.class.getSimpleName());
        }
    }

    public static void inviteClient(Context context, boolean enableNewChat) {
        Log.d(TAG, "inviteClient: ");
        // The legacy activity is used only when both the new client flow and the new invite flow
        // are off. If either flow is on, InvitationFragment opens without the internal flag that
        // inviteInternal sets.
        if (!BelrazoCore.getInstance().getUserSession().getOrgConfig().isNewClientInviteFlowEnabled()
                && !BelrazoCore.getInstance().getUserSession().getOrgConfig().isNewInviteFlowEnabled()) {
            if (enableNewChat) {
                context.startActivity(SendInvitationActivity.newClientIntentFromTimeline(context));
            } else {
                context.startActivity(SendInvitationActivity.newClientIntent(context));
            }
        } else {
            Bundle args = new Bundle();
            args.putBoolean("arg_invite_client_from_timeline", enableNewChat);

            FragmentLauncher.showFragment(context,
                    ContainerIds.getContainerId(8),
                    InvitationFragment.class.getName(),
                    args,
                    InvitationFragment.class.getSimpleName());
        }
    }

    /**
     * A new-chat listener registered on the MEPClientDelegate replaces the built-in flow entirely
     * and receives the anchor view; otherwise CreateChatActivity starts. The cast requires
     * SdkSession.getClient() to be a MEPClientDelegate.
     */
    public static void createNewConversation(Context context, View parent) {
        // let the third-party handler take over if one is set
        ActionListener<Void> callback = ((MEPClientDelegate) SdkSession.getClient()).getNewChatButtonListener();
        if (callback != null) {
            Log.i(TAG, "createNewConversation: callback to 3rd party");
            callback.onAction(parent, null);
        } else {
            Log.d(TAG, "createNewConversation: ");
            Intent intent = new Intent(context, CreateChatActivity.class);
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * 显示邀请菜单
     * @param context 上下文
     * @param parent Menu视图位置挂载点
     * @param refresh 是否从时间线发起
     */
    public static void showInviteMenu(Context context, View parent, boolean refresh) {
        boolean canInviteInternal = canInviteInternal();
        boolean canInviteClient = canInviteClient();
        // hasSession folds in refresh, so a new conversation is offered only when a chat session
        // is active and the call came from the timeline.
        boolean hasSession = hasActiveSession() && refresh;
        // Each of these three branches needs exactly one action to be available, and runs that
        // action directly with no menu. Example: internal and client invites both allowed and
        // refresh false leaves hasSession false. No branch matches, so the popup below shows the
        // two invite items.
        if (canInviteInternal && !canInviteClient && !hasSession) {
            inviteInternal(context, refresh);
        } else if (canInviteClient && !canInviteInternal && !hasSession) {
            inviteClient(context, refresh);
        } else if (hasSession && !canInviteClient && !canInviteInternal) {
            createNewConversation(context, parent);
        } else {
            PopupMenu popupMenu = new PopupMenu(context, parent);
            popupMenu.setGravity(Gravity.END);
            popupMenu.inflate(R.menu.menu_timeline_dropdown);
            Menu menu = popupMenu.getMenu();
            // remove not-available menu items
            if (!canInviteInternal) {
                menu.removeItem(R.id.menu_invite_internal);
            } else {
                // Titles are reassigned from string resources after inflation.
                menu.findItem(R.id.menu_invite_internal).setTitle(R.string.Menu_Invite_Internal_User);
            }
            if (!canInviteClient) {
                menu.removeItem(R.id.menu_invite_client);
            } else {
                menu.findItem(R.id.menu_invite_client).setTitle(R.string.Menu_Invite_Client);
            }
            if (!hasSession) {
                menu.removeItem(R.id.menu_new_conversation);
            }
            // set click listener
            popupMenu.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.menu_invite_client) {
                    MepClientHelper.inviteClient(context, refresh);
                } else if (item.getItemId() == R.id.menu_invite_internal) {
                    MepClientHelper.inviteInternal(context, refresh);
                } else if (item.getItemId() == R.id.menu_new_conversation) {
                    MepClientHelper.createNewConversation(context, parent);
                }
                return true;
            });
            popupMenu.show();
        }
    }

    /**
     * A last-active time of 0 is not treated as expired. Otherwise expiry compares elapsed time
     * with the timeout, inclusively. Example: last active at 1,000 ms with a 900,000 ms timeout
     * reports true once the clock reaches 901,000 ms.
     */
    public static boolean isSessionTimedOut() {
        long lastActiveTime = SdkSession.getLastActiveTime();
        long sessionTimeout = readSessionTimeoutMillis();
        Log.d(TAG, "calcSessionTimedOut: lastActiveTime={}, timeout={}",
                lastActiveTime, sessionTimeout);
        if (lastActiveTime == 0L) {
            return false;
        }
        return (System.currentTimeMillis() - lastActiveTime) >= sessionTimeout;
    }

    /**
     * Only intents addressed to the signed-in user are checked; all others report false. In
     * multi-account mode the account is resolved from the intent's user id and its domain is
     * checked, and an unknown account reports false. Otherwise the client's base domain is
     * checked.
     */
    public static boolean isCurrentSessionTimeout(Intent intent) {
        if (!isCurrentUserIntent(intent)) {
            return false;
        }
        boolean isSessionTimeout;
        if (FeatureFlags.isMultiAccountSupported(SdkSession.application)) {
            AccountEntity entity = getAccountFromIntent(intent);
            isSessionTimeout = entity != null && AccountHelper.isSessionTimeout(entity.getDomain());
        } else {
            isSessionTimeout = AccountHelper.isSessionTimeout(ChatClientDelegateImpl.getInstance().getBaseDomain());
        }
        Log.d(TAG, "isCurrentSessionTimeout: timeout={}", isSessionTimeout);
        return isSessionTimeout;
    }

    public static void updateSession(String accountId, ApiCallback<Void> callback) {
        SdkSession.updateSession(accountId, callback);
    }

    /**
     * In multi-account mode the time is stored per base domain through AccountHelper. Otherwise it
     * goes into the single last_active_timestamp preference that getLastActiveTime reads. Linking
     * passes 0, and USER_ACTIVE broadcasts pass the current time.
     */
    public static void updateLastActiveTime(long timestamp) {
        if (FeatureFlags.isMultiAccountSupported(SdkSession.application)) {
            AccountHelper.setLastActiveTime(ChatClientDelegateImpl.getInstance().getBaseDomain(), timestamp);
        } else {
            PrefsUtils.put(SdkSession.application, "last_active_timestamp", timestamp);
        }
    }

    /**
     * Logs in with the email and no phone number. On success the order is fixed: clear
     * AppSettings, save the client's three domains and the email, reset the last-active time to 0,
     * refresh AccountManager, then subscribe to the current org. Login errors go straight to the
     * callback, which may be null.
     */
    static void linkWithEmail(String email, String clientId, String clientSecret, String extraInfo,
                               boolean isNewUser, String language, String timezone, ApiCallback<Void> callback) {
        InteractorFactory.getInstance().makeLoginInteractor().loginWithLocal(email, null, clientId, clientSecret,
                extraInfo, isNewUser, language, timezone, new Callback<Void>() {
            @Override
            public void onCompleted(Void avoid) {
                AppSettings.getInstance().clear();
                Log.i(TAG, "linkWithEmail: success");
                AuthenticationUtil.saveDomains(AppContext.getAppContext(), ChatClientDelegateImpl.getInstance().getBaseDomain(),
                        ChatClientDelegateImpl.getInstance().getHttpsDomain(),
                        ChatClientDelegateImpl.getInstance().getWssDomain());
                AuthenticationUtil.saveEmail(AppContext.getAppContext(), email);
                updateLastActiveTime(0L);
                AccountManager.getInstance().refresh();
                // subscribe, not this method, completes the caller's callback, after the org
                // subscription either succeeds or fails.
                subscribe(callback);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.w(TAG, "linkWithEmail: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Same order as linkWithEmail, but saves the phone number instead of the email.
     */
    static void linkWithPhoneNumber(String phoneNumber, String clientId, String clientSecret, String extraInfo,
                                     boolean isNewUser, String language, String timezone, ApiCallback<Void> callback) {
        // Passes a null email and puts the phone number in the second slot of loginWithLocal.
        InteractorFactory.getInstance().makeLoginInteractor().loginWithLocal(null, phoneNumber, clientId, clientSecret,
                extraInfo, isNewUser, language, timezone, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void avoid) {
                        AppSettings.getInstance().clear();
                        Log.i(TAG, "linkWithPhoneNumber: success");
                        AuthenticationUtil.saveDomains(AppContext.getAppContext(), ChatClientDelegateImpl.getInstance().getBaseDomain(),
                                ChatClientDelegateImpl.getInstance().getHttpsDomain(),
                                ChatClientDelegateImpl.getInstance().getWssDomain());
                        AuthenticationUtil.savePhoneNumber(AppContext.getAppContext(), phoneNumber);
                        updateLastActiveTime(0L);
                        AccountManager.getInstance().refresh();
                        subscribe(callback);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.w(TAG, "linkWithPhoneNumber: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                        if (callback != null) {
                            callback.onError(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * Entry point for email linking. ensureInitialized runs before the stored email is read. When
     * not linked, multi-account mode first looks up the stored account for the base domain through
     * EmailLinkCallback, which may remove a logged-out entry; otherwise login runs directly. When
     * already linked, a different stored email triggers an unlink, clears the saved authentication
     * and starts again.
     */
    public static void startLinkWithEmail(String email, String clientId, String clientSecret,
                                          String extraInfo, boolean isNewUser, String language,
                                          String timezone, ApiCallback<Void> callback) {
        Log.i(TAG, "linkWithEmail() called");
        SdkSession.ensureInitialized();
        String oldEmail = AuthenticationUtil.getEmail(AppContext.getAppContext());
        if (!SdkSession.isLinked()) {
            if (FeatureFlags.isMultiAccountSupported(AppContext.getAppContext())) {
                String domain = ChatClientDelegateImpl.getInstance().getBaseDomain();
                AccountHelper.getInstance().findAccount(domain, new EmailLinkCallback(email, clientId, clientSecret,
                        extraInfo, isNewUser, language, timezone, callback));
            } else {
                linkWithEmail(email, clientId, clientSecret, extraInfo, isNewUser,
                        language, timezone, callback);
            }
        } else {
            // Example: linked with email A and email B requested leads to unlink, clear and
            // restart. Linked with no stored email, or with the same one, means no unlink: the
            // callback completes with null and no login happens.
            if (!TextUtils.isEmpty(oldEmail) && !TextUtils.equals(oldEmail, email)) {
                SdkSession.unlink(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        AuthenticationUtil.clear(AppContext.getAppContext());
                        // Restarts from the top with authentication cleared, so the stored-email
                        // comparison no longer applies.
                        startLinkWithEmail(email, clientId, clientSecret, extraInfo,
                                isNewUser, language, timezone, callback);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (callback != null) {
                            callback.onError(errorCode, errorMsg);
                        }
                    }
                });
            } else if (callback != null) {
                callback.onCompleted(null);
            }
        }
    }

    /**
     * Phone-number counterpart of startLinkWithEmail with the same branches. PhoneLinkCallback
     * handles the multi-account lookup and linkWithPhoneNumber is used otherwise. Unlink and
     * restart happen only when a different, non-empty number is stored.
     */
    public static void startLinkWithPhoneNumber(String phoneNumber, String clientId, String clientSecret,
                                                String extraInfo, boolean isNewUser, String language,
                                                String timezone, ApiCallback<Void> callback) {
        Log.i(TAG, "linkWithPhoneNumber() called");
        SdkSession.ensureInitialized();
        String oldPhoneNumber = AuthenticationUtil.getPhoneNumber(AppContext.getAppContext());
        if (!SdkSession.isLinked()) {
            if (FeatureFlags.isMultiAccountSupported(AppContext.getAppContext())) {
                String domain = ChatClientDelegateImpl.getInstance().getBaseDomain();
                AccountHelper.getInstance().findAccount(domain, new PhoneLinkCallback(phoneNumber, clientId,
                        clientSecret, extraInfo, isNewUser, language, timezone, callback));
            } else {
                linkWithPhoneNumber(phoneNumber, clientId, clientSecret, extraInfo,
                        isNewUser, language, timezone, callback);
            }
        } else {
            if (!TextUtils.isEmpty(oldPhoneNumber) && !TextUtils.equals(oldPhoneNumber, phoneNumber)) {
                SdkSession.unlink(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        AuthenticationUtil.clear(AppContext.getAppContext());
                        startLinkWithPhoneNumber(phoneNumber, clientId, clientSecret, extraInfo,
                                isNewUser, language, timezone, callback);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (callback != null) {
                            callback.onError(errorCode, errorMsg);
                        }
                    }
                });
            } else if (callback != null) {
                callback.onCompleted(null);
            }
        }
    }

    /**
     * Builds the extra JSON sent with a device token, for example
     * {"restricted_package_name":pkg,"notification":{"click_action":...,"android_channel_id":...,"android_transaction_channel_id":...}}.
     * Empty package, channel or chat channel values leave their keys out. A JSONException is only
     * printed, and whatever was built so far is returned.
     */
    static String createFcmNotificationInfo(Context context, String notificationChannelId,
                                            String chatChannelId, String clickAction) {
        Log.i(TAG, "createFcmNotificationInfo: notificationChannelId={}, " +
                "transactionChannelId={}, clickAction={}", notificationChannelId, chatChannelId, clickAction);
        // A null context means no package name, so the restriction key is omitted.
        String restrictedPackageName = context == null ? null : context.getPackageName();
        JSONObject exJson = new JSONObject();
        try {
            if (!TextUtils.isEmpty(restrictedPackageName)) {
                exJson.put("restricted_package_name", restrictedPackageName);
            }
            JSONObject notificationJson = new JSONObject();
            notificationJson.put("click_action", clickAction);
            if (!TextUtils.isEmpty(notificationChannelId)) {
                notificationJson.put("android_channel_id", notificationChannelId);
            }
            if (!TextUtils.isEmpty(chatChannelId)) {
                notificationJson.put("android_transaction_channel_id", chatChannelId);
            }
            exJson.put("notification", notificationJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return exJson.toString();
    }

    /**
     * Registers with no chat channel and no callback, so the outcome is only logged.
     */
    public static void registerNotificationDefault(String accountId, String token, String notificationChannelId,
                                                   String clickAction) {
        registerNotification(accountId, token, notificationChannelId, null, clickAction, null);
    }

    /**
     * Which requests go out depends on multi-account mode and accountId. In multi-account mode, an
     * empty accountId updates every stored account, or falls back to the plain device-token update
     * when none exist; a given accountId updates only that account. Without multi-account, only an
     * empty accountId sends the plain update, and only that path reports server errors to the
     * callback.
     */
    public static void registerNotification(String accountId, String token,
                                            String notificationChannelId,
                                            String chatChannelId,
                                            String clickAction, ApiCallback<Void> callback) {
        // The package name is computed here as well because the token update calls take it
        // separately from the JSON extra.
        String restrictedPackageName = SdkSession.application == null ? null : SdkSession.application.getPackageName();
        String extra = createFcmNotificationInfo(SdkSession.application, notificationChannelId,
                chatChannelId, clickAction);
        Log.i(TAG, "registerNotification: extra={}", extra);
        // update with multi-accounts
        boolean multiAcct = false;
        if (FeatureFlags.isMultiAccountSupported(SdkSession.application)) {
            if (TextUtils.isEmpty(accountId)) {
                Log.d(TAG, "registerNotification: update all accounts");
                AccountListInteractor interactor = new AccountListInteractor();
                List<AccountEntity> accts = interactor.listAccounts();
                if (accts.size() > 0) {
                    multiAcct = true;
                }
                for (AccountEntity a : accts) {
                    SdkFactory.getClient()
                            .updateDeviceTokenWithAccount(a.getId(), token, null,
                                    extra, restrictedPackageName,
                                    new SdkClient.ResponseHandler() {
                                        @Override
                                        public void onResponse(JsonResponse response, String ex) {
                                            Log.d(TAG, "updateDTWithAccount: response={}", response);
                                        }
                                    });
                }
                // The callback completes as soon as the requests are sent. Per-account responses
                // are only logged and never reach it.
                if (multiAcct && callback != null) {
                    callback.onCompleted(null);
                }
            } else {
                Log.d(TAG, "registerNotification: accountId={}", accountId);
                SdkFactory.getClient()
                        .updateDeviceTokenWithAccount(accountId, token, null,
                                extra, restrictedPackageName,
                                new SdkClient.ResponseHandler() {
                                    @Override
                                    public void onResponse(JsonResponse response, String ex) {
                                        Log.d(TAG, "updateDTWithAccount: response={}", response);
                                    }
                                });
                // This branch also completes before the server answers, whatever the response
                // turns out to be.
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }
        }
        Log.d(TAG, "registerNotification: hasMultiAccts={}", multiAcct);
        // Example: multi-account on, accountId empty and no stored accounts leave multiAcct false,
        // so this update runs. With multi-account off and a non-empty accountId, this branch is
        // skipped and no request is made.
        if (!multiAcct && TextUtils.isEmpty(accountId)) {
            SdkFactory.getClient()
                    .updateDeviceToken(token, null,
                            extra, restrictedPackageName,
                            new SdkClient.ResponseHandler() {
                                @Override
                                public void onResponse(JsonResponse response, String ex) {
                                    if (response.getType() == JsonResponse.Type.SUCCESS) {
                                        if (callback != null) {
                                            callback.onCompleted(null);
                                        }
                                    } else {
                                        if (callback != null) {
                                            // Server error codes go through ErrorCodeUtils and
                                            // then convertErrorCode before reaching the caller.
                                            callback.onError(
                                                    convertErrorCode(ErrorCodeUtils.convertToSDKErrorCode(response.getErrorCode())),
                                                    response.getErrorMessage()
                                            );
                                        }
                                    }
                                }
                            });
        }
    }

    // check if we need to change domain
    public static boolean shouldSwitchDomain(String domain, String httpDomain, String wsDomain) {
        // needSwitch is true only for a non-empty domain that differs from the current base
        // domain. A change in the HTTPS or WSS domain forces true, but only when both are given.
        // If either is empty, or both match the current ones, the base-domain result stands.
        // Example: same base domain, same WSS domain, new HTTPS domain gives true.
        boolean needSwitch = !TextUtils.isEmpty(domain) && !TextUtils.equals(domain,
                ChatClientDelegateImpl.getInstance().getBaseDomain());
        if (TextUtils.isEmpty(httpDomain) || TextUtils.isEmpty(wsDomain)
                || (TextUtils.equals(httpDomain, ChatClientDelegateImpl.getInstance().getHttpsDomain())
                && TextUtils.equals(wsDomain, ChatClientDelegateImpl.getInstance().getWssDomain()))) {
            return needSwitch;
        }
        return true;
    }

    /**
     * Maps SDK error codes to the values passed to ApiCallback.onError here. Several inputs share
     * an output, and anything unlisted, negative values included, becomes 108. Example: 2 and 5
     * both give 104; 12 gives 108.
     */
    public static int convertErrorCode(int sdkError) {
        switch (sdkError) {
            case 1:
                return 103;
            case 2:
            case 5:
                return 104;
            case 3:
            case 4:
            case 8:
            case 10:
                return 107;
            case 6:
                return 102;
            case 7:
            case 9:
                return 105;
            case 11:
                return 106;
            default:
                return 108;
        }
    }

    // whether the intent targets the current user
    public static boolean isCurrentUserIntent(Intent intent) {
        // An intent without a user id never matches, even when the current user id is also empty.
        String userId = getUserIdFromIntent(intent);
        return !TextUtils.isEmpty(userId) && TextUtils.equals(userId, AppContext.getCurrentUserId());
    }

    /**
     * The stored account is looked up by the intent's user id only in multi-account mode;
     * otherwise null is returned.
     */
    public static AccountEntity getAccountFromIntent(Intent intent) {
        if (FeatureFlags.isMultiAccountSupported(SdkSession.application)) {
            AccountListInteractor interactor = new AccountListInteractor();
            String userId = getUserIdFromIntent(intent);
            return interactor.findAccountById(userId);
        }
        return null;
    }

    /**
     * Reads the user_id extra and falls back to userId when it is missing or empty; a null intent
     * gives null.
     */
    public static String getUserIdFromIntent(Intent intent) {
        String userId = null;
        if (intent != null) {
            userId = intent.getStringExtra("user_id");
            if (TextUtils.isEmpty(userId)) {
                userId = intent.getStringExtra("userId");
            }
        }
        return userId;
    }

    /**
     * Called after a successful login. The callback it receives completes once the org
     * subscription has settled.
     */
    static void subscribe(ApiCallback callback) {
        subscribeToOrg(callback);
    }

    private static void subscribeToOrg(ApiCallback<Void> callback) {
        // Subscribe to the current org, then release it and complete
        if (!TextUtils.isEmpty(SessionManager.getInstance().getOrgId())) {
            // The entity exists only for this subscription: both onError and onSubscribed clean it
            // up before completing.
            OrgEntity org = new OrgEntity(SdkFactory.getClient(), SessionManager.getInstance().getOrgId());
            org.addListener(new OrgEntity.GroupListener() {

                // Subscription errors are not passed on. The caller still gets onCompleted, so the
                // link completes anyway.
                @Override
                public void onError(int errorCode, String message) {
                    Log.i(TAG, "subscribe: errorCode={}, message={}");
                    org.cleanup();
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onSubscribed() {
                    org.cleanup();
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onGroupUpdated() {

                }
            });
        } else {
            // With no current org id there is nothing to subscribe to, and the callback completes
            // immediately.
            if (callback != null) {
                callback.onCompleted(null);
            }
        }
    }

    /**
     * The checks run in order, and the first failing one decides: meet already ended, another meet
     * in progress, user not ONLINE, or a UC meet while a phone call is active. A meet that is not
     * a UC meet can be accepted during a phone call.
     */
    public static boolean canAcceptMeet(UserBinder userBinder) {
        if (userBinder.isMeetEnded()) {
            // Meeting already ended
            Log.d(TAG, "canAccept: meet ended");
            return false;
        }
        if (LiveMeetManager.isMeetInProgress()) {
            // Already in meeting
            Log.d(TAG, "canAccept: already in a meet");
            return false;
        }
        if (SdkFactory.getClient().getUserStatus() != SdkClient.UserStatus.ONLINE) {
            // If the user presence is offline, can't accept the meeting
            Log.d(TAG, "canAccept: user offline");
            return false;
        }
        if (userBinder.isUCMeet() && UiUtils.isInPhoneCall(AppContext.getAppContext())) {
            // If the user is in a phone call, can't accept the meeting
            Log.d(TAG, "canAccept: in phone call");
            return false;
        }
        return true;
    }

    /**
     * Checks link state, looks up the binder, then routes by kind. A service request goes to
     * SrDetailFragment, a transaction to its first BoardTransaction, and anything else to the chat
     * activity with seq converted to a string. The callback completes once the launch has been
     * requested; lookup errors are forwarded unchanged.
     */
    public static void openChat(String chatId, long seq, boolean fromNotification, ApiCallback<Void> callback) {
        Log.i(TAG, "openChat: chatID={}, feedSequence={}", chatId, seq);
        if (!SdkSession.isLinked()) {
            if (callback != null) {
                callback.onError(MepError.MEPNotLinkedError.getCode(), MepError.MEPNotLinkedError.getMessage());
            }
            return;
        }
        InteractorFactory.getInstance().makeUserBindersInteractor().findUserBinder(chatId, new Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder userBinder) {
                if (userBinder == null) {
                    if (callback != null) {
                        callback.onError(MepError.MEPObjectNotFoundError.getCode(), MepError.MEPObjectNotFoundError.getMessage());
                    }
                    return;
                }
                // The topmost activity is preferred as the launch context, with the application
                // context as the fallback; this is why the chat branch adds
                // FLAG_ACTIVITY_NEW_TASK.
                Context context = ActivityStack.getInstance().getTopActivity();
                if (context == null) {
                    context = AppContext.getAppContext();
                }
                // Live chats are refused with a permission error for external users, and for
                // binders whose routing channel RoutingUtils cannot find.
                if (userBinder.isLiveChat() && SessionManager.getInstance().getCurrentUser().isExternalUser()) {
                    if (callback != null) {
                        callback.onError(MepError.MEPPermissionError.getCode(), MepError.MEPPermissionError.getMessage());
                    }
                    return;
                }
                if (userBinder.isLiveChat() && RoutingUtils.findChannel(userBinder.getRoutingChannelId()) == null) {
                    if (callback != null) {
                        callback.onError(MepError.MEPPermissionError.getCode(), MepError.MEPPermissionError.getMessage());
                    }
                    return;
                }
                // External users can't open service requests either. The binder is copied into a
                // UserBinderVO and wrapped with Parceler so it can travel in the fragment
                // arguments.
                if (userBinder.isServiceRequest()) {// sr case
                    if (SessionManager.getInstance().getCurrentUser().isExternalUser()) {
                        if (callback != null) {
                            callback.onError(MepError.MEPPermissionError.getCode(), MepError.MEPPermissionError.getMessage());
                        }
                        return;
                    }
                    Bundle args = new Bundle();
                    UserBinderVO binderVO = new UserBinderVO();
                    binderVO.copyFrom(userBinder);
                    args.putParcelable("UserBinderVO", Parcels.wrap(binderVO));
                    FragmentLauncher.showFragment(context,
                            ContainerIds.getContainerId(8),
                            SrDetailFragment.class.getName(), args, SrDetailFragment.TAG);
                } else if (userBinder.isTransaction()) {// transaction case
                    List<BoardTransaction> list = userBinder.getTransactions();
                    // With no transactions nothing opens, but the callback below still completes.
                    if (!list.isEmpty()) {
                        TransactionLauncher.open(context, list.get(0));
                    }
                } else {
                    Intent chat = OpenChat.ChatActivity.newIntent(context, userBinder, String.valueOf(seq), fromNotification);
                    if (!(context instanceof Activity)) {
                        chat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(chat);
                }
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int i, String error) {
                if (callback != null) {
                    callback.onError(i, error);
                }
            }
        });
    }

    /**
     * Reads the single-account last_active_timestamp preference and returns 0 when it is unset.
     * The cast expects PrefsUtils to hand back a Long.
     */
    static long getLastActiveTime() {
        return (Long) PrefsUtils.get(SdkSession.application, "last_active_timestamp", 0L);
    }

    /**
     * Takes the timeout in seconds from org config, uses localSessionTimeout when the org value is
     * 0, and converts the result to milliseconds. Example: org 900 gives 900,000 ms; org 0 and
     * local 600 give 600,000 ms; both 0 give 3,000,000,000 ms, about 34.7 days.
     */
    private static long readSessionTimeoutMillis() {
        long networkTimeoutInSeconds = BelrazoCore.getInstance().getUserSession().getOrgConfig().getSessionTimeout();
        if (networkTimeoutInSeconds == 0) {
            Log.d(TAG, "readSessionExpiredConfig: use local config");
            networkTimeoutInSeconds = localSessionTimeout;
        }
        long timeout = networkTimeoutInSeconds == 0 ? 3000L * 1000000L : networkTimeoutInSeconds * 1000L;
        Log.v(TAG, "readSessionExpiredConfig() return {} seconds",
                String.valueOf(timeout / 1000L));
        return timeout;
    }

    /**
     * Fallback timeout in seconds, used only when the org config returns 0. A 0 here as well
     * selects the large built-in default.
     */
    public static long localSessionTimeout = 0L;

    /**
     * A null channel fails with a not-found error, and an unlinked session is reported through
     * SdkSession.reportIfNotLinked. A channel that already has a binder goes straight to the
     * office-hour read. Otherwise a live chat is first created for the channel id, and the new
     * binder id is used.
     */
    public static void openLiveChat(ChatChannel channel, ApiCallback<Void> callback) {
        if (channel == null) {
            Log.w(TAG, "openLiveChat: {}", "invalid channel");
            if (callback != null) {
                callback.onError(MepError.MEPObjectNotFoundError.getCode(), "invalid channel");
            }
            return;
        }
        if (SdkSession.reportIfNotLinked(callback)) {
            return;
        }
        if (!TextUtils.isEmpty(channel.getBinderId())) {
            readOfficeHourStatus(channel.getBinderId(), callback);
        } else {
            LiveChatInteractor.createLiveChat(new Callback<String>() {
                @Override
                public void onCompleted(String id) {
                    MepClientHelper.readOfficeHourStatus(id, callback);
                }

                @Override
                public void onError(int i, String error) {
                    Log.e(TAG, "errorCode=" + i + ", message=" + error);
                    // Creation errors are translated through ErrorCodeUtils and convertErrorCode,
                    // whereas openChat forwards its lookup errors unchanged.
                    if (callback != null)
                        callback.onError(convertErrorCode(ErrorCodeUtils.convertToSDKErrorCode(i)), error);
                }
            }, "", channel.getChannelId());
        }
    }

    /**
     * The office-hour status is cached in AppContext when it can be read. Either way the chat is
     * started at sequence 0 and the callback completed, so a failed status read never blocks
     * opening the chat.
     */
    private static void readOfficeHourStatus(String id, ApiCallback<Void> callback) {
        Runnable onComplete = () -> {
            SdkSession.startChat(id, 0L, null);
            if (callback != null) {
                callback.onCompleted(null);
            }
        };
        BelrazoCore.getInstance().getUserSession().readOfficeHourStatus(new Callback<Integer>() {
            @Override
            public void onCompleted(Integer workingStatus) {
                Log.d(TAG, "readOfficeHourStatus: success");
                AppContext.getInstance().getOfficeStatus().set(workingStatus);
                onComplete.run();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "readOfficeHourStatus: errorCode={}, message={}", errorCode, errorMessage);
                onComplete.run();
            }
        });
    }

    // 显示账号切换时状态提示
    public static Snackbar showSwitchingSnackbar(Activity activity) {
        // Returns null when the activity has no content view to anchor the snackbar.
        View target = activity.findViewById(android.R.id.content);
        return target == null ? null : SnackbarUtil.make(activity, target, activity.getString(R.string.switching), 0, true);
    }

    /**
     * With no meet running, the listener gets the account at once. During a meet a confirmation
     * dialog asks first. Confirming leaves the meet behind a progress indicator and then selects
     * the account, even if leaving fails; any other button calls onCancel. The dialog is told
     * whether the target account belongs to a different user than the signed-in one.
     */
    public static void checkSwitchConditions(Context context, AccountEntity a, SwitchAccountListener callback) {
        Log.d(TAG, "checkSwitchConditions: ");
        if (LiveMeetManager.isMeetInProgress()) {
            Log.i(TAG, "safeSwitchAccount: meet existing");
            DialogInterface.OnClickListener listener = (dialog, which) -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    ProgressHelper.show(context);
                    LiveMeetManager.getInstance().leaveMeet(new CompletionCallback<Void>() {
                        @Override
                        public void onCompleted(Void data) {
                            ProgressHelper.hide();
                            if (callback != null) {
                                // The success path posts through mainHandler before selecting the
                                // account, while the failure path calls onAccountSelected directly
                                // on whatever thread reported the failure.
                                mainHandler.post(() -> {
                                    callback.onAccountSelected(a);
                                });
                            }
                        }

                        @Override
                        public void onFailed(MeetError error) {
                            ProgressHelper.hide();
                            if (callback != null) {
                                callback.onAccountSelected(a);
                            }
                        }
                    });
                } else if (callback != null) {
                    Log.d(TAG, "checkSwitchConditions: cancel switching");
                    callback.onCancel();
                }
            };
            // A null account counts as the same user.
            MeetDialogs.showLeaveMeetConfirmation(context, a != null && !TextUtils.equals(a.getUserId(), AppSettings.getInstance().getUserId()), listener);
        } else {
            if (callback != null) {
                callback.onAccountSelected(a);
            }
        }
    }

    /**
     * Three limits produce UI: the invite limit, the join limit and the schedule duration limit
     * each show an MXAlertDialog on the application context. Every other callback does nothing.
     */
    private static void registerMeetingLimitListener() {
        MeetingLimits.setMeetingLimitListener(new MeetingLimitListener() {
            @Override
            public void onInviteLimitReached(long invited, long max) {
                String title = AppContext.getString(R.string.Unable_to_invite);
                String message = AppContext.getString(
                        R.string.Already_invited_maximum_number_of_people_for_a_meeting);
                message = String.format("%s (%d/%d)", message, max, invited);
                int rightButtonTextResId = R.string.Dismiss;
                MXAlertDialog.show(AppContext.getAppContext(), title, message, rightButtonTextResId, null);
            }

            @Override
            public void onLimitsCleared() {

            }

            @Override
            public void onMeetLimitReached(long invited) {

            }

            @Override
            public void onLimitsReset() {

            }

            @Override
            public void onUserDurationLimitReached(String userId, long maxDuration) {

            }

            @Override
            public void onUserInviteLimitReached(String userId, long invited, long max) {

            }

            @Override
            public void onUserMeetLimitReached(String userId, long maxDuration) {

            }

            @Override
            public void onJoinLimitReached(String userName, long max) {
                // The join-limit dialog has no title; the localized message embeds max.
                String title = null;
                String message = AppContext.getString(R.string.you_cannot_join_this_because_it_has_reached_the_maximum_participant_limit_please_contact_the_host_fo, max);
                int rightButtonTextResId = R.string.Dismiss;
                MXAlertDialog.show(AppContext.getAppContext(), title, message, rightButtonTextResId, null);
            }
            @Override
            public void onScheduleDurationLimitReached(long max){
                // PrettyTime is anchored at epoch 0 and given max as a Date, so the text describes
                // max milliseconds as a span rather than a calendar date.
                PrettyTime p = new PrettyTime(new Date(0L));
                String date = p.format(new Date(max));

                String text = AppContext.getString(R.string.to_schedule_longer_than_upgrade_your_plan, date);

                MXAlertDialog.show(AppContext.getAppContext(), text, null);

            }
        });
    }

    // 显示账号操作对话框
    public static void showAccountActionDialog(Activity activity, AccountEntity account, Intent intent, DialogInterface.OnDismissListener listener) {
        // Each of the three actions removes the stored account first. Then it either emails the
        // account's support address, logs the account out, or launches login for the account's
        // domain.
        DialogInterface.OnClickListener contactUsAction = (dialog, which) -> {
            AccountHelper.getInstance().removeAccount(account, null);
            SupportLauncher.sendEmail(activity, account.getSupportEmail(), null, null);
        };
        DialogInterface.OnClickListener reactivateAction = (dialog, which) -> {
            AccountHelper.getInstance().removeAccount(account, null);
            AccountManager.getInstance().logoutAccount(activity, account);
        };
        DialogInterface.OnClickListener loginAction = (dialog, which) -> {
            AccountHelper.getInstance().removeAccount(account, null);
            MeetLauncher.launchLogin(activity, account.getDomain(), intent, true);
        };
        // AccountManager builds and shows the dialog; the dismiss listener is handed through
        // unchanged.
        AccountManager.getInstance().showAccountActionDialog(activity, account, contactUsAction, reactivateAction, loginAction, listener);
    }

    /**
     * Session-expired prompt for a given account, titled with its brand name. It returns null
     * without showing anything for a null activity or account. Log In dismisses, launches login
     * for the account's domain with the original intent, then notifies the listener. Dismiss logs
     * the account out, notifies the listener, then dismisses.
     */
    public static AlertDialog showSwitchAccountPrompt(Activity activity, AccountEntity a, Intent intent, DialogInterface.OnClickListener listener, DialogInterface.OnDismissListener onDismiss) {
        Log.d(TAG, "showSessionExpiredDialog: activity={}, a={}", activity, a);
        if (activity == null) {
            Log.w(TAG, "showSessionExpiredDialog: invalid context!");
            return null;
        }
        if (a == null) {
            Log.w(TAG, "showSessionExpiredDialog: invalid account!");
            return null;
        }
        final String brandName = a.getBrandName();
        final String baseDomain = a.getDomain();
        int leftButtonTextResId = R.string.Log_In;
        int rightButtonTextResId = R.string.Dismiss;
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        Log.d(TAG, "showSessionExpiredDialog: brandName={}, domain={}", brandName, baseDomain);
        builder.setTitle(AppContext.getString(R.string.Brand_name_Session_expired, brandName))
                .setMessage(AppContext.getString(R.string.To_continue_please_log_in_again))
                .setPositiveButton(AppContext.getString(leftButtonTextResId), (dialog, which) -> {
                    Log.d(TAG, "showSessionExpiredDialog: click positive button");
                    dialog.dismiss();
                    MeetLauncher.launchLogin(activity, baseDomain, intent, true);
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                })
                .setNegativeButton(AppContext.getString(rightButtonTextResId), (dialog, which) -> {
                    Log.d(TAG, "showSessionExpiredDialog: click negative button");
                    if (a != null) {
                        AccountManager.getInstance().logoutAccount(activity, a);
                    }
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    dialog.dismiss();
                })
                .setCancelable(false);
        // The dialog is not cancelable, so only the two buttons close it. The owner activity and
        // dismiss listener are attached after show, and the listener fires on the later dismissal
        // from a button.
        AlertDialog result = builder.show();
        result.setOwnerActivity(activity);
        result.setOnDismissListener(onDismiss);
        return result;
    }

    /**
     * 显示session过期对话框
     */
    public static AlertDialog showSessionExpiredPrompt(Activity activity, Intent intent, DialogInterface.OnClickListener listener, DialogInterface.OnDismissListener onDismiss) {
        // Version with no account: neither button logs in or out here. Both buttons only notify
        // the listener, and the negative button dismisses first.
        Log.d(TAG, "showSessionExpiredDialog: activity={}", activity);
        if (activity == null) {
            Log.w(TAG, "showSessionExpiredDialog: invalid context!");
            return null;
        }
        int leftButtonTextResId = R.string.Log_In;
        int rightButtonTextResId = R.string.Dismiss;
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle(AppContext.getString(R.string.session_expired))
                .setMessage(AppContext.getString(R.string.To_continue_please_log_in_again))
                .setPositiveButton(AppContext.getString(leftButtonTextResId), (dialog, which) -> {
                    Log.d(TAG, "showSessionExpiredDialog: click positive button");
                    if (listener != null)
                        listener.onClick(dialog, which);
                })
                .setNegativeButton(AppContext.getString(rightButtonTextResId), (dialog, which) -> {
                    dialog.dismiss();
                    if (listener != null)
                        listener.onClick(dialog, which);
                })
                .setCancelable(false);
        AlertDialog result = builder.show();
        result.setOwnerActivity(activity);
        result.setOnDismissListener(onDismiss);
        return result;
    }

    /**
     * Activity-styled variant using MXAlertDialog's confirm dialog. Confirm launches login for the
     * account's domain and cancel logs the account out; both then call onDismiss with a null
     * dialog, so the listener must not rely on its argument. The account must be non-null, because
     * only the activity is checked.
     */
    public static void showSessionExpiredActivityDialog(Activity activity, AccountEntity a, Intent intent, DialogInterface.OnDismissListener onDismiss) {
        Log.d(TAG, "showSessionExpiredActivityDialog: activity={}, a={}", activity, a);
        if (activity == null) {
            Log.w(TAG, "showSessionExpiredActivityDialog: invalid context!");
            return;
        }
        final String brandName = a.getBrandName();
        int leftButtonTextResId = R.string.Log_In;
        int rightButtonTextResId = R.string.Dismiss;
        String brandResult = AppContext.getString(R.string.Brand_name_Session_expired, brandName);
        MXAlertDialog.showConfirmDialog(activity, brandResult, AppContext.getString(R.string.To_continue_please_log_in_again), leftButtonTextResId, rightButtonTextResId, new MXAlertDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                MeetLauncher.launchLogin(activity, a.getDomain(), intent, true);
                if (onDismiss != null) {
                    onDismiss.onDismiss(null);
                }
            }

            @Override
            public void onCancel() {
                AccountManager.getInstance().logoutAccount(activity, a);
                if (onDismiss != null) {
                    onDismiss.onDismiss(null);
                }
            }
        });
    }

    /**
     * These three return shared static ObservableField instances, so callers observe the same
     * flags that the rest of the SDK sets.
     */
    public static ObservableField<Boolean> getBusyFlag() {
        return BinderConfig.busy;
    }

    public static ObservableField<Boolean> getConnectingFlag() {
        return ConnectionState.connecting;
    }

    public static ObservableField<Boolean> getSwitchingFlag() {
        return BinderConfig.switching;
    }

    /**
     * Current base domain of the chat client, the same value that shouldSwitchDomain and the link
     * flows compare against.
     */
    public static String getBaseDomain2() {
        return ChatClientDelegateImpl.getInstance().getBaseDomain();
    }

    /**
     * Shows the SDK's home screen without forcing a refresh, and finishes other activities
     * afterwards.
     */
    public static void showMepWindow(Context context) {
        showMepWindowWithRefresh(context, false);
    }

    public static void showMepWindowWithRefresh(Context context, boolean refresh) {
        showDashboardOrMain(context, refresh, true);
    }

    /**
     * A null context falls back to the application context. The core session's dashboard setting
     * picks DashboardActivity or MainActivity, and the choice is passed on as both the class and
     * the intent.
     */
    public static void showDashboardOrMain(Context context, boolean refresh, boolean clearTask) {
        if (context == null) {
            context = AppContext.getAppContext();
        }
        if (BelrazoCore.getInstance().getCoreSession().isDashboardEnabled()) {
            showWindowInternal(context, DashboardActivity.class, refresh, DashboardActivity.newIntent(context), clearTask);
        } else {
            showWindowInternal(context, MainActivity.class, refresh, MainActivity.newIntent(context), clearTask);
        }
    }

    /**
     * Handles three cases. If context already is the target activity, it restarts itself: on
     * Android P and later through a new intent with CLEAR_TASK and CLEAR_TOP and no transition,
     * and below P through recreate. If another instance is found on the stack and refresh is set,
     * that instance is replaced in the same way. Otherwise any existing instance is finished and a
     * new one started. In the last two cases clearTask then asks ActivityStack to finish the
     * others.
     */
    private static <T extends Activity> void showWindowInternal(Context context, Class<T> tClass, boolean refresh, Intent intent, boolean clearTask) {
        Log.d(TAG, "internalShowMEPWindow: context={}, tClass={}, refresh={}, finishActivities={}",
                context, tClass, refresh, clearTask);
        if (tClass.isInstance(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ((Activity) context).overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(0, 0);
            } else {
                ((Activity) context).recreate();
            }
        } else {
            Activity activity = ActivityStack.getInstance().findActivity(tClass);
            Log.d(TAG, "internalShowMEPWindow: activity={}", activity);
            // Without refresh an existing instance is not reused; the else branch finishes it and
            // starts a fresh one.
            if (activity != null && refresh) {
                // recreate activity
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    ActivityStack.getInstance().finish(activity);
                    activity.overridePendingTransition(0, 0);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    context.startActivity(intent);
                } else {
                    activity.recreate();
                }
                if (clearTask) {
                    ActivityStack.getInstance().finishOthers(tClass);
                }
            } else {
                if (activity != null) {
                    ActivityStack.getInstance().finish(activity);
                }
                context.startActivity(intent);
                if (clearTask) {
                    ActivityStack.getInstance().finishOthers(tClass);
                }
            }
        }
    }

    public static Fragment createMeetFragment(UserBinder ub, ActionListener listener) {
        return MeetDetailsFragment.newInstance(ub, listener, true);
    }

    /**
     * Builds one add-file entry, with icon and label, per quick link returned by QuickLinkUtils; a
     * null or empty result gives an empty list. The click handler reads the selected Folder and
     * Fragment from the view's tag_key_1 and tag_key_2 tags, so whatever binds the view must set
     * them.
     */
    public static ArrayList<ChatConfig.AddFileEntry> buildQuickLinkEntries(String binderId) {
        ArrayList<ChatConfig.AddFileEntry> quickLinks = new ArrayList<>();
        List<QuickLinkData> unpinnedData = QuickLinkUtils.getQuickLinks(2);
        if (unpinnedData == null || unpinnedData.isEmpty()) return quickLinks;
        for (QuickLinkData data : unpinnedData) {
            ChatConfig.AddFileEntry quickLinkEntry = new ChatConfig.AddFileEntry();
            quickLinkEntry.setIconImageUrl(data.getIconUrl());
            quickLinkEntry.setLabelString(data.getName());
            quickLinkEntry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The handler is read at click time, so a handler set after the entries were
                    // built still applies. Without a handler or a binder id, the click does
                    // nothing.
                    if (getQuickLinkListener() != null && !TextUtils.isEmpty(binderId)) {
                        Folder selectedFolder = (Folder) v.getTag(R.id.tag_key_1);
                        Fragment fragment = (Fragment) v.getTag(R.id.tag_key_2);
                        getQuickLinkListener().onQuickLinkClicked(binderId, selectedFolder, data, fragment);
                    }
                }
            });
            quickLinks.add(quickLinkEntry);
        }
        return quickLinks;
    }

    /**
     * Registers three receivers on the LocalBroadcastManager of SdkSession.application:
     * unread-count changes, user activity and open-chat requests.
     */
    private static void registerBroadcastReceivers() {
        // Listen to BroadcastActions.UNREAD_COUNT_CHANGED
        UnreadCountReceiver receiver = new UnreadCountReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.UNREAD_COUNT_CHANGED);
        LocalBroadcastManager.getInstance(SdkSession.application).registerReceiver(receiver, intentFilter);

        // Listen to BroadcastActions.USER_ACTIVE
        IntentFilter activeTimeFilter = new IntentFilter();
        activeTimeFilter.addAction(BroadcastActions.USER_ACTIVE);
        LocalBroadcastManager.getInstance(SdkSession.application).registerReceiver(activeTimeReceiver, activeTimeFilter);

        // Listen to BroadcastActions.OPEN_CHAT
        IntentFilter openChatFilter = new IntentFilter();
        openChatFilter.addAction(BroadcastActions.OPEN_CHAT);
        LocalBroadcastManager.getInstance(SdkSession.application).registerReceiver(openChatReceiver, openChatFilter);
    }

    /**
     * Each USER_ACTIVE broadcast records the current wall-clock time through updateLastActiveTime.
     */
    private static BroadcastReceiver activeTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadcastActions.USER_ACTIVE.equals(action)) {
                updateLastActiveTime(System.currentTimeMillis());
            }
        }
    };

    /**
     * Opens a chat from a broadcast carrying Parceler-wrapped UserBinderVO and BinderFolderVO
     * extras; a missing extra becomes null. The remove_conversation_fragment extra is always set
     * to true, and FLAG_ACTIVITY_NEW_TASK is added when the receiving context is not an Activity.
     */
    private static BroadcastReceiver openChatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadcastActions.OPEN_CHAT.equals(action)) {
                UserBinderVO chat = (UserBinderVO) Parcels.unwrap(intent.getParcelableExtra("UserBinderVO"));
                BinderFolderVO folder = (BinderFolderVO) Parcels.unwrap(intent.getParcelableExtra("BinderFolderVO"));
                Intent i = OpenChat.ChatActivity.newIntentWithFolder(context, chat == null ? null : chat.toUserBinder(),
                        folder == null ? null : folder.toBinderFolder());
                i.putExtra("remove_conversation_fragment", true);
                if (!(context instanceof Activity)) {
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(i);
            }
        }
    };

    public interface ReadyListener {
        void onReady();
    }

    public interface UriListener {
        void onUriReceived(Uri uri);
    }

    public interface StatusListener {
        void onStatusChanged(int routingStatus);
    }

    /**
     * Receives clicks from entries built by buildQuickLinkEntries, with the folder and fragment
     * taken from the clicked view's tags.
     */
    public interface QuickLinkListener {
        void onQuickLinkClicked(String binderId, Folder binderFolder, QuickLinkData data, Fragment fragment);
    }

    /**
     * Callback for checkSwitchConditions. onCancel is reached only when the leave-meet dialog is
     * answered with something other than the positive button.
     */
    public interface SwitchAccountListener {
        void onAccountSelected(AccountEntity a);

        void onCancel();
    }

    // Routing statuses for which the office status check is skipped
    public static boolean shouldIgnoreOfficeStatus(int status) {
        // Returns true only for routing statuses 20, 10 and 12, and logs every status it is asked
        // about.
        Log.d(TAG, "ignoreToCheckOfficeStatus: routingStatus={}", status);
        return status == 20 || status == 10 || status == 12;
    }

    /**
     * Does nothing below Android O, where notification channels don't exist. Channels are created
     * with default importance and no description.
     */
    public static void createNotificationChannel(Context context, String id, String name) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.i(TAG, "createNotificationChannel: channelId={}, name={}", id, name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(id, name, importance);
            channel.setDescription(null);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}

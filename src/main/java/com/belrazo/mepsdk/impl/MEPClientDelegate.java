/*
 * Holds the listeners an app registers with the client and hands them to SDK code through getters,
 * and starts or tears down session services as the user state changes. onUserStateChanged compares
 * the new state with the one stored before: leaving a non-NONE state for NONE runs logout cleanup,
 * and entering ONLINE refreshes the account, pushes the time zone, starts data sync and subscribes
 * the live-chat manager. Unread-count broadcasts and two event-bus events are passed on to their
 * listeners.
 */
package com.belrazo.mepsdk.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belrazo.binder.base.sync.DataSyncManager;
import com.belrazo.binder.common.account.AccountStateListener;
import com.belrazo.binder.common.event.SubscribeEvent;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.meet.EventBusHelper;
import com.belrazo.binder.ui.util.PrefsUtils;
import com.belrazo.isdk.client.UserState;
import com.belrazo.isdk.client.UserStateListener;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MepClientHelper;
import com.belrazo.mepsdk.account.AccountManager;
import com.belrazo.mepsdk.data.Identifiable;
import com.belrazo.mepsdk.data.LiveChatItem;
import com.belrazo.mepsdk.util.SessionHelper;
import com.belrazo.mepsdk.util.TimeZoneHelper;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;
import java.util.TimeZone;

public class MEPClientDelegate implements MEPClient, UserStateListener {
    private OnUserLoggedOutListener onUserLoggedOutListener;
    private UpgradeRequestListener upgradeRequestListener;
    private ActionListener<ChatMember> removeChatMemberListener;
    private ActionListener<String> addChatMemberListener;
    private ChatListListener chatListListener;
    private ChatOpenListener chatOpenListener;
    private ActionListener<Identifiable> chatActionListener;
    private ActionListener<Identifiable> callButtonListener;
    private ActionListener<Meet> joinMeetListener;
    private ActionListener<Meet> viewMeetListener;
    private ActionListener<Meet> editMeetListener;
    private EventListener<String> subscribeListener;
    private EventListener<Context> meetLinkDetectedListener;
    private UnreadCountListener unreadCountListener;
    private ActionListener<Void> logoutButtonListener;
    private ActionListener<Void> newChatButtonListener;
    private ActionListener<Void> closeButtonListener;
    private AccountListener accountListener;
    private UserListener userListener;
    private UserState userState;
    private ResendInvitationListener resendInvitationListener;
    /**
     * Read by LiveChatManager on each board or channel update and on each office-hour tick; while
     * it is null, that manager skips its updates.
     */
    private EventListener<List<LiveChatItem>> liveChatsListener;

    /**
     * Passes on broadcasts with the unread-count action; a missing count extra is reported as 0,
     * and broadcasts are dropped while no unread listener is set.
     */
    private BroadcastReceiver unreadCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.belrazo.ACTION_UNREAD_COUNT_UPDATED"
                    .equals(intent.getAction()) && unreadCountListener != null) {
                unreadCountListener.onUnreadCountChanged(intent.getIntExtra(
                        "com.belrazo.EXTRA_UNREAD_COUNT", 0));
            }
        }
    };

    @Override
    public void setOnUserLoggedOutListener(OnUserLoggedOutListener onUserLoggedOutListener) {
        Log.i("MEPClientDelegate", "setOnUserLoggedOutListener: listener={}", onUserLoggedOutListener);
        this.onUserLoggedOutListener = onUserLoggedOutListener;
    }


    @Override
    public void onUserStateChanged(UserState state, int detailCode) {
        Log.d("MEPClientDelegate", "onUserStateChanged(), state={}, detailCode={}, currentState={}", state, detailCode, userState);
        AccountStateListener accountStateListener = MepClientHelper.getAccountListener();
        // Logout runs once for each move from a non-NONE state into NONE; a repeated NONE does
        // nothing.
        if (state == UserState.NONE && userState != null && userState != UserState.NONE) {
            // The stored register_uri preference is removed before any listener hears of the
            // logout.
            PrefsUtils.remove(AppContext.getContext(), "register_uri");
            if (onUserLoggedOutListener != null) {
                onUserLoggedOutListener.onLoggedOut();
            }
            if (MepClientHelper.getStatusListener() != null) {
                // The status listener gets the detail code that came with this state change.
                MepClientHelper.getStatusListener().onStatusChanged(detailCode);
            }
            MepClientHelper.updateLastActiveTime(0L);
            DataSyncManager.getInstance().stop();
            // Stopping sync and the live-chat manager here pairs with start and subscribe in the
            // ONLINE branch, so a later sign-in can subscribe again.
            LiveChatManager.getInstance().cleanup();
        } else if (userState != UserState.ONLINE && state == UserState.ONLINE) {
            if (accountStateListener != null) {
                accountStateListener.refresh(null);
            }
            // Sends the device's default time-zone id; a non-empty returned id is stored in the
            // session manager, and an empty one leaves it unchanged.
            TimeZoneHelper.updateTimeZone(TimeZone.getDefault().getID(), new Callback<String>() {
                @Override
                public void onCompleted(String s) {
                    if (!TextUtils.isEmpty(s)) {
                        SessionManager.getInstance()
                                .setTimeZone(s, null);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {

                }
            });
            AccountManager.getInstance().refresh();
            DataSyncManager.getInstance().start();
            // subscribe ignores repeated calls while already subscribed, so only the first ONLINE
            // after a cleanup starts the live-chat poll.
            LiveChatManager.getInstance().subscribe();
        }
        // A session starts (a sign-in, or another signed-in account made current): it counts as active from now.
        if (state == UserState.ONLINE && AppContext.getInstance().getSessionInitHandler() != null) {
            // The check looks only at the new state, so the handler runs on every ONLINE callback,
            // repeated ones included.
            AppContext.getInstance().getSessionInitHandler().run();
        }
        Log.d("MEPClientDelegate", "onUserStateChanged(), end");
        this.userState = state;
    }

    public ActionListener<String> getAddChatMemberListener() {
        Log.d("MEPClientDelegate", "getAddChatMemberListener: listener={}", addChatMemberListener);
        return addChatMemberListener;
    }

    public ActionListener<Identifiable> getCallButtonListener() {
        Log.d("MEPClientDelegate", "getCallButtonListener: listener={}", callButtonListener);
        return callButtonListener;
    }

    public ChatListListener getChatListListener() {
        return chatListListener;
    }

    public ChatOpenListener getChatOpenListener() {
        Log.d("MEPClientDelegate", "getChatOpenListener: listener={}", chatOpenListener);
        return chatOpenListener;
    }

    public ActionListener<Void> getCloseButtonListener() {
        Log.d("MEPClientDelegate", "getCloseButtonListener: listener={}", closeButtonListener);
        return closeButtonListener;
    }

    public ActionListener<Meet> getEditMeetListener() {
        Log.d("MEPClientDelegate", "getEditMeetListener: listener={}", editMeetListener);
        return editMeetListener;
    }

    public MEPClient.AccountListener getAccountListener() {
        return accountListener;
    }

    public ActionListener<Meet> getJoinMeetListener() {
        Log.d("MEPClientDelegate", "getJoinMeetListener: listener={}", joinMeetListener);
        return joinMeetListener;
    }

    public EventListener<List<LiveChatItem>> getLiveChatsListener() {
        return liveChatsListener;
    }

    /**
     * Passing null stops live-chat notifications; LiveChatManager keeps its poll scheduled but
     * skips the office-hour fetch.
     */
    public void setLiveChatsListener(EventListener<List<LiveChatItem>> liveChatsListener) {
        this.liveChatsListener = liveChatsListener;
    }

    public EventListener<Context> getMeetLinkDetectedListener() {
        Log.d("MEPClientDelegate", "getMeetLinkDetectedListener: listener={}", meetLinkDetectedListener);
        return meetLinkDetectedListener;
    }

    public ActionListener<Void> getNewChatButtonListener() {
        Log.d("MEPClientDelegate", "getNewChatButtonListener: listener={}", newChatButtonListener);
        return newChatButtonListener;
    }

    public ActionListener<Void> getOnLogoutButtonListener() {
        Log.d("MEPClientDelegate", "getOnLogoutButtonListener: listener={}", logoutButtonListener);
        return logoutButtonListener;
    }

    @Subscribe
    public void onLogoutEvent(SubscribeEvent event) {
        // Event code 170 signs the user out through SessionHelper with no completion callback;
        // other codes are ignored.
        if (event.getCode() == 170) {
            SessionHelper.logout(null);
        }
    }

    @Subscribe
    public void onSubscribeEvent(EventBusHelper.SingleObjectEvent event) {
        // Events of type 257 pass their value, cast to String, to the subscribe listener if one is
        // set; a value that is not a String would throw ClassCastException at the cast.
        if (event.getType() == 257) {
            if (subscribeListener != null) {
                subscribeListener.onEvent((String) event.value);
            }
        }
    }

    public ActionListener<ChatMember> getRemoveChatMemberListener() {
        Log.d("MEPClientDelegate", "getRemoveChatMemberListener: listener={}", removeChatMemberListener);
        return removeChatMemberListener;
    }

    public ResendInvitationListener getResendInvitationListener() {
        Log.i("MEPClientDelegate", "getResendInvitationListener: listener={}", resendInvitationListener);
        return resendInvitationListener;
    }

    public UserListener getUserListener() {
        return userListener;
    }

    public ActionListener<Identifiable> getChatActionListener() {
        return chatActionListener;
    }

    public UpgradeRequestListener getUpgradeRequestListener() {
        Log.d("MEPClientDelegate", "getUpgradeRequestListener: listener={}", upgradeRequestListener);
        return upgradeRequestListener;
    }

    public ActionListener<Meet> getViewMeetListener() {
        Log.d("MEPClientDelegate", "getViewMeetListener: listener={}", viewMeetListener);
        return viewMeetListener;
    }

    public void setOnMeetLinkDetectedListener(EventListener<Context> listener) {
        Log.i("MEPClientDelegate", "setOnMeetLinkDetectedListener: listener={}", listener);
        this.meetLinkDetectedListener = listener;
    }
}

/*
 * Keeps a live-chat item, with a name and a status, for each ACD channel that the ACD interactor
 * fetches, and reports batches of changed items to the client's live-chats listener. subscribe
 * fetches the channels, links each one to its ACD board by board id, builds the items, registers
 * for board callbacks and starts a poll every 5 seconds that derives statuses again from office
 * hours. Board updates change statuses and channel updates change names; both, like the poll, do
 * nothing while no listener is set. channelsById and liveChatsById use the channel id as their
 * key, and cleanup undoes subscribe so it can run again.
 */
package com.belrazo.mepsdk.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.AcdChannel;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.AcdInteractor;
import com.belrazo.binder.model.interactor.AcdInteractorImpl;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.core.BoardManager;
import com.belrazo.core.BelrazoCore;
import com.belrazo.core.UserBinderListener;
import com.belrazo.mepsdk.MepClientHelper;
import com.belrazo.mepsdk.SdkSession;
import com.belrazo.mepsdk.data.LiveChatItem;
import com.belrazo.mepsdk.data.LiveChatStatus;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveChatManager implements UserBinderListener<UserBinder>, AcdInteractor.AcdChannelListener {
    private static final String TAG = "LiveChatManager";

    /**
     * Channels keyed by channel id; lookups by board id go through findChannelById, which scans
     * these values one by one.
     */
    private Map<String, AcdChannel> channelsById = new HashMap<>(); // all the channels
    private BoardManager boardManager;
    private AcdInteractor acdInteractor;
    private static final int MSG_CHECK_OFFICE_HOUR = 100;
    /**
     * Live-chat items keyed by the same channel id as channelsById; the same instances are changed
     * in place and handed to the listener, so a listener holding one sees later changes.
     */
    private Map<String, LiveChatItem> liveChatsById = new HashMap<>();
    /**
     * Set at the start of subscribe so a second call is ignored; cleanup and a failed channel
     * fetch reset it.
     */
    private boolean subscribed;

    private LiveChatManager() {
    }

    /**
     * Holder idiom: the JVM builds INSTANCE when this holder class is first initialized, which
     * happens on the first getInstance call.
     */
    private static class SingletonHolder {
        public static final LiveChatManager INSTANCE = new LiveChatManager();
    }

    public static LiveChatManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Runs on the main looper; each MSG_CHECK_OFFICE_HOUR message polls office hours and posts the
     * next one, so once started the poll repeats every 5000 ms until cleanup or a failed channel
     * fetch removes the pending message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CHECK_OFFICE_HOUR) {
                final EventListener<List<LiveChatItem>> liveChatsListener =
                        ((MEPClientDelegate) SdkSession.getClient()).getLiveChatsListener();
                // With no listener set the fetch is skipped, but the next tick is still scheduled
                // below, so polling picks up again as soon as a listener is set.
                if (liveChatsListener != null) {
                    Log.v(TAG, "handleMessage: read office hour status");
                    BelrazoCore.getInstance().getOfficeHourManager().fetchOfficeHourStatus(
                            new com.belrazo.binder.model.interactor.Callback<Integer>() {
                                @Override
                                public void onCompleted(Integer status) {
                                    if (liveChatsById == null) {
                                        return;
                                    }
                                    List<LiveChatItem> liveChatsChanged = new ArrayList<>();
                                    for (AcdChannel channel : channelsById.values()) {
                                        UserBinder acdBinder = channel.getUserBinder();
                                        // A channel whose binder status the helper says to ignore
                                        // keeps its status, whatever the office hours report.
                                        if (acdBinder != null && MepClientHelper
                                                .shouldIgnoreOfficeStatus((int) acdBinder.getAcdSrStatus())) {
                                            continue;
                                        }
                                        LiveChatItem liveChat = liveChatsById.get(channel.getId());
                                        final int routingStatus;
                                        // an office hour status of 60 overrides each channel's own status
                                        if (status == 60) {
                                            routingStatus = status;
                                        } else {
                                            // Otherwise the channel's own routing status applies;
                                            // a channel with no linked binder uses 0, which
                                            // toLiveChatStatus maps like any other code.
                                            routingStatus = acdBinder == null ? 0 : (int) acdBinder.getAcdSrStatus();
                                        }
                                        LiveChatStatus liveChatStatus = toLiveChatStatus(routingStatus);
                                        // Only items that already exist are updated; the poll
                                        // never creates items, so a channel without one is
                                        // skipped, and an item whose derived status equals its
                                        // current one is not sent.
                                        if (liveChat != null && liveChat.getStatus() != liveChatStatus) {
                                            MEPLiveChatImpl liveChatImpl = (MEPLiveChatImpl) liveChat;
                                            liveChatImpl.setStatus(liveChatStatus);
                                            liveChatsChanged.add(liveChat);
                                        }

                                    }
                                    if (!liveChatsChanged.isEmpty()) {
                                        Log.d(TAG, "Notify callbacks due to office hours changed: liveChats={}",
                                                liveChatsChanged);
                                        liveChatsListener.onEvent(liveChatsChanged);
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String errorMsg) {

                                }
                            });
                }
                // Rescheduled on every tick, whether or not a listener was set and whatever the
                // fetch returns.
                super.sendEmptyMessageDelayed(MSG_CHECK_OFFICE_HOUR, 5000);
            }
        }
    };

    @Override
    public void onCreated(Collection<UserBinder> acdBinders) {
        Log.d(TAG, "onCreated: ");
        if (acdBinders == null) {
            return;
        }
        for (UserBinder binder : acdBinders) {
            AcdChannel channel = findChannelById(binder.getBoardId());
            if (channel == null) {
                continue;
            }
            channel.setUserBinder(binder);
        }
    }

    @Override
    public void onUpdated(Collection<UserBinder> acdBinders) {
        Log.d(TAG, "onUpdated: ");
        EventListener<List<LiveChatItem>> liveChatsListener =
                ((MEPClientDelegate) SdkSession.getClient()).getLiveChatsListener();
        // While no listener is set nothing is updated, not even item creation, so items stay as
        // they are until a later callback or poll.
        if (liveChatsListener == null) {
            return;
        }
        List<LiveChatItem> liveChatsChanged = new ArrayList<>(3);
        if (acdBinders != null) {
            for (UserBinder binder : acdBinders) {
                AcdChannel channel = findChannelById(binder.getBoardId());
                LiveChatItem liveChat = channel == null ? null : liveChatsById.get(channel.getId());
                if (channel == null) {
                    // not ACD board
                    continue;
                }
                boolean isChanged = false;
                if (liveChat == null) {
                    // the first call back for the newly created channel
                    MEPLiveChatImpl liveChatImpl = new MEPLiveChatImpl();
                    liveChat = liveChatImpl;
                    liveChatImpl.setName(channel.getName());
                    liveChatImpl.setStatus(toLiveChatStatus((int) binder.getAcdSrStatus()));
                    liveChatsById.put(channel.getId(), liveChat);
                    isChanged = true;
                } else {
                    // By operator precedence this reads null || (code != 60 && code != binder
                    // status): a null status is always replaced, and an item whose status code is
                    // 60 keeps it here whatever the binder reports, so only the office-hour poll
                    // moves it off 60.
                    if (liveChat.getStatus() == null ||
                            liveChat.getStatus().getCode() != 60 &&
                                    liveChat.getStatus().getCode() != (int) binder.getAcdSrStatus()) {
                        // the status has been changed
                        MEPLiveChatImpl liveChatImpl = (MEPLiveChatImpl) liveChat;
                        liveChatImpl.setStatus(toLiveChatStatus((int) binder.getAcdSrStatus()));
                        isChanged = true;
                    }
                }
                if (isChanged) {
                    Log.d(TAG, "onUpdated: status changed");
                    liveChatsChanged.add(liveChat);
                }
            }
        }
        if (!liveChatsChanged.isEmpty()) {
            Log.d(TAG, "Notify callbacks due to routing status changed, liveChats={}",
                    liveChatsChanged);
            liveChatsListener.onEvent(liveChatsChanged);
        }
    }

    /**
     * Maps a numeric routing status to the enum constant with the same code by scanning values()
     * in declaration order, so the first match wins; a code that no constant has yields
     * MEPLiveChatClosed.
     */
    private static LiveChatStatus toLiveChatStatus(int routingStatus) {
        Log.v(TAG, "toLiveChatStatus: routingStatus={}", routingStatus);
        LiveChatStatus liveChatStatus = LiveChatStatus.MEPLiveChatClosed;
        for (LiveChatStatus status : LiveChatStatus.values()) {
            if (status.getCode() == routingStatus) {
                liveChatStatus = status;
                break;
            }
        }
        return liveChatStatus;
    }

    @Override
    public void onDeleted(Collection<UserBinder> acdBinders) {

    }

    @Override
    public void onACDChannelDeleted(List<AcdChannel> channels) {
        Log.d(TAG, "onACDChannelDeleted: ");
        if (channels == null) {
            return;
        }
        for (AcdChannel acdChannel : channels) {
            channelsById.remove(acdChannel.getId());
        }
    }

    @Override
    public void onACDChannelCreated(List<AcdChannel> channels) {
        Log.d(TAG, "onACDChannelCreated: ");
        if (channels == null) {
            return;
        }
        for (AcdChannel channel : channels) {
            channelsById.put(channel.getId(), channel);
        }
    }

    @Override
    public void onACDChannelUpdated(List<AcdChannel> channels) {
        Log.d(TAG, "onACDChannelUpdated: ");
        EventListener<List<LiveChatItem>> liveChatsListener =
                ((MEPClientDelegate) SdkSession.getClient()).getLiveChatsListener();
        if (liveChatsListener == null) {
            return;
        }
        List<LiveChatItem> liveChatsChanged = new ArrayList<>(3);
        if (channels != null) {
            for (AcdChannel channel : channels) {
                LiveChatItem liveChat = liveChatsById.get(channel.getId());
                boolean isChanged = false;
                if (liveChat == null) {
                    // the first call back for the newly created channel
                    MEPLiveChatImpl liveChatImpl = new MEPLiveChatImpl();
                    liveChat = liveChatImpl;
                    liveChatImpl.setName(channel.getName());
                    liveChatsById.put(channel.getId(), liveChat);
                    isChanged = true;
                } else {
                    if (!TextUtils.equals(liveChat.getName(), channel.getName())) {
                        // the name has been changed
                        MEPLiveChatImpl liveChatImpl = (MEPLiveChatImpl) liveChat;
                        liveChatImpl.setName(channel.getName());
                        isChanged = true;
                    }
                }
                if (isChanged) {
                    Log.d(TAG, "onACDChannelUpdated: name changed");
                    liveChatsChanged.add(liveChat);
                }
            }
        }
        if (!liveChatsChanged.isEmpty()) {
            Log.d(TAG, "Notify callbacks due to name changed, liveChats={}",
                    liveChatsChanged);
            liveChatsListener.onEvent(liveChatsChanged);
        }
    }

    /**
     * Undoes subscribe: releases the interactor, unregisters from the board manager, drops every
     * pending handler message (which stops the poll) and empties both maps; resetting subscribed
     * lets a later subscribe start over.
     */
    public void cleanup() {
        Log.d(TAG, "cleanup: ");
        if (acdInteractor != null) {
            acdInteractor.cleanup();
            acdInteractor = null;
        }
        if (boardManager != null) {
            boardManager.removeListener(this);
            boardManager = null;
        }
        handler.removeCallbacksAndMessages(null);

        channelsById.clear();
        liveChatsById.clear();
        subscribed = false;
    }

    /**
     * State is built only after fetchChannels completes: channels are stored, the board listener
     * is registered, existing ACD boards are linked and one item per channel is created. The
     * interactor is created and bound to the current org id once, then reused across subscribe
     * calls until cleanup sets it to null.
     */
    public void subscribe() {
        if (subscribed) {
            Log.w(TAG, "subscribe: already subscribed!");
            return;
        }
        Log.d(TAG, "subscribe: ");
        subscribed = true;
        // Cleared before the fetch so that a new subscribe starts from the fetched channels only.
        channelsById.clear();
        liveChatsById.clear();
        if (acdInteractor == null) {
            acdInteractor = new AcdInteractorImpl();
            acdInteractor.init(SessionManager.getInstance().getOrgId(), this);
        }
        acdInteractor.fetchChannels(new Callback<List<AcdChannel>>() {
            @Override
            public void onCompleted(List<AcdChannel> acdChannels) {
                if (acdChannels != null) {
                    for (AcdChannel channel : acdChannels) {
                        channelsById.put(channel.getId(), channel);
                    }
                    // The board listener is registered only after a successful fetch, so board
                    // callbacks start once channels are stored.
                    if (boardManager == null) {
                        boardManager = BelrazoCore.getInstance().getBoardManager();
                    }
                    boardManager.addListener(LiveChatManager.this);
                    Log.d(TAG, "subscribe: associated ACD board with channel");
                    List<UserBinder> boards = boardManager.getAcdBinders();
                    if (boards != null) {
                        for (UserBinder binder : boards) {
                            AcdChannel channel = findChannelById(binder.getBoardId());
                            if (channel == null) {
                                continue;
                            }
                            channel.setUserBinder(binder);
                        }
                    }
                    // Items are built directly, without notifying the listener; a channel with no
                    // linked board starts as closed.
                    for (AcdChannel channel : channelsById.values()) {
                        MEPLiveChatImpl liveChatImpl = new MEPLiveChatImpl();
                        liveChatImpl.setName(channel.getName());
                        UserBinder binder = channel.getUserBinder();
                        if (binder != null) {
                            liveChatImpl.setStatus(toLiveChatStatus((int) binder.getAcdSrStatus()));
                        } else {
                            liveChatImpl.setStatus(LiveChatStatus.MEPLiveChatClosed);
                        }
                        liveChatsById.put(channel.getId(), liveChatImpl);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.w(TAG, "subscribe: fetchChannels failed, errorCode={}, errorMsg={}", errorCode, errorMsg);
                // A failed fetch stops the poll and clears subscribed so subscribe can be called
                // again; the interactor is kept.
                handler.removeMessages(MSG_CHECK_OFFICE_HOUR);
                subscribed = false;
            }
        });
        // The first poll runs 5000 ms after subscribe, whenever the fetch completes.
        handler.sendEmptyMessageDelayed(MSG_CHECK_OFFICE_HOUR, 5000);
    }

    /**
     * Returns the first channel whose board id equals boardId by TextUtils.equals (so two nulls
     * match), or null if there is none.
     */
    private AcdChannel findChannelById(String boardId) {
        if (channelsById == null) {
            return null;
        }
        for (AcdChannel channel : channelsById.values()) {
            if (TextUtils.equals(channel.getBoardId(), boardId)) {
                return channel;
            }
        }
        return null;
    }

}

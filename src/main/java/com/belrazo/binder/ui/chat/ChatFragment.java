/*
 * Shows one binder's messages and sends new ones. onCreate reads the binder from the UserBinderVO
 * argument, binds the MessageInteractor with this fragment as its FeedListener, and registers on
 * the EventBus; onCreateView builds the list and input and starts the subscription. Each feed
 * callback edits the local feeds list by id and then calls refresh, which redraws and scrolls
 * either to a pending feedToShow or to the newest message. onDestroy ends the registration and the
 * interactor binding made in onCreate.
 */
package com.belrazo.binder.ui.chat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.common.event.SubscribeEvent;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.MessageInteractor;
import com.belrazo.binder.model.interactor.MessageInteractorImpl;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.conversation.BinderFragmentListener;
import com.belrazo.binder.ui.flow.textmessage.TextMessageDetailFragment;
import com.belrazo.binder.ui.util.DateUtil;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.TodoUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.mepsdk.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat tab of a binder (UserBinderVO argument): the binder's messages (its feed, subscribed)
 * and the input that sends a new one.
 */
public class ChatFragment extends Fragment implements MessageInteractor.FeedListener {
    /**
     * Calls back onFeedsLoaded, onFeedsUpdated and onFeedsRemoved once subscribed.
     */
    private final MessageInteractor messages = new MessageInteractorImpl();
    /**
     * The adapter reads this list by position, so each change to it is followed by refresh().
     */
    private final List<Feed> feeds = new ArrayList<>();
    /**
     * May be null; when set, it is told of every updated feed.
     */
    private BinderFragmentListener chatEventListener;
    private RecyclerView list;
    private EditText input;
    /**
     * Set in onCreate; a feed belongs to this chat when its object id equals it.
     */
    private String binderId;
    /** The message to scroll to once it is listed (SubscribeEvent 128, the binder screen's scrollToFeed). */
    private String feedToShow;

    public void setChatEventListener(BinderFragmentListener listener) {
        this.chatEventListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a wrapped UserBinderVO under this key.
        UserBinderVO vo = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        binderId = vo.toUserBinder().getBoardId();
        messages.setBinder(new BinderInfo(binderId), this);
        // Registered before the view exists, so an early event only sets feedToShow; refresh()
        // does nothing until list is set.
        EventBus.getDefault().register(this);
    }

    /** A feed of this binder to show (128): the chat scrolls to it, now or once it is listed. */
    @Subscribe
    public void onSubscribeEvent(SubscribeEvent event) {
        // Only type 128 with a Feed payload is used; any other event gives null and is ignored.
        Feed feed = event.getType() == 128 && event.getData() instanceof Feed ? event.getData() : null;
        if (feed == null || !binderId.equals(feed.getObjectId())) return;
        feedToShow = feed.getId();
        // Scrolls at once if the feed is listed; otherwise feedToShow waits for a later refresh.
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        list = view.findViewById(R.id.chat_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new Adapter());
        input = view.findViewById(R.id.chat_input);
        // Returning false for actions other than Send leaves them to the keyboard's default
        // handling.
        input.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEND) return false;
            send();
            return true;
        });
        view.findViewById(R.id.chat_send).setOnClickListener(v -> send());
        // Shared text is put in only on first creation, so a restored fragment keeps the input it
        // restored.
        if (savedInstanceState == null) input.setText(getArguments().getString("share_text"));
        // Subscribed after list is set, so loaded feeds can be drawn into it.
        messages.subscribe(null);
        return view;
    }

    private void send() {
        // Whitespace-only input sends nothing: "  " trims to "" and returns.
        final String text = input.getText().toString().trim();
        if (text.isEmpty()) return;
        // The input is cleared as soon as the text is taken, not when the send completes.
        input.setText(null);
        // Mentioned user ids are picked out of the text against the binder's members.
        messages.forwardTextMessage(text, TodoUtils.getMentionedUserIds(text, new BinderInfo(binderId).getMembers()), null, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
            }

            @Override
            public void onError(int errorCode, String message) {
                // getContext() is null once the fragment is detached, so an error arriving then is
                // not shown.
                if (getContext() != null) UiUtils.showError(getContext(), errorCode, message);
            }
        });
    }

    /** Whether text is being typed (Back then asks before leaving). */
    public boolean isInputNotEmpty() {
        // False before onCreateView has set input.
        return input != null && !TextUtils.isEmpty(input.getText());
    }

    /** The binder screen is shown or hidden: new messages are listed either way. */
    public void propagateVisibility(boolean visible) {
        // Only a change to visible redraws, and only once the list exists.
        if (visible && list != null) list.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onFeedsLoaded(List<Feed> loaded) {
        // A full load replaces the whole list.
        feeds.clear();
        feeds.addAll(loaded);
        refresh();
    }

    @Override
    public void onFeedsUpdated(List<Feed> changed) {
        for (Feed feed : changed) {
            // Known ids are replaced in place and new ones appended: feeds [a, b] with changes
            // [b', c] become [a, b', c].
            int at = indexOf(feed.getId());
            if (at < 0) feeds.add(feed);
            else feeds.set(at, feed);
            if (chatEventListener != null) chatEventListener.onEntityUpdated(feed);
        }
        refresh();
    }

    @Override
    public void onFeedsRemoved(List<Feed> removed) {
        for (Feed feed : removed) {
            int at = indexOf(feed.getId());
            // Ids not in the list are skipped.
            if (at >= 0) feeds.remove(at);
        }
        refresh();
    }

    private int indexOf(String feedId) {
        for (int i = 0; i < feeds.size(); i++) {
            // TextUtils.equals also matches two null ids; -1 is returned when none matches.
            if (TextUtils.equals(feeds.get(i).getId(), feedId)) return i;
        }
        return -1;
    }

    private void refresh() {
        // Without a list, feedToShow is kept for a later refresh.
        if (list == null) return;
        list.getAdapter().notifyDataSetChanged();
        int at = feedToShow == null ? -1 : indexOf(feedToShow);
        // A found feedToShow is cleared, so later refreshes go back to the newest message; until
        // it is found each refresh scrolls to the last item. With 5 feeds and feedToShow at index
        // 2 the list scrolls to 2; when not yet listed, to 4.
        if (at >= 0) feedToShow = null;
        if (!feeds.isEmpty()) list.scrollToPosition(at >= 0 ? at : feeds.size() - 1);
    }

    /** The message's detail screen: its replies, and its actions (reply, edit, delete, pin, copy, forward). */
    private void openDetail(Feed feed) {
        BinderFeedVO vo = new BinderFeedVO();
        // The detail screen finds the message by the binder id and this item id.
        vo.setObjectId(binderId);
        vo.setItemId(feed.getId());
        Bundle args = new Bundle();
        args.putParcelable("BinderFeedVO", Parcels.wrap(vo));
        FragmentLauncher.launch(getActivity(), ContainerIds.getContainerId(8), TextMessageDetailFragment.class.getName(), args);
    }

    @Override
    public void onDestroy() {
        // Ends the EventBus registration and interactor binding made in onCreate.
        EventBus.getDefault().unregister(this);
        messages.cleanup();
        super.onDestroy();
    }

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message, parent, false);
            // A plain holder is enough, as each bind looks its views up by id.
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Feed feed = feeds.get(position);
            // A feed without a board comment shows no text and no author line.
            String text = feed.getBoardComment() == null ? null : feed.getBoardComment().getText();
            ((TextView) holder.itemView.findViewById(R.id.chat_message_text)).setText(text);
            ((TextView) holder.itemView.findViewById(R.id.chat_message_author)).setText(text == null ? null // who wrote it, and when
                    : DisplayNames.getDisplayName(feed.getActor2()) + "  " + DateUtil.formatDateTime(feed.getCreatedTime()));
            // The listener is also cleared for such feeds, since a recycled row would otherwise
            // still open the message it showed before.
            holder.itemView.setOnClickListener(text == null ? null : v -> openDetail(feed));
        }

        @Override
        public int getItemCount() {
            return feeds.size();
        }
    }
}

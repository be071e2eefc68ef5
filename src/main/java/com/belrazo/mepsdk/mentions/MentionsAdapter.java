/*
 * Keeps its own list of MentionItem rows plus a hasMore flag for paging. Binding fills the chat
 * name, the text and a relative time, and attaches tap and long-press handlers that capture the
 * bound item. Only appendMentions notifies the view itself. setMentions, removeMention and
 * clearMentions change the list without notifying, so whoever calls them refreshes the view
 * afterwards.
 */
package com.belrazo.mepsdk.mentions;

import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of MentionsFragment: the chat, the text that mentions the user and when; a tap hands
 * the mention to the listener, a long press opens the screen's context menu.
 */
public class MentionsAdapter extends RecyclerView.Adapter<MentionsAdapter.MentionViewHolder> {

    public interface OnMentionClickListener {
        void onMentionClick(MentionItem item);
    }

    private final OnMentionClickListener listener;
    private final List<MentionItem> mentions = new ArrayList<>();
    /**
     * Whether the server has more mentions after the last page; each page sets it, and
     * clearMentions clears it.
     */
    private boolean hasMore;
    /**
     * Remembered at the long press, so the context menu, which opens without a position, can learn
     * which mention it was shown for.
     */
    private MentionItem longPressed;

    public MentionsAdapter(OnMentionClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the live list rather than a copy; changes made through it bypass hasMore and all
     * notifications.
     */
    public List<MentionItem> getMentions() {
        return mentions;
    }

    /** The mention whose row was long-pressed last: the one its context menu acts on. */
    public MentionItem getLongPressedMention() {
        return longPressed;
    }

    public MentionItem getMention(int position) {
        return mentions.get(position);
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setMentions(List<MentionItem> items, boolean hasMore) {
        mentions.clear();
        mentions.addAll(items);
        this.hasMore = hasMore;
    }

    public void appendMentions(List<MentionItem> items, boolean hasMore) {
        // Recorded before adding: with 20 rows and a page of 10, start is 20, and rows 20 to 29
        // are announced as inserted.
        int start = mentions.size();
        mentions.addAll(items);
        this.hasMore = hasMore;
        notifyItemRangeInserted(start, items.size());
    }

    /**
     * Removes the mention and the others of its chat, which the server dismissed with it (a
     * dismissed mention's chat then reads null).
     */
    public void removeMention(MentionItem item) {
        // Walks backwards so that removing index i does not shift the indices still to visit; with
        // chats [A, B, A] and an item of chat A, indexes 2 and 0 go and [B] remains.
        for (int i = mentions.size() - 1; i >= 0; i--) {
            // Objects.equals treats two null chat ids as equal, so removing a mention whose chat
            // is null removes every row whose chat is null.
            if (java.util.Objects.equals(mentions.get(i).getChatId(), item.getChatId())) mentions.remove(i);
        }
    }

    public void clearMentions() {
        mentions.clear();
        hasMore = false;
    }

    @Override
    public int getItemCount() {
        return mentions.size();
    }

    @Override
    public MentionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_mention_item, parent, false);
        return new MentionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MentionViewHolder holder, int position) {
        final MentionItem item = mentions.get(position);
        holder.chatView.setText(item.getChatName());
        holder.textView.setText(item.getText());
        // Shown relative to now, such as "5 minutes ago"; created_time is used as milliseconds
        // since the epoch, the unit DateUtils expects.
        holder.timeView.setText(DateUtils.getRelativeTimeSpanString(item.getCreatedTime()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the item captured at bind time rather than a position, so the listener gets
                // the mention this row showed.
                if (listener != null) listener.onMentionClick(item);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longPressed = item;
                // Returns whether a context menu was shown, which tells the view whether the long
                // press was consumed.
                return v.showContextMenu();
            }
        });
    }

    static class MentionViewHolder extends RecyclerView.ViewHolder {
        final TextView chatView;
        final TextView textView;
        final TextView timeView;

        MentionViewHolder(View itemView) {
            super(itemView);
            chatView = itemView.findViewById(R.id.tv_mention_chat);
            textView = itemView.findViewById(R.id.tv_mention_text);
            timeView = itemView.findViewById(R.id.tv_mention_time);
        }
    }
}

/*
 * Backs a RecyclerView of service-request replies. Each row shows the reply's author name, comment
 * text and time. insertFeeds, appendFeeds and replaceFeeds change only the backing list, and none
 * of them notify the RecyclerView. A long press records its reply in selectedFeed for a context
 * menu to read through getSelectedFeed, and replaceFeeds clears that choice once the reply is
 * gone.
 */
package com.belrazo.mepsdk.sr;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Message2;
import com.belrazo.binder.ui.util.DateUtil;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The replies of a service request: author, text and time of each. A long press selects the reply
 * that the list's context menu then acts on.
 */
public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.FeedHolder> {

    public interface Listener {
        void onItemClicked(Feed feed);

        /** The last reply went away. */
        void onEmptyEvent();

        void onNoOp();
    }

    /**
     * Order is display order: insertFeeds adds at the front and appendFeeds at the end.
     */
    private final List<Feed> feeds = new ArrayList<>();
    private Listener listener;
    /**
     * Set by a long press; null when no row has been long-pressed or when replaceFeeds drops the
     * chosen reply.
     */
    private Feed selectedFeed;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Feed getSelectedFeed() {
        return selectedFeed;
    }

    public void insertFeeds(List<Feed> items) {
        // The batch keeps its own order and goes before the existing rows; a null batch is
        // ignored.
        if (items != null) feeds.addAll(0, items);
    }

    public void appendFeeds(List<Feed> items) {
        if (items != null) feeds.addAll(items);
    }

    public void replaceFeeds(List<Feed> items) {
        // Recorded before clearing so onEmptyEvent fires only when a non-empty list becomes empty:
        // two replies replaced by an empty or null list fire it, but an empty list replaced by an
        // empty one does not.
        boolean hadFeeds = !feeds.isEmpty();
        feeds.clear();
        if (items != null) feeds.addAll(items);
        // The list is searched with equals, so the selection survives only if an equal reply is
        // still present.
        if (!feeds.contains(selectedFeed)) selectedFeed = null;
        if (hadFeeds && feeds.isEmpty() && listener != null) listener.onEmptyEvent();
    }

    @Override
    public int getItemCount() {
        return feeds.size();
    }

    @Override
    public FeedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FeedHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_sr_feed_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FeedHolder holder, int position) {
        final Feed feed = feeds.get(position);
        Message2 comment = feed.getBoardComment();
        holder.nameView.setText(DisplayNames.getDisplayName(feed.getActor2()));
        // A reply without a comment shows no text instead of keeping the text of a recycled row.
        holder.textView.setText(comment == null ? null : comment.getText());
        holder.timeView.setText(DateUtil.formatTime(feed.getCreatedTime()));
        // The click listener is set on each bind and captures this position's reply, so a recycled
        // view never reports its old reply.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClicked(feed);
        });
        holder.itemView.setOnLongClickListener(v -> {
            selectedFeed = feed;
            // Returning false leaves the long press unconsumed so the context menu still opens,
            // and the selection is recorded before that menu reads it.
            return false;
        });
    }

    static class FeedHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView textView;
        final TextView timeView;

        FeedHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            textView = itemView.findViewById(R.id.tv_text);
            timeView = itemView.findViewById(R.id.tv_time);
        }
    }
}

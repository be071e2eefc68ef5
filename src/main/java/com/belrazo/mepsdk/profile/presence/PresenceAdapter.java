/*
 * Binds a list of UserBinder items to rows that show each item's name. A tap on a row passes the
 * bound item, with the tapped view, to the listener given at construction. The list starts empty
 * and is replaced wholesale by setItems.
 */
package com.belrazo.mepsdk.profile.presence;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of conversations (shared with a user or a team), each showing the conversation's name; a
 * tap hands the conversation to the listener.
 */
public class PresenceAdapter extends RecyclerView.Adapter<PresenceAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View v, UserBinder item);
    }

    private final OnItemClickListener listener;
    /**
     * Starts as an empty list, so getItemCount returns 0 before setItems is called.
     */
    private List<UserBinder> items = new ArrayList<>();

    public PresenceAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The list is stored as given, and no change is signalled here, so the rows update only when
     * the caller notifies the adapter.
     */
    public void setItems(List<UserBinder> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mep_shared_conversation_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final UserBinder item = items.get(position);
        holder.titleText.setText(item.getName());
        // The listener is set again on every bind, capturing this position's item, so a recycled
        // row reports the item it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, taps are ignored.
                if (listener != null) {
                    listener.onItemClick(v, item);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titleText;

        ViewHolder(View itemView) {
            super(itemView);
            // The row layout's tv_title view holds the name.
            titleText = itemView.findViewById(R.id.tv_title);
        }
    }
}

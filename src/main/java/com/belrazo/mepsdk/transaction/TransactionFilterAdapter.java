/*
 * Draws the active transaction filter conditions as a list: a header row showing how many
 * conditions there are, followed by one closable row per condition. Row 0 is the header and row n
 * is condition n-1, so every index into items is shifted by one. Tapping a condition's close icon
 * only reports it to OnConditionCloseListener. removeItem does the removal but calls no notify
 * method, so the caller decides when to refresh.
 */
package com.belrazo.mepsdk.transaction;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.transaction.filter.FilterCondition;

import java.util.Iterator;
import java.util.List;

public class TransactionFilterAdapter extends RecyclerView.Adapter<TransactionFilterAdapter.FilterViewHolder> {
    /**
     * Stored by reference in setItems, so removeItem also changes the caller's list. It stays null
     * until setItems is called.
     */
    private List<FilterCondition> items;
    private Context context;
    private OnConditionCloseListener listener;

    public TransactionFilterAdapter(Context context, OnConditionCloseListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null or empty list shows no header at all. Otherwise one extra row is counted for the
        // header, e.g. 3 conditions give 4 rows.
        return (items == null || items.isEmpty()) ? 0 : 1 + items.size();
    }

    public List<FilterCondition> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(final FilterViewHolder holder, int position) {
        if (position == 0) {
            if (holder.countView != null) {
                holder.countView.setText(String.valueOf(items.size()));
            }
        } else {
            final FilterCondition item = items.get(position - 1);
            if (holder.conditionView != null) {
                holder.conditionView.setText(item.getDisplayText());
            }
            if (holder.closeButton != null) {
                // The tag carries the item index, so the click handler looks the condition up at
                // tap time. A recycled holder gets a fresh tag and listener on each bind.
                holder.closeButton.setTag(position - 1);
                holder.closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int idx = (Integer)view.getTag();
                        final FilterCondition item = items.get(idx);
                        if (listener != null) {
                            listener.onConditionClosed(item);
                        }
                    }
                });

            }
        }
        // Margins depend on position: the header gets a large start margin, the last condition a
        // normal start and a large end margin, and the others a normal start only. With 3
        // conditions, position 3 equals items.size() and is the last row.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)holder.itemView.getLayoutParams();
        if (position == 0) {
            params.setMarginEnd(0);
            params.setMarginStart(context.getResources().getDimensionPixelSize(R.dimen.space_larger));
        } else if (position == items.size()) {
            params.setMarginStart(context.getResources().getDimensionPixelSize(R.dimen.space_normal));
            params.setMarginEnd(context.getResources().getDimensionPixelSize(R.dimen.space_larger));
        } else {
            params.setMarginStart(context.getResources().getDimensionPixelSize(R.dimen.space_normal));
            params.setMarginEnd(0);
        }

    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == 1001) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_filter_header_item, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_filter_condition_item, parent, false);
        }
        return new FilterViewHolder(itemView);
    }


    /**
     * Removes by equals and does nothing while items is null.
     */
    public void removeItem(FilterCondition item) {
        if (items != null) {
            items.remove(item);

            // removing a type-105 condition also drops the first type-104 condition
            if (item.getType() == 105) {
                Iterator<FilterCondition> iterator = items.iterator();
                while (iterator.hasNext()) {
                    FilterCondition each = iterator.next();
                    if (each.getType() == 104) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }
    }

    public void setItems(List<FilterCondition> list) {
        this.items = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // 1001: header row, 1002: condition row
        if (position == 0) {
            return 1001;
        }
        return 1002;
    }

    public interface OnConditionCloseListener {
        void onConditionClosed(FilterCondition item);
    }

    /**
     * Every holder looks up all three views. Any of them can be null when the inflated layout
     * lacks that id, which is why binding checks each one.
     */
    class FilterViewHolder extends RecyclerView.ViewHolder {
        private TextView countView;
        private TextView conditionView;
        private ImageView closeButton;

        public FilterViewHolder(View itemView) {
            super(itemView);
            countView = (TextView)itemView.findViewById(R.id.tv_count);
            conditionView = (TextView)itemView.findViewById(R.id.tv_condition);
            closeButton = (ImageView)itemView.findViewById(R.id.iv_close);
        }
    }
}

/*
 * Holds a copy of the option strings and the index of the checked one, which stays -1 until a row
 * is tapped. Each bind checks only the row at that index. A tap moves the index, rebinds every row
 * so the old check clears, and then tells the listener, which can read the pick through
 * getSelectedOption.
 */
package com.belrazo.mepsdk.flow.meet;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The scope choices of a recurring meet's dialog (this meeting, this and following, all), one of
 * which the user checks.
 */
public class RecurringOptionsAdapter extends RecyclerView.Adapter<RecurringOptionsAdapter.OptionHolder> {

    public interface OnOptionClickListener {
        void onOptionClick();
    }

    private final List<String> options = new ArrayList<>();
    /**
     * Index into options of the checked row, where -1 means none; setOptions resets it because an
     * index into the old list could point at a different or missing string.
     */
    private int selected = -1;
    private OnOptionClickListener listener;

    public void setOptions(List<String> options) {
        this.options.clear();
        this.options.addAll(options);
        selected = -1;
        notifyDataSetChanged();
    }

    public void setOnOptionClickListener(OnOptionClickListener listener) {
        this.listener = listener;
    }

    /** The checked option's text, or null before the user picks one. */
    public String getSelectedOption() {
        return selected < 0 ? null : options.get(selected);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    @Override
    public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OptionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_recurring_option_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final OptionHolder holder, int position) {
        holder.optionView.setText(options.get(position));
        holder.optionView.setChecked(position == selected);
        holder.itemView.setOnClickListener(v -> {
            // Takes getAdapterPosition rather than the bound position, because the holder can be
            // rebound or moved after this listener is set. During a pending layout it can be
            // NO_POSITION (-1), which reads back as no pick.
            selected = holder.getAdapterPosition();
            // Refreshes every row, because the row checked before, wherever it is, must be
            // unchecked too.
            notifyDataSetChanged();
            if (listener != null) listener.onOptionClick();
        });
    }

    static class OptionHolder extends RecyclerView.ViewHolder {
        final CheckedTextView optionView;

        OptionHolder(View itemView) {
            super(itemView);
            // The item layout's root must itself be a CheckedTextView, or this cast fails when the
            // holder is created.
            optionView = (CheckedTextView) itemView;
        }
    }
}

/*
 * Shows a single-choice list of filter labels inside a host activity and returns the choice as
 * that activity's result. Callers build the arguments with createArguments, and onCreateView reads
 * them back, resets an out-of-range index, builds the adapter and wires the buttons. The
 * fragment's selectedIndex keeps the initial choice, while the adapter's selectedIndex tracks the
 * current one. selectIndex is the single place that changes the current choice, and it refreshes
 * the list and both buttons together.
 */
package com.belrazo.mepsdk.overview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.mepsdk.R;

public class OverviewFilterFragment extends Fragment {
    private FilterAdapter adapter;
    private TextView clearButton;
    private Button applyButton;

    /**
     * Initial selection from the arguments, -1 meaning none; kept unchanged so selectIndex can
     * tell whether the user has changed anything.
     */
    private int selectedIndex = -1;

    /**
     * Reads the adapter's item count, so it can only be called once onCreateView has created the
     * adapter.
     */
    private boolean isValidIndex(int index) {
        return index >= 0 && index < adapter.getItemCount();
    }

    /**
     * The keys must match those read in onCreateView. Title and filters are string resource ids,
     * because they reach TextView.setText(int).
     */
    public static Bundle createArguments(int title, int selectedIndex, @NonNull int... filters) {
        Bundle arguments = new Bundle();
        arguments.putInt("title", title);
        arguments.putInt("selected_index", selectedIndex);
        arguments.putIntArray("filters", filters);
        return arguments;
    }

    /**
     * The activity can be null once the fragment is detached. In that case nothing is reported.
     */
    private void onCancelClicked(View view) {
        Activity ownerActivity = getActivity();
        if (ownerActivity == null) {
            return;
        }
        ownerActivity.setResult(Activity.RESULT_CANCELED);
        ownerActivity.finish();
    }

    private void onClearClicked(View view) {
        selectIndex(-1);
    }

    private void onApplyClicked(View view) {
        final Activity ownerActivity = getActivity();
        if (ownerActivity == null) {
            return;
        }
        final Intent dataIntent = new Intent();
        // After Clear the index is -1, so the result is RESULT_OK without the extra. The caller
        // must treat a missing "selected_index" as no filter.
        if (isValidIndex(adapter.selectedIndex)) {
            dataIntent.putExtra("selected_index", adapter.selectedIndex);
        }
        ownerActivity.setResult(Activity.RESULT_OK, dataIntent);
        ownerActivity.finish();
    }

    /**
     * Example with initial index 2: tapping row 2 leaves Apply disabled; tapping row 0 enables it;
     * Clear sets -1, which enables Apply (-1 != 2) and disables Clear. With initial -1, Clear
     * leaves Apply disabled.
     */
    private void selectIndex(int index) {
        adapter.selectedIndex = index;
        // Rebinding every row is what moves the check icon from the old row to the new one.
        adapter.notifyDataSetChanged();
        applyButton.setEnabled(index != selectedIndex);
        clearButton.setEnabled(isValidIndex(index));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        int title = 0;
        int[] filters = null;
        // Without arguments the title stays 0 and the list ends up empty.
        if (getArguments() != null) {
            title = arguments.getInt("title", title);
            selectedIndex = arguments.getInt("selected_index", -1);
            filters = arguments.getIntArray("filters");
        }
        if (filters == null) {
            filters = new int[0];
        }
        // Example: index 5 with three filters is reset to -1, so nothing starts checked.
        if (selectedIndex < 0 || selectedIndex >= filters.length) {
            selectedIndex = -1;
        }
        adapter = new FilterAdapter(filters);
        final View contentView = inflater.inflate(R.layout.fragment_overview_filter, container, false);
        final Toolbar toolbar = contentView.findViewById(R.id.overview_filter_toolbar);
        clearButton = contentView.findViewById(R.id.overview_filter_clear);
        final RecyclerView recyclerView = contentView.findViewById(R.id.overview_filter_list);
        applyButton = contentView.findViewById(R.id.overview_filter_apply);
        final TextView titleView = contentView.findViewById(R.id.overview_filter_title);

        toolbar.setNavigationOnClickListener(this::onCancelClicked);
        clearButton.setOnClickListener(this::onClearClicked);
        titleView.setText(title);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        applyButton.setOnClickListener(this::onApplyClicked);
        // Applies the initial state. Because index equals selectedIndex here, Apply starts
        // disabled.
        selectIndex(selectedIndex);
        return contentView;
    }

    private class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {
        private final int[] filters;
        /**
         * Current selection, separate from the fragment's initial one. It is read by
         * onBindViewHolder and onApplyClicked.
         */
        private int selectedIndex = -1;

        private void onItemClicked(int position, View view) {
            selectIndex(position);
        }

        private FilterAdapter(@NonNull int[] filters) {
            this.filters = filters;
        }

        @Override
        public int getItemCount() {
            return filters.length;
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position) {
            // Hiding the divider on row 0 keeps dividers only between rows.
            holder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            holder.label.setText(filters[position]);
            holder.checkedIcon.setVisibility(selectedIndex == position ? View.VISIBLE : View.GONE);
            // The click routes through the fragment's selectIndex, so the buttons update along
            // with the list.
            holder.itemView.setOnClickListener((view -> onItemClicked(position, view)));
        }

        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_overview_filter, parent, false);
            return new FilterViewHolder(itemView);
        }
    }

    private static class FilterViewHolder extends RecyclerView.ViewHolder {
        private final View divider;
        private final TextView label;
        private final ImageView checkedIcon;

        public FilterViewHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.overview_filter_item_divider);
            label = itemView.findViewById(R.id.overview_filter_item_label);
            checkedIcon = itemView.findViewById(R.id.overview_filter_item_checked);
        }
    }
}

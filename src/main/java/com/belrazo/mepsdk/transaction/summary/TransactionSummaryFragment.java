/*
 * Keeps the filter conditions the summary was last given and shows their count in the title. The
 * closed-transactions and filter buttons forward to the SummaryListener, the filter one with a
 * copy of the conditions. Both buttons do nothing while no listener is set.
 */
package com.belrazo.mepsdk.transaction.summary;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.transaction.filter.FilterCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * The summary page: its filter and the way to the closed transactions go through the
 * SummaryListener; updateFilter takes the conditions chosen on the filter page.
 */
public class TransactionSummaryFragment extends Fragment {
    public static final String TAG = TransactionSummaryFragment.class.getSimpleName();

    public interface SummaryListener {
        void onShowClosedTransactions();

        void onShowFilter(List<FilterCondition> items);
    }

    private SummaryListener listener;
    /**
     * Final, and refilled in place by updateFilter.
     */
    private final ArrayList<FilterCondition> conditions = new ArrayList<>();
    /**
     * Null until onCreateView, so showCount skips the text before then. onCreateView calls
     * showCount, so a filter given earlier still shows.
     */
    private TextView titleView;

    public void setListener(SummaryListener listener) {
        this.listener = listener;
    }

    public void updateFilter(ArrayList<FilterCondition> items) {
        conditions.clear();
        if (items != null) conditions.addAll(items);
        showCount();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<FilterCondition> getFilterItems() {
        return conditions;
    }

    private void showCount() {
        // With three conditions, the title is the Filter_results string formatted with 3.
        if (titleView != null) titleView.setText(getString(R.string.Filter_results, conditions.size()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mep_fragment_transaction_list, container, false);
        titleView = view.findViewById(R.id.tv_title);
        showCount();
        view.findViewById(R.id.btn_closed).setOnClickListener(v -> {
            if (listener != null) listener.onShowClosedTransactions();
        });
        view.findViewById(R.id.btn_filter).setOnClickListener(v -> {
            if (listener != null) listener.onShowFilter(new ArrayList<>(conditions));
        });
        return view;
    }
}

/*
 * Edits its own copy of the filter conditions it was opened with and reports every change to a
 * FilterListener. conditions() takes that copy on first use, so later changes to the caller's list
 * don't reach it, and every report and results request hands out a fresh copy. The chips come from
 * the list fragment's showChips, built over this same copy.
 */
package com.belrazo.mepsdk.transaction.filter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.transaction.TransactionFilterAdapter;
import com.belrazo.mepsdk.transaction.TransactionListFragment;

import java.util.ArrayList;

/**
 * The filter page: opened with the conditions under "arg_transaction_filter". Closing a chip
 * reports the new conditions through onFilterChanged; Show results asks the host to open the
 * results (request code 1); setResult takes back what the results page kept.
 */
public class TransactionFilterFragment extends Fragment implements TransactionFilterAdapter.OnConditionCloseListener {
    public static final String TAG = TransactionFilterFragment.class.getSimpleName();

    public interface FilterListener {
        void onFilterChanged(ArrayList<FilterCondition> conditionList);

        void onShowResults(Bundle args);
    }

    private FilterListener filterListener;
    private TransactionFilterAdapter adapter;
    private ArrayList<FilterCondition> conditions;

    public void setFilterListener(FilterListener listener) {
        this.filterListener = listener;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<FilterCondition> conditions() {
        // Built on first use, not at construction. A missing argument, or one that isn't an
        // ArrayList, gives an empty list.
        if (conditions == null) {
            Object list = getArguments() == null ? null : getArguments().getSerializable("arg_transaction_filter");
            conditions = list instanceof ArrayList ? new ArrayList<>((ArrayList<FilterCondition>) list) : new ArrayList<FilterCondition>();
        }
        return conditions;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mep_fragment_transaction_list, container, false);
        // Passing this makes chip closes come back to onConditionClosed below.
        adapter = TransactionListFragment.showChips(view, conditions(), this);
        view.findViewById(R.id.btn_filter).setOnClickListener(v -> {
            // Without a listener, no results are requested.
            if (filterListener == null) return;
            Bundle args = new Bundle();
            args.putInt("arg_request_code", 1);
            args.putSerializable("arg_transaction_filter", new ArrayList<>(conditions()));
            filterListener.onShowResults(args);
        });
        return view;
    }

    public void setResult(int requestCode, ArrayList<FilterCondition> results) {
        // Replaces the contents; null gives an empty list.
        conditions().clear();
        if (results != null) conditions().addAll(results);
        // The chips refresh only once the view exists; the change is reported either way, just as
        // a closed chip is.
        if (adapter != null) adapter.notifyDataSetChanged();
        if (filterListener != null) filterListener.onFilterChanged(new ArrayList<>(conditions()));
    }

    @Override
    public void onConditionClosed(FilterCondition item) {
        // adapter is set in onCreateView, and no chip can be closed before that.
        adapter.removeItem(item);
        adapter.notifyDataSetChanged();
        if (filterListener != null) filterListener.onFilterChanged(new ArrayList<>(conditions()));
    }
}

/*
 * Builds the transaction list page from one inflated layout. It shows filter chips drawn from the
 * fragment's own conditions list, three buttons that forward to the host's Listener, and a plain
 * list of every transaction across the user's binders. The conditions list is the page's only
 * filter state: setFilterItems refills it in place and refreshes the chip adapter once the view
 * exists. Each button does nothing while no listener is set.
 */
package com.belrazo.mepsdk.transaction;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.model.entity.BoardTransaction;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.util.TransactionLauncher;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.transaction.filter.FilterCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * The first page of the transaction screen: the chips of the current filter, and the ways to the
 * filter, the summary and the closed transactions, which the host opens through the Listener; and
 * the transactions of the user's binders, each opening in its chat.
 */
public class TransactionListFragment extends Fragment implements TransactionFilterAdapter.OnConditionCloseListener {
    public static final String TAG = TransactionListFragment.class.getSimpleName();

    /**
     * Set through setListener. Every click handler checks it for null, so clicks made before the
     * host sets it are ignored.
     */
    public interface Listener {
        void onAddFilter();

        void onFilterConfirmed(List<FilterCondition> items);

        void onShowSummary();

        void onProcessOffset(int offset);
    }

    private Listener listener;
    private TransactionFilterAdapter filterAdapter;
    /**
     * Final, so one instance outlives view recreation. setFilterItems replaces its contents rather
     * than the list itself.
     */
    private final ArrayList<FilterCondition> conditions = new ArrayList<>();

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mep_fragment_transaction_list, container, false);
        // The returned adapter is kept for later refreshes and chip closes; passing this routes
        // chip closes to onConditionClosed.
        filterAdapter = showChips(view, conditions, this);
        view.findViewById(R.id.btn_filter).setOnClickListener(v -> {
            // The host gets a copy, so changing it cannot alter this page's list.
            if (listener != null) listener.onFilterConfirmed(new ArrayList<>(conditions));
        });
        view.findViewById(R.id.btn_summary).setOnClickListener(v -> {
            if (listener != null) listener.onShowSummary();
        });
        view.findViewById(R.id.btn_closed).setOnClickListener(v -> {
            if (listener != null) listener.onAddFilter();
        });
        // transactions and titles are filled in step, so a row's position indexes its transaction:
        // the third row (position 2) opens transactions.get(2).
        List<BoardTransaction> transactions = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (UserBinder binder : BelrazoCore.getInstance().getBoardManager().getUserBinders()) {
            for (BoardTransaction transaction : binder.getTransactions()) {
                transactions.add(transaction);
                titles.add(transaction.getString("title"));
            }
        }
        ListView rows = view.findViewById(R.id.lv_transactions);
        rows.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, titles));
        rows.setOnItemClickListener((parent, row, position, id) -> TransactionLauncher.open(getActivity(), transactions.get(position)));
        return view;
    }

    /** Shows the conditions as chips in the page's rv_filter row. */
    public static TransactionFilterAdapter showChips(View page, List<FilterCondition> conditions,
                                                     TransactionFilterAdapter.OnConditionCloseListener listener) {
        RecyclerView chips = page.findViewById(R.id.rv_filter);
        // Horizontal and not reversed, so the chips run from start to end in list order.
        chips.setLayoutManager(new LinearLayoutManager(page.getContext(), LinearLayoutManager.HORIZONTAL, false));
        TransactionFilterAdapter adapter = new TransactionFilterAdapter(page.getContext(), listener);
        adapter.setItems(conditions);
        chips.setAdapter(adapter);
        return adapter;
    }

    /** The filter page changed the conditions: the chips show the new ones. */
    public void setFilterItems(ArrayList<FilterCondition> items) {
        // Clearing before adding makes repeated calls replace rather than append; null leaves no
        // conditions.
        conditions.clear();
        if (items != null) conditions.addAll(items);
        // The adapter is null before onCreateView, and the next onCreateView then draws the new
        // list.
        if (filterAdapter != null) filterAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so a caller's changes show up on this page.
     */
    public List<FilterCondition> getFilterItems() {
        return conditions;
    }

    /** Back on the first page leaves the screen. */
    public void handleBack() {
        // getActivity is null once the fragment is detached, and Back then does nothing.
        if (getActivity() != null) getActivity().finish();
    }

    @Override
    public void onConditionClosed(FilterCondition item) {
        // filterAdapter is set in onCreateView, and chips exist only after that.
        filterAdapter.removeItem(item);
        filterAdapter.notifyDataSetChanged();
    }
}

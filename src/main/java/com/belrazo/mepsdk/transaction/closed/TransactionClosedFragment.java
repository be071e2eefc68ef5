/*
 * Inflates the shared transaction list layout and only retitles it as the closed transactions
 * page. It keeps no state and wires none of the layout's buttons or lists, so the page shows
 * nothing beyond that title.
 */
package com.belrazo.mepsdk.transaction.closed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.mepsdk.R;

/**
 * The page of closed transactions, pushed over the list or the summary.
 */
public class TransactionClosedFragment extends Fragment {
    public static final String TAG = TransactionClosedFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mep_fragment_transaction_list, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.Closed_transactions);
        return view;
    }
}

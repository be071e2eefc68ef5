package com.belrazo.mepsdk.transaction;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.transaction.filter.FilterCondition;

import java.util.ArrayList;

/**
 * The results of a filter: opened with the conditions under "arg_transaction_filter" and the
 * filter page's "arg_request_code"; on Back the host hands getFilterResults to the filter page.
 */
public class TransactionResultFragment extends Fragment {
    public static final String TAG = TransactionResultFragment.class.getSimpleName();

    @SuppressWarnings("unchecked")
    public ArrayList<FilterCondition> getFilterResults() {
        Bundle args = getArguments();
        Object list = args == null ? null : args.getSerializable("arg_transaction_filter");
        return list instanceof ArrayList ? (ArrayList<FilterCondition>) list : new ArrayList<FilterCondition>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mep_fragment_transaction_list, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(getString(R.string.Filter_results, getFilterResults().size()));
        return view;
    }
}

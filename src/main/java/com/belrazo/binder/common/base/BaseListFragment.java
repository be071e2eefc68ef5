package com.belrazo.binder.common.base;

import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A screen whose content is a list (android:id/list in the layout that the subclass inflates into
 * rootView) with a presenter P.
 */
public class BaseListFragment<P extends Presenter> extends BaseMvpFragment<P> {
    protected android.view.View rootView;
    private ListAdapter adapter;

    public ListView getListView() {
        return rootView.findViewById(android.R.id.list);
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    /** Shows the adapter's rows in the list; null empties it. */
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        if (rootView != null) getListView().setAdapter(adapter);
    }

    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setAdapter(adapter);
        getListView().setOnItemClickListener((parent, row, position, id) -> onListItemClick(getListView(), row, position, id));
    }

    /** A row of the list was tapped. */
    public void onListItemClick(ListView list, android.view.View row, int position, long id) {
    }
}

package com.belrazo.binder.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A list adapter over items that a query filters and a comparator sorts: items holds them all,
 * filteredItems the ones that match the query, in order. Subclasses make and bind the rows.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected final List<T> items = new ArrayList<>();
    protected final List<T> filteredItems = new ArrayList<>();
    private String query = "";

    public BaseListAdapter(Context context) {
    }

    protected abstract View newView(Context context, int position, ViewGroup parent, int type);

    protected abstract void bindView(View view, Context context, int position);

    /** Whether the item stays in view under the query (an empty query keeps all). */
    public abstract boolean matchesFilter(T item, String query);

    /** The order of filteredItems; null keeps the items' order. */
    protected Comparator<? super T> getComparator() {
        return null;
    }

    public void setQuery(String query) {
        this.query = query == null ? "" : query;
    }

    /** Refills filteredItems from items under the query, sorted by the comparator. */
    protected void rebuildFilteredItems() {
        filteredItems.clear();
        for (T item : items) {
            if (matchesFilter(item, query)) filteredItems.add(item);
        }
        Comparator<? super T> comparator = getComparator();
        if (comparator != null) Collections.sort(filteredItems, comparator);
    }

    public void addAll(Collection<? extends T> more) {
        items.addAll(more);
        rebuildFilteredItems();
    }

    public void removeTask(T item) {
        items.remove(item);
        rebuildFilteredItems();
    }

    public void clear() {
        items.clear();
        filteredItems.clear();
    }

    /** The number of items, whether the query shows them or not. */
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public T getItem(int position) {
        return filteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : newView(parent.getContext(), position, parent, getItemViewType(position));
        bindView(view, parent.getContext(), position);
        return view;
    }
}

/*
 * Feeds a pop-up list of the to-do board's sort modes. Each row is a checked text row from the
 * platform layout, labelled from LABELS by its mode's value. getMaxItemWidth and getItemHeight
 * measure fresh rows so that the pop-up can be sized before it shows.
 */
package com.belrazo.binder.ui.todo.board;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrazo.binder.ui.todo.board.TodoListFragment.SortMode;
import com.belrazo.mepsdk.R;

/**
 * The sort modes of the to-do board as a pop-up lists them; an item's id is its mode's value,
 * and the current mode is checked.
 */
class SortModeAdapter extends BaseAdapter {
    /**
     * Positions follow the enum's declared order.
     */
    private static final SortMode[] MODES = SortMode.values();
    /**
     * Indexed by a mode's value, not its position, so entry k must be the label of the mode whose
     * getValue is k.
     */
    private static final int[] LABELS = {R.string.Priority, R.string.Due_Date, R.string.Alphabetically,
            R.string.Assignee, R.string.Custom};

    private final Context context;
    private final SortMode current;

    SortModeAdapter(Context context, SortMode current) {
        this.context = context;
        this.current = current;
    }

    @Override
    public int getCount() {
        return MODES.length;
    }

    @Override
    public SortMode getItem(int position) {
        return MODES[position];
    }

    @Override
    public long getItemId(int position) {
        return MODES[position].getValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; a new one is inflated with attachToRoot false, so the
        // list, not this adapter, adds it to parent.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_checked, parent, false));
        view.setText(LABELS[MODES[position].getValue()]);
        ((android.widget.CheckedTextView) view).setChecked(MODES[position] == current);
        return view;
    }

    /** The width of the widest item. */
    int getMaxItemWidth() {
        int max = 0;
        for (int i = 0; i < getCount(); i++) {
            // A null convertView forces a fresh row, and UNSPECIFIED lets the text take its
            // natural width.
            View view = getView(i, null, null);
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            max = Math.max(max, view.getMeasuredWidth());
        }
        return max;
    }

    int getItemHeight() {
        // Every row uses the same layout, so the first row's height stands for all; this needs at
        // least one mode.
        View view = getView(0, null, null);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return view.getMeasuredHeight();
    }
}

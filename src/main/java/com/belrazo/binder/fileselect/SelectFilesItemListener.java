package com.belrazo.binder.fileselect;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Hears the rows of the select-files list: taps, long presses and check changes.
 */
public interface SelectFilesItemListener {
    void onItemClick(View view, int position, long id);

    void onItemAccessoryClick(View view, int position, long id);

    void onItemSelected(View view, int position, long id);

    void onItemLongPressed(View view, int position, long id);

    boolean onItemLongClick(RecyclerView parent, int position, long id);

    void onItemSelectionChanged(View view, int position, long id, boolean isChecked);
}

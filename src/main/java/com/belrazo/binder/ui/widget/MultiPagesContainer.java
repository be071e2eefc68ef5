package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.ui.files.pages.PageSelectListener;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a file, one row each in order; tapping a row hands its page to the listener.
 */
public class MultiPagesContainer extends LinearLayout {
    private final List<Page> pages = new ArrayList<>();
    private PageSelectListener listener;

    public MultiPagesContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnPreviewClickListener(PageSelectListener listener) {
        this.listener = listener;
    }

    public void setListItems(List<Page> items) {
        pages.clear();
        removeAllViews();
        if (items == null) return;
        pages.addAll(items);
        for (int i = 0; i < pages.size(); i++) {
            final Page page = pages.get(i);
            TextView row = new TextView(getContext());
            row.setText(getContext().getString(R.string.page_number, i + 1));
            row.setPadding(24, 24, 24, 24);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onPageClick(page);
                }
            });
            addView(row);
        }
    }
}

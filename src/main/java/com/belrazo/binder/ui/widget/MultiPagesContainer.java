package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.ui.files.FileViewAdapter;
import com.belrazo.binder.ui.files.pages.PageSelectListener;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a file, one row each in order; tapping a row hands its page to the listener. With a
 * page touch listener, a page that can be drawn shows under its row with its annotations; touches
 * on it (the page its tag) go to that listener.
 */
public class MultiPagesContainer extends LinearLayout {
    private final List<Page> pages = new ArrayList<>();
    private PageSelectListener listener;
    private OnTouchListener pageTouchListener;

    public MultiPagesContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnPreviewClickListener(PageSelectListener listener) {
        this.listener = listener;
    }

    public void setOnPageTouchListener(OnTouchListener listener) {
        this.pageTouchListener = listener;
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
            if (pageTouchListener == null) continue; // page images are the file viewer's, which draws on them
            Bitmap bitmap = PageUtils.renderPageBitmap(new FileViewAdapter(), page, true);
            if (bitmap == null) continue;
            ImageView image = new ImageView(getContext());
            image.setAdjustViewBounds(true);
            image.setImageBitmap(bitmap);
            image.setTag(page);
            image.setOnTouchListener(pageTouchListener);
            addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}

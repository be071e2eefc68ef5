/*
 * Draws a divider below every row of a RecyclerView. getItemOffsets reserves dividerHeight pixels
 * under each row, and onDraw paints a strip into that gap, so both read the same height. The
 * setters return this so that the calls can chain.
 */
package com.belrazo.mepsdk.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.mepsdk.R;

/**
 * A divider under each row of a list, of the height set, starting the left margin set in from the
 * list's left edge.
 */
public class ItemDecorationBuilder extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private int dividerHeight = 1;
    /**
     * Defaults to 0, so the divider starts at the list's left padding.
     */
    private int leftMargin;

    public ItemDecorationBuilder() {
        paint.setColor(AppContext.getColor(R.color.mxCommon3_60));
    }

    public ItemDecorationBuilder setDividerHeight(int height) {
        this.dividerHeight = height;
        return this;
    }

    public ItemDecorationBuilder setLeftMargin(int margin) {
        this.leftMargin = margin;
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = dividerHeight;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The strip runs from the left padding plus leftMargin to the right padding. For
            // example, a padding of 16 and a margin of 56 start it at x = 72. It covers the
            // reserved gap just below the child.
            canvas.drawRect(parent.getPaddingLeft() + leftMargin, child.getBottom(),
                    parent.getWidth() - parent.getPaddingRight(), child.getBottom() + dividerHeight, paint);
        }
    }
}

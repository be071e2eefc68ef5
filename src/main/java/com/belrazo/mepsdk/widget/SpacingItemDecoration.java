/*
 * Gives each item a left and a right offset from its adapter position, using pixel sizes resolved
 * once from three dimension resources.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing of a horizontal list: before the first item, after the last, and between items (each a
 * dimension resource).
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int start;
    private final int end;
    private final int between;

    public SpacingItemDecoration(Context context, int startRes, int endRes, int betweenRes) {
        // getDimensionPixelSize turns each resource into whole pixels for the current display.
        start = context.getResources().getDimensionPixelSize(startRes);
        end = context.getResources().getDimensionPixelSize(endRes);
        between = context.getResources().getDimensionPixelSize(betweenRes);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // Position 0 gets the start gap and every later item gets the between gap on its left, so
        // each gap between two items comes only from the right-hand item.
        outRect.left = position == 0 ? start : between;
        // Only the item at count - 1 gets the end gap; with three items, positions 0, 1 and 2 get
        // left offsets start, between and between, and only position 2 gets a right offset.
        outRect.right = position == count - 1 ? end : 0;
    }
}

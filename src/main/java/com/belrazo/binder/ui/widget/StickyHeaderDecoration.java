/*
 * Paints an optional divider under each visible row of a RecyclerView. It also turns header taps,
 * which the list reports through headerClicked, into click or long-click calls on a Callback.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider (when given) under each row of a list, and hands taps on section headers to
 * its callback through {@link #headerClicked}.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    public interface Callback {
        void onHeaderClick(int position);

        void onHeaderLongClick(int position);
    }

    private final Drawable divider;
    private Callback callback;

    /**
     * The context is not kept. A null divider turns drawing off.
     */
    public StickyHeaderDecoration(Context context, Drawable divider) {
        this.divider = divider;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * A tap is dropped when no callback is set.
     */
    public void headerClicked(int position, boolean longClick) {
        if (callback == null) return;
        if (longClick) {
            callback.onHeaderLongClick(position);
        } else {
            callback.onHeaderClick(position);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) return;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The bounds start at the child's bottom edge and extend down by the divider's
            // intrinsic height; a row ending at 200 with a 2px divider gets 200 to 202. No item
            // offsets are set, so the divider is drawn over the top of the next row.
            divider.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }
}

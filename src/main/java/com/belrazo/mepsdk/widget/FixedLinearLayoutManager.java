package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The vertical LinearLayoutManager of a list nested in a scrolling page: the list does not scroll
 * by itself, the page scrolls it with the rest.
 */
public class FixedLinearLayoutManager extends LinearLayoutManager {

    public FixedLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}

/*
 * Mutable holder for one overview row: a view type, an optional search result, an optional title
 * and a checked flag. After construction, only the checked flag can change.
 */
package com.belrazo.mepsdk.overview;

import android.support.annotation.Nullable;

import com.belrazo.binder.model.interactor.GlobalSearchInteractor;

/**
 * Holds a view type together with an optional search result, an optional title and a checked flag.
 */
public class OverviewItem {
    private GlobalSearchInteractor.SearchResult item;
    private String title;
    private int viewType;
    private boolean checked;

    public GlobalSearchInteractor.SearchResult getItem() {
        return item;
    }

    public String getTitle() {
        return title;
    }

    public int getViewType() {
        return viewType;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * This constructor leaves checked at false. Use the four-argument form to start an item as
     * checked.
     */
    public OverviewItem(int viewType, @Nullable GlobalSearchInteractor.SearchResult item, @Nullable String title) {
        this.viewType = viewType;
        this.item = item;
        this.title = title;
    }

    public OverviewItem(int viewType, @Nullable GlobalSearchInteractor.SearchResult item, @Nullable String title, boolean checked) {
        this.viewType = viewType;
        this.item = item;
        this.title = title;
        this.checked = checked;
    }

    /**
     * Lets a list toggle a row's check state in place without rebuilding the item.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}

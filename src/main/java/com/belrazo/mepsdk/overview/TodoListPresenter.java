/*
 * Presenter contract for a to-do list view, with reload, refresh, detach and an integer filter
 * mode.
 */
package com.belrazo.mepsdk.overview;

import com.belrazo.binder.common.base.Presenter;

public interface TodoListPresenter extends Presenter<TodoListView, Void> {
    void reload();
    void setFilter(int filterMode);
    void refresh();
    int getFilter();
    void onDetach();
}

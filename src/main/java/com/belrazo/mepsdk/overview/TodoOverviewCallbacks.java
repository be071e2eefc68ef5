/*
 * Callbacks a to-do overview presenter drives: show a page of results with a has-more flag,
 * schedule a retry, signal that loading finished, and report error codes.
 */
package com.belrazo.mepsdk.overview;

import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor.SearchResult;

import java.util.List;

public interface TodoOverviewCallbacks extends BaseView {
    void showTodoList(List<SearchResult> items, boolean hasMore);

    /** Reloads a little later, after a failed load. */
    void scheduleRefresh();

    void onLoadComplete();

    void showError(int errCode);
}

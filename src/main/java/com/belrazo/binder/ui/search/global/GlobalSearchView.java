/*
 * View contract for global search: replace or append result lists, show a message, or show the
 * no-results state.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;

import java.util.List;

public interface GlobalSearchView extends BaseView {
    void appendSearchResults(List<GlobalSearchInteractor.SearchResult> results);

    void showMessage(String message);

    void showNoResults();

    void showSearchResults(List<GlobalSearchInteractor.SearchResult> results);
}

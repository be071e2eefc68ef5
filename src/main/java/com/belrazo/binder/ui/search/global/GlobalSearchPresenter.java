/*
 * Contract for the global search presenter: one search call taking keyword, scope, two filter
 * lists, a date range and a loadMore flag.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.common.base.Presenter;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;

import java.util.List;

public interface GlobalSearchPresenter extends Presenter<GlobalSearchView, Void> {
    void search(String keyword, String scope, List<String> filters, List<String> extraFilters, GlobalSearchInteractor.DateRange dateRange, boolean loadMore);
}

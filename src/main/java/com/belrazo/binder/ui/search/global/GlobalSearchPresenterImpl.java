/*
 * Pages through global search results for the attached view. A call with loadMore false clears the
 * interactor's cache for the previous response's sequence, resets the offset to zero and shows
 * progress, while loadMore continues from the offset the last response left. Both merge the filter
 * lists and ask the interactor for PAGE_SIZE results from that offset. The callback advances the
 * offset and fullPage by the unscoped count, then keeps only results in scope and either replaces,
 * appends or reports no results. cleanup also releases the interactor's own resources.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.common.base.BasePresenter;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.model.interactor.GlobalSearchInteractorImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs global searches page by page: a new query starts at the first page, loadMore asks for the
 * page after the results shown. A scope (a binder id) keeps only the results of that binder.
 */
public class GlobalSearchPresenterImpl extends BasePresenter<GlobalSearchView, Void> implements GlobalSearchPresenter {
    /**
     * Results asked for per request, and the count a response must reach for fullPage to be true.
     */
    static final int PAGE_SIZE = 20;

    private GlobalSearchInteractor interactor;
    /**
     * Server offset of the next page; it counts every result returned, including those the scope
     * dropped.
     */
    private int nextStart;
    /**
     * Sequence of the last response; while non-null, the next new query clears that sequence's
     * cache first.
     */
    private String lastSequence;
    /** Whether the last page came full from the server, before the scope narrowed it: more may follow. */
    boolean fullPage;

    /**
     * Called by initialize and, lazily, by search; overriding it changes the interactor both use.
     */
    GlobalSearchInteractor createInteractor() {
        return new GlobalSearchInteractorImpl();
    }

    @Override
    public void initialize(Void data) {
        interactor = createInteractor();
    }

    @Override
    public void search(String keyword, final String scope, List<String> filters, List<String> extraFilters,
                       GlobalSearchInteractor.DateRange dateRange, final boolean loadMore) {
        // Lets search run even when initialize was never called.
        if (interactor == null) interactor = createInteractor();
        if (!loadMore) {
            // clearCache exists only on the concrete interactor, so any other implementation keeps
            // its cache.
            if (lastSequence != null && interactor instanceof GlobalSearchInteractorImpl) {
                ((GlobalSearchInteractorImpl) interactor).clearCache(lastSequence);
            }
            nextStart = 0;
            if (view != null) view.showProgress();
        }
        // Filters first, then extra filters; a null list adds nothing, so both null gives an empty
        // type list.
        List<String> types = new ArrayList<>();
        if (filters != null) types.addAll(filters);
        if (extraFilters != null) types.addAll(extraFilters);
        // Captured so the callback advances from the offset this request used, even if another
        // search has since reset nextStart.
        final int start = nextStart;
        interactor.search(new GlobalSearchInteractor.SearchCriteria(keyword, types, dateRange, start, PAGE_SIZE),
                new Callback<GlobalSearchInteractor.SearchResponse>() {
                    @Override
                    public void onCompleted(GlobalSearchInteractor.SearchResponse response) {
                        lastSequence = response.getSequence();
                        // Counts raw results: start 20 with 20 results gives 40, even if the scope
                        // kept only 3 of them.
                        nextStart = start + response.getResults().size();
                        // Also decided before scoping: a page of 20 with none in scope still
                        // counts as full.
                        fullPage = response.getResults().size() >= PAGE_SIZE;
                        List<GlobalSearchInteractor.SearchResult> results = new ArrayList<>();
                        for (GlobalSearchInteractor.SearchResult r : response.getResults()) {
                            // A null scope keeps every result; otherwise only those whose board id
                            // equals it.
                            if (scope == null || scope.equals(r.getBoardId())) results.add(r);
                        }
                        // Paging state above is updated even when the view is gone, so a later
                        // loadMore still asks for the right page.
                        if (view == null) return;
                        view.hideProgress();
                        // More pages are appended even when scoping left them empty; the
                        // no-results screen only follows a new query.
                        if (loadMore) {
                            view.appendSearchResults(results);
                        } else if (results.isEmpty()) {
                            view.showNoResults();
                        } else {
                            view.showSearchResults(results);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // nextStart and fullPage stay unchanged on error, so a repeated loadMore
                        // asks for the same page again.
                        if (view == null) return;
                        view.hideProgress();
                        view.showMessage(errorMsg);
                    }
                });
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Releases the interactor only when it is the concrete implementation; others are left as
        // they are.
        if (interactor instanceof GlobalSearchInteractorImpl) ((GlobalSearchInteractorImpl) interactor).cleanup();
    }
}

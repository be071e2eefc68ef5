/*
 * Loads e-sign search results from six SearchLoader repositories: pending and completed, each
 * either unfiltered or limited to items assigned to the user or to others. completedMode, set by
 * initialize, picks the pending or completed set, and filterIndex picks the repository within it.
 * applyFilter retrieves from that repository; for the unfiltered list it also shows the
 * synchronously returned result straight away, and later callbacks update the view. In pending
 * mode all pages are fetched before the final list is shown, with completed and declined files
 * removed; in completed mode pages load on demand. view is null between detachView and attachView,
 * and the callbacks check for that.
 */
package com.belrazo.mepsdk.overview;

import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;

import java.util.Iterator;
import java.util.List;

public class EsignOverviewPresenter implements TodoOverviewContract {

    private TodoOverviewCallbacks view;
    private boolean completedMode;
    /**
     * null means no filter has been applied yet, so the first applyFilter always passes the
     * same-index guard.
     */
    private Integer filterIndex;
    private SearchLoader allRepo;
    private SearchLoader assignToOthersRepo;
    private SearchLoader assignToMeRepo;
    private SearchLoader completedAllRepo;
    private SearchLoader completedAssignToOthersRepo;
    private SearchLoader completedAssignToMeRepo;

    /**
     * The unfiltered repositories come from the OverviewRepositories getters, while the four
     * assigned-to variants are created here from a SearchSource method and a name. cleanup
     * releases only these four.
     */
    public EsignOverviewPresenter() {
        allRepo = OverviewRepositories.getPendingESignRepo();
        completedAllRepo = OverviewRepositories.getCompletedESignRepo();
        assignToOthersRepo = OverviewRepositories
                .createPendingESignRepo(GlobalSearchInteractor.SearchSource::assignedToOthers,
                        "mAssignToOthersRepo");
        assignToMeRepo = OverviewRepositories
                .createPendingESignRepo(GlobalSearchInteractor.SearchSource::assignedToMe,
                        "mAssignToMeRepo");
        completedAssignToOthersRepo = OverviewRepositories
                .createCompletedESignRepo(GlobalSearchInteractor.SearchSource::assignedToOthers,
                        "mCompletedAssignToOthersRepo");
        completedAssignToMeRepo = OverviewRepositories
                .createCompletedESignRepo(GlobalSearchInteractor.SearchSource::assignedToMe,
                        "mCompletedAssignToMeRepo");
    }

    @Override
    public void initialize(Boolean completedMode) {
        this.completedMode = completedMode;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void cleanup() {
        assignToOthersRepo.cleanup();
        assignToMeRepo.cleanup();
        completedAssignToOthersRepo.cleanup();
        completedAssignToMeRepo.cleanup();
    }

    @Override
    public int getSelectedFilter() {
        return filterIndex == null ? -1 : filterIndex;
    }

    @Override
    public void attachView(TodoOverviewCallbacks view) {
        this.view = view;
    }

    /**
     * Clearing filterIndex defeats the same-index guard. For example, with filterIndex 1,
     * setHasMore(true) calls applyFilter(1, false, true), which cleans the assigned-to-others
     * repository and shows progress. hasMore is passed on as forceUpdate.
     */
    @Override
    public void setHasMore(boolean hasMore) {
        final int index;
        if (filterIndex != null) {
            index = filterIndex;
            filterIndex = null;
        } else {
            index = -1;
        }
        applyFilter(index, false, hasMore);
    }

    @Override
    public void applyFilter(int index, boolean showLoading, boolean forceUpdate) {
        // Re-selecting the active filter does nothing; use setHasMore to force a reload.
        if (filterIndex != null && filterIndex == index) {
            return;
        }

        filterIndex = index;
        // Only filters 0 and 1 are cleaned and show progress; the unfiltered list keeps its cache
        // and shows it below instead.
        if (!isCustomFilter(filterIndex) && forceUpdate) {
            getRepo(filterIndex).cleanup();
            if (view != null) {
                view.showProgress();
            }
        }

        // retrieve both returns a result immediately and reports results later through the
        // callback; only the unfiltered branch below uses the returned value.
        final SearchLoader.Result result;
        if (completedMode) {
            result = getRepo(filterIndex).retrieve(new Callback<SearchLoader.Result>() {
                @Override
                public void onCompleted(SearchLoader.Result loaded) {
                    if (handleEmptyResult(loaded.items)) {
                        return;
                    }
                    if (view != null) {
                        if (!isCustomFilter(filterIndex)) {
                            view.hideProgress();
                        }
                        view.showTodoList(loaded.items, loaded.hasMore);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (!isCustomFilter(filterIndex) && view != null) {
                        view.showError(errorCode);
                    }
                }
            });
        } else {
            result = getRepo(filterIndex).retrieve(new Callback<SearchLoader.Result>() {
                @Override
                public void onCompleted(SearchLoader.Result loaded) {
                    // Pending mode shows interim pages, then keeps calling loadMore until no pages
                    // remain. Signed and declined files are removed once the last page has arrived.
                    if (loaded != null && loaded.hasMore) {
                        if (view != null) {
                            if (!isCustomFilter(filterIndex)) {
                                view.hideProgress();
                            }
                            view.showTodoList(loaded.items, false);
                        }
                        loadMore();
                    } else {
                        List<GlobalSearchInteractor.SearchResult> items = loaded.items;
                        // Removes entries from the loaded list in place before checking whether
                        // anything is left.
                        removeSignedFiles(items);
                        if (handleEmptyResult(items)) {
                            return;
                        }
                        if (view != null) {
                            if (!isCustomFilter(filterIndex)) {
                                view.hideProgress();
                            }
                            view.showTodoList(items, false);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (!isCustomFilter(filterIndex) && view != null) {
                        view.showError(errorCode);
                    }
                }
            });
        }

        // for the unfiltered list, show the cached result right away
        if (isCustomFilter(filterIndex)) {
            List<GlobalSearchInteractor.SearchResult> items = result.items;
            // Only pending mode filters out completed and declined files, matching the callback
            // paths.
            if (!completedMode) {
                removeSignedFiles(items);
            }
            if (view != null && !handleEmptyResult(items)) {
                view.showTodoList(items, result.hasMore);
            }
        }
    }

    @Override
    public void loadMore() {
        // In pending mode each page that has more triggers another loadMore, so only the final
        // page is displayed. Errors reach the view only in completed mode, as a delayed refresh.
        getRepo(filterIndex).loadMore(new Callback<SearchLoader.Result>() {
            @Override
            public void onCompleted(SearchLoader.Result loaded) {
                if (!completedMode && loaded.hasMore) {
                    loadMore();
                    return;
                }
                if (!completedMode) {
                    removeSignedFiles(loaded.items);
                    if (handleEmptyResult(loaded.items)) {
                        return;
                    }
                }
                if (view != null) {
                    if (!isCustomFilter(filterIndex)) {
                        view.hideProgress();
                    }
                    view.showTodoList(loaded.items, loaded.hasMore);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (completedMode && view != null) {
                    view.scheduleRefresh();
                }
            }
        });
    }

    /**
     * Index 0 maps to the assigned-to-me repository and 1 to assigned-to-others; -1 or any other
     * value maps to the unfiltered one. completedMode picks the pending or completed variant.
     */
    private SearchLoader getRepo(int index) {
        if (index == 0) {
            return completedMode ? completedAssignToMeRepo : assignToMeRepo;
        } else if (index != 1) {
            return completedMode ? completedAllRepo : allRepo;
        } else {
            return completedMode ? completedAssignToOthersRepo : assignToOthersRepo;
        }
    }

    /**
     * Every entity is cast to SignatureFile, and matching items are removed through the iterator
     * so the caller's list shrinks.
     */
    private void removeSignedFiles(List<GlobalSearchInteractor.SearchResult> items) {
        Iterator<GlobalSearchInteractor.SearchResult> iterator = items.iterator();
        while (iterator.hasNext()) {
            GlobalSearchInteractor.SearchResult item = iterator.next();
            if (((SignatureFile) item.getEntity()).isCompleted() || ((SignatureFile) item.getEntity()).isDeclined()) {
                iterator.remove();
            }
        }
    }

    /**
     * In pending mode, the empty state is shown only when the completed repository's current
     * result is also empty. It returns true only when an attached view was switched to the empty
     * state; otherwise the caller goes on with the list.
     */
    private boolean handleEmptyResult(List<GlobalSearchInteractor.SearchResult> items) {
        if (items == null || items.isEmpty()) {
            if (completedMode) {
                if (view != null) {
                    view.onLoadComplete();
                    return true;
                }
            } else {
                List<GlobalSearchInteractor.SearchResult> completedItems = completedAllRepo.retrieve(null).items;
                if (completedItems == null || completedItems.isEmpty()) {
                    if (view != null) {
                        view.onLoadComplete();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Here "custom" means neither 0 nor 1, which covers -1, the unfiltered list.
     */
    private static boolean isCustomFilter(int index) {
        return index != 1 && index != 0;
    }
}

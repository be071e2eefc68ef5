/*
 * Loads closed to-dos for a selected filter index, keeping one SearchLoader per filter and
 * forwarding results to an attached ESignOverviewView. Index 0, 1 or 2 selects the
 * assigned-to-you, assigned-to-others or unassigned loader, and any other index, such as the -1
 * used at attach, selects allTodosRepo. updateItemState records the index, cleans that loader on
 * request and retrieves from it, while clearItems asks the same loader for its next page. The
 * stored index is also what getItemCount returns, which is how the view reads back the current
 * filter. Results reach a view only after attachView; after detachView, later callbacks skip.
 */
package com.belrazo.mepsdk.overview;

import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;

import java.util.ArrayList;
import java.util.List;

public class TodoOverviewPresenterImpl implements ClosedTodoOverviewPresenter {
    /**
     * Null until attachView and again after detachView; every callback checks it before use.
     */
    private ESignOverviewView view;

    private List<String> tagList = new ArrayList<>();

    private SearchLoader allTodosRepo = OverviewRepositories.getClosedToDoRepo();
    private SearchLoader assignedToYouRepo = OverviewRepositories.createClosedToDoRepo(GlobalSearchInteractor.Filters::assignedToYou, "mAssignToYouRepo");
    private SearchLoader assignedToOthersRepo = OverviewRepositories.createClosedToDoRepo(GlobalSearchInteractor.Filters::assignedToOthers, "mAssignToOthersRepo");
    private SearchLoader unassignedRepo = OverviewRepositories.createClosedToDoRepo(GlobalSearchInteractor.Filters::unassigned, "mUnassignedRepo");

    /**
     * The current filter index; -1 means the unfiltered list.
     */
    int filterIndex = -1;

    @Override
    public void initialize(Void args) {

    }

    @Override
    public void attachView(ESignOverviewView view) {
        this.view = view;
        // The first load uses index -1 without refresh, so allTodosRepo is retrieved and nothing
        // is cleaned.
        updateItemState(-1, false);
    }

    @Override
    public void updateItemState(int newItemCount, boolean refresh) {
        // The index is stored before loading. Callbacks keep the index they were started for and
        // show nothing once another filter has become current.
        filterIndex = newItemCount;
        final int requestedIndex = newItemCount;
        // Only indices 0 to 2 get a cleanup and a progress view, so for other indices refresh has
        // no effect.
        if (!isCustomFilter(filterIndex) && refresh) {
            repoFor(filterIndex).cleanup();
            if (view != null) {
                view.showProgress();
            }
        }
        // retrieve returns a result immediately and also reports later through the callback.
        SearchLoader.Result result = repoFor(filterIndex).retrieve(new Callback<SearchLoader.Result>() {
            @Override
            public void onCompleted(SearchLoader.Result result) {
                if (view != null) {
                    if (!isCustomFilter(requestedIndex)) {
                        // Progress is hidden for indices 0 to 2 even when the answer is stale, but
                        // items are shown only if the index is still current.
                        view.hideProgress();
                    }
                    if (requestedIndex == filterIndex) {
                        view.showESignItems(result.items, result.hasMore);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Errors reach the view only for the current index and only for 0 to 2, so
                // failures for -1 are dropped here.
                if (!isCustomFilter(requestedIndex) && requestedIndex == filterIndex && view != null) {
                    view.showError(errorCode);
                }
            }
        });
        // For indices outside 0 to 2, the immediate result is shown at once; the callback may show
        // a later result again.
        if (isCustomFilter(filterIndex)) {
            if (view != null) {
                view.showESignItems(result.items, result.hasMore);
            }
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void cleanup() {
        // Cleans the three filter loaders; allTodosRepo is not cleaned here.
        assignedToOthersRepo.cleanup();
        assignedToYouRepo.cleanup();
        unassignedRepo.cleanup();
    }

    @Override
    public int getItemCount() {
        // Returns the filter index, not a count, for example -1 when unfiltered.
        return filterIndex;
    }

    @Override
    public void clearItems() {
        // Requests the next page from the current filter's loader. Unlike updateItemState, results
        // are shown without a staleness check, and a failure asks the view to retry later.
        repoFor(filterIndex).loadMore(new Callback<SearchLoader.Result>() {
            @Override
            public void onCompleted(SearchLoader.Result result) {
                if (view != null) {
                    view.showESignItems(result.items, result.hasMore);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.scheduleLoadMore();
                }
            }
        });
    }

    private SearchLoader repoFor(int index) {
        // For example, 1 maps to assignedToOthersRepo, while -1 or 7 maps to allTodosRepo.
        switch (index) {
            case 0:
                return assignedToYouRepo;
            case 1:
                return assignedToOthersRepo;
            case 2:
                return unassignedRepo;
        }
        return allTodosRepo;
    }

    private static boolean isCustomFilter(int filterIndex) {
        // True for every index except 0, 1 and 2, for example -1.
        return !(filterIndex == 1 || filterIndex == 0 || filterIndex == 2);
    }
}

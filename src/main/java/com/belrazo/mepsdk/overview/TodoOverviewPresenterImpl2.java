/*
 * Loads open to-dos for the overview and pushes them to an EsignListView. Each filter index has
 * its own SearchLoader, and filterIndex records the latest choice. Completion callbacks compare
 * the index they started with against filterIndex and drop stale results. A filtered load shows
 * the spinner, pages through loadMore while hasMore is set, strips completed to-dos and calls
 * showItems, or reports failure through refreshFilter. The unfiltered list is shown at once from
 * what retrieve returns.
 */
package com.belrazo.mepsdk.overview;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TodoOverviewPresenterImpl2 implements FilterPresenter {

    private List<GlobalSearchInteractor.SearchResult> todos = new ArrayList<>();
    private EsignListView view;

    private SearchLoader defaultRepo = OverviewRepositories.getOpenToDoRepo();
    private SearchLoader anyTodoRepo = OverviewRepositories.getClosedToDoRepo();
    private SearchLoader assignToYouRepo = OverviewRepositories.createOpenToDoRepo(
            GlobalSearchInteractor.SearchSource::assignedToYou, "mAssignToYouRepo");
    private SearchLoader assignToOthersRepo = OverviewRepositories.createOpenToDoRepo(
            GlobalSearchInteractor.SearchSource::assignedToOthers, "mAssignToOthersRepo");
    private SearchLoader unassignedRepo = OverviewRepositories.createOpenToDoRepo(
            GlobalSearchInteractor.SearchSource::unassigned, "mUnassignedRepo");

    /**
     * Passed with every showItems so the view can choose between the in-list empty message and the
     * full empty screen.
     */
    private boolean hasTodos;
    private int filterIndex = -1;

    /**
     * 0, 1 and 2 pick the assigned-to-you, assigned-to-others and unassigned repositories. Any
     * other index, including the starting -1, falls back to the default open to-do repository.
     */
    private SearchLoader repoForFilter(int index) {
        switch(index) {
            case 0:
                return assignToYouRepo;
            case 1:
                return assignToOthersRepo;
            case 2:
                return unassignedRepo;
            default:
                return defaultRepo;
        }
    }

    /**
     * Requests the next page for the filter current at call time and recurses while hasMore is
     * set, so only the final result's items reach the view.
     */
    private void refreshList() {
        final int index = filterIndex;
        repoForFilter(index).loadMore(new Callback<SearchLoader.Result>() {
            @Override
            public void onCompleted(SearchLoader.Result result) {
                if (index != filterIndex) {
                    return;
                }
                if (result.hasMore) {
                    refreshList();
                } else if (view != null) {
                    // Only filtered loads showed the spinner in applyFilter, so only they hide it.
                    if (!isAllFilter(filterIndex)) {
                        view.hideProgress();
                    }
                    List<GlobalSearchInteractor.SearchResult> items = result.items;
                    Iterator<GlobalSearchInteractor.SearchResult> iterator = items.iterator();
                    while (iterator.hasNext()) {
                        GlobalSearchInteractor.SearchResult item = iterator.next();
                        // Every entity is cast to BinderTodo, so the repositories must return
                        // to-dos only. Completed ones are removed from the result's own list.
                        if(((BinderTodo) item.getEntity()).isCompleted()) {
                            iterator.remove();
                        }
                    }
                    view.showItems(items, hasTodos);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Errors are reported only for the filter still selected, and never for the
                // unfiltered list.
                if (index == filterIndex && !isAllFilter(index) && view != null) {
                    view.refreshFilter(errorCode, false);
                }
            }
        });
    }

    @Override
    public void applyFilter(int index, boolean showProgress) {
        filterIndex = index;
        // A forced filtered reload resets that filter's repository and shows the spinner before
        // retrieving.
        if (!isAllFilter(filterIndex) && showProgress && view != null) {
            repoForFilter(filterIndex).cleanup();
            view.showProgress();
        }

        // retrieve both returns a Result and reports through the callback. The returned Result is
        // used below only when no filter is set, while the callback either pages on or shows the
        // list.
        SearchLoader.Result entries = repoForFilter(filterIndex).retrieve(new Callback<SearchLoader.Result>() {
            @Override
            public void onCompleted(SearchLoader.Result entries) {
                if (index != filterIndex) {
                    return;
                }
                if (entries.hasMore) {
                    refreshList();
                } else if (view != null) {
                    if (!isAllFilter(filterIndex)) {
                        view.hideProgress();
                    }
                    List<GlobalSearchInteractor.SearchResult> items = entries.items;
                    Iterator<GlobalSearchInteractor.SearchResult> iterator = items.iterator();
                    while(iterator.hasNext()) {
                        GlobalSearchInteractor.SearchResult item = iterator.next();
                        if(((BinderTodo) item.getEntity()).isCompleted()) {
                            iterator.remove();
                        }
                    }
                    view.showItems(items, hasTodos);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if(!isAllFilter(filterIndex) && view != null) {
                    view.refreshFilter(errorCode, false);
                }
            }
        });
        // The unfiltered list is shown straight from the returned Result. Null entries skip the
        // completed check and stay in the list, and the callback may call showItems again later.
        if(isAllFilter(filterIndex) && view != null) {
            List<GlobalSearchInteractor.SearchResult> items = entries.items;
            Iterator<GlobalSearchInteractor.SearchResult> iterator = items.iterator();
            while(iterator.hasNext()) {
                GlobalSearchInteractor.SearchResult item = iterator.next();
                if(item != null && ((BinderTodo) item.getEntity()).isCompleted()) {
                    iterator.remove();
                }
            }

            view.showItems(items, hasTodos);
        }
    }

    /**
     * The view must be ready for showItems before this call, since loadInitial can reach it
     * synchronously.
     */
    @Override
    public void attachView(EsignListView view) {
        this.view = view;
        todos.clear();
        loadInitial();
    }

    @Override
    public void initialize(Void data) {
    }

    public void loadInitial() {
        // hasTodos is true when the closed to-do repository's synchronous result has any item;
        // retrieve(null) passes no callback.
        hasTodos = !anyTodoRepo.retrieve(null).items.isEmpty();
        applyFilter(-1, false);
    }

    @Override
    public void detachView() {
        // Later callbacks find view null and skip their view updates.
        view = null;
    }

    /**
     * Resets only the three filtered repositories; the default and closed ones are left as they
     * are.
     */
    @Override
    public void cleanup() {
        assignToYouRepo.cleanup();
        assignToOthersRepo.cleanup();
        unassignedRepo.cleanup();
    }

    @Override
    public int getFilter() {
        return filterIndex;
    }

    // Any index other than the three filter positions means no filter is applied.
    private static boolean isAllFilter(int index) {
        return index != 1 && index != 0 && index != 2;
    }
}

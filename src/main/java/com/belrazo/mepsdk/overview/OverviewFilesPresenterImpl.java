/*
 * Picks one of three search loaders from the filter index: 0 means files created by the user, 1
 * files created by others, and -1 or any other index all files. Each load returns a result
 * immediately and a fresh one later through a callback. Results and errors go to the attached
 * view, and callbacks arriving after detachView return early. A flag keeps page loads to one at a
 * time.
 */
package com.belrazo.mepsdk.overview;

import android.widget.AdapterView;

import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.ui.files.FileListCallbacks;

import java.util.List;

final class OverviewFilesPresenterImpl implements TodoListPresenter, FileListCallbacks {
    /**
     * -1 means unfiltered; the fragment reads this value to choose the empty texts and whether the
     * banner is shown.
     */
    private int filterIndex = -1;
    /**
     * Set while a page load is in flight; both callbacks clear it, even when no view is attached.
     */
    private boolean loadingMore = false;

    private final SearchLoader allFilesRepo;
    private final SearchLoader youCreatedRepo;
    private final SearchLoader othersCreatedRepo;

    private TodoListView view;

    OverviewFilesPresenterImpl(SearchLoader allFilesRepo,
                               SearchLoader youCreatedRepo, SearchLoader othersCreatedRepo) {
        this.allFilesRepo = allFilesRepo;
        this.youCreatedRepo = youCreatedRepo;
        this.othersCreatedRepo = othersCreatedRepo;
    }

    private SearchLoader repoFor(int filterIndex) {
        switch (filterIndex) {
            case AdapterView.INVALID_POSITION:
                return this.allFilesRepo;
            case 0:
                return this.youCreatedRepo;
            case 1:
                return this.othersCreatedRepo;
            default:
                return this.allFilesRepo;
        }
    }

    private static boolean isUnfiltered(int filter) {
        // Any index other than 0 or 1 means no filter
        return filter != 0 && filter != 1;
    }

    @Override
    public List<Page2> listFiles(Page page) {
        return null;
    }

    /**
     * Releases the previous filtered loader, but not the all-files one, before switching; with no
     * view attached, the new index is only stored.
     */
    @Override
    public void setFilter(int filter) {
        if (this.filterIndex == filter) {
            // No need to do anything
            return;
        }

        // Clean up the previous filtered repo
        if (!isUnfiltered(this.filterIndex)) {
            repoFor(this.filterIndex).cleanup();
        }

        this.filterIndex = filter;
        if (this.view == null) {
            return;
        }

        refresh();
    }

    /**
     * The unfiltered list shows the immediately returned result and updates again when the
     * callback arrives. A filtered list shows progress instead and reports errors to the view;
     * errors on the unfiltered list are not shown.
     */
    @Override
    public void refresh() {
        final boolean unfiltered = isUnfiltered(this.filterIndex);
        SearchLoader.Result result = repoFor(this.filterIndex).retrieve(new Callback<SearchLoader.Result>() {
            @Override
            public void onCompleted(SearchLoader.Result result) {
                if (view == null) {
                    return;
                }

                if (!unfiltered) {
                    view.hideProgress();
                }

                view.showTodoList(result.items, result.hasMore);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view == null) {
                    return;
                }

                if (!unfiltered) {
                    view.hideProgress();
                    view.showFilterChanged(errorCode);
                }
            }
        });

        if (unfiltered) {
            this.view.showTodoList(result.items, result.hasMore);
        } else {
            this.view.showProgress();
        }
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    /**
     * Releases only the two filtered loaders.
     */
    @Override
    public void cleanup() {
        this.youCreatedRepo.cleanup();
        this.othersCreatedRepo.cleanup();
    }

    @Override
    public int getFilter() {
        return this.filterIndex;
    }

    @Override
    public void attachView(TodoListView view) {
        this.view = view;
    }

    /**
     * Shows the immediate result, then the fetched one, for the current filter and ignores errors;
     * does nothing when no view is attached.
     */
    @Override
    public void onDetach() {
        if (this.view == null) {
            return;
        }

        SearchLoader.Result result = repoFor(this.filterIndex).retrieve(new Callback<SearchLoader.Result>() {
            @Override
            public void onCompleted(SearchLoader.Result result) {
                if (view == null) {
                    return;
                }
                view.showTodoList(result.items, result.hasMore);
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });

        view.showTodoList(result.items, result.hasMore);
    }

    /**
     * A failed page load asks the view to schedule another attempt, which comes back to this
     * method.
     */
    @Override
    public void reload() {
        if (this.loadingMore) {
            return;
        }
        this.loadingMore = true;

        repoFor(this.filterIndex).loadMore(new Callback<SearchLoader.Result>() {
            @Override
            public void onCompleted(SearchLoader.Result result) {
                loadingMore = false;
                if (view == null) {
                    return;
                }

                view.showTodoList(result.items, result.hasMore);
            }

            @Override
            public void onError(int errorCode, String message) {
                loadingMore = false;
                if (view == null) {
                    return;
                }

                view.scheduleReload();
            }
        });
    }
}

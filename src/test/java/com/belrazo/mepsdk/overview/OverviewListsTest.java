/*
 * Runs each full-list presenter against the seeded data with a minimal view, and records the lists
 * it shows as item ids. Open to-dos drop one once it is closed and then narrow by assignee.
 * Pending signatures show, and a filter with no match calls onLoadComplete. Files narrow by
 * creator through three repositories. Closed to-dos narrow by assignee. Each test ends with
 * cleanup().
 */
package com.belrazo.mepsdk.overview;

import static org.junit.Assert.assertEquals;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.model.interactor.TodoInteractorImpl;
import com.belrazo.isdk.SdkClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The overview's full lists, through their presenters and the shared loaders, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OverviewListsTest {
    /** What the presenter handed the screen, newest last, as item ids. */
    private final List<String> shown = new ArrayList<>();

    /**
     * Appends one entry per call, so shown.get(0) is the first load and the last entry is the
     * latest.
     */
    private void show(List<GlobalSearchInteractor.SearchResult> items) {
        List<String> ids = new ArrayList<>();
        for (GlobalSearchInteractor.SearchResult item : items) ids.add(item.getItemId());
        shown.add(ids.toString());
    }

    /**
     * A reset client, refreshed repositories and a fresh login give every test the same seeded
     * data.
     */
    @Before
    public void setUp() {
        SdkClient.reset();
        OverviewRepositories.refreshAll();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
    }

    @Test
    public void openTodosLeaveOutTheOnesClosedSinceAndFilterByAssignee() {
        // Attaching the view starts the first load, so shown.get(0) exists without an explicit
        // load call.
        TodoOverviewPresenterImpl2 presenter = new TodoOverviewPresenterImpl2();
        presenter.attachView(new EsignListView() {
            public void showItems(List<GlobalSearchInteractor.SearchResult> items, boolean hasMore) { show(items); }
            public void refreshFilter(int index, boolean canClear) { }
            public void showProgress() { }
            public void hideProgress() { }
        });
        assertEquals("[TD_docs, TD_call, TD_sign]", shown.get(0));

        // Closes TD_call in the backend after the first load. The list only drops it after the
        // reload below.
        BinderTodo call = new BinderTodo();
        call.setObjectId("B_plan");
        call.setId("TD_call");
        TodoInteractorImpl todo = new TodoInteractorImpl();
        todo.init(call, null);
        todo.setCompleted(true, new Result<>());
        // A filter index of -1 reloads with no filter, which now omits the closed TD_call.
        presenter.applyFilter(-1, false);
        assertEquals("[TD_docs, TD_sign]", shown.get(shown.size() - 1));

        presenter.applyFilter(1, true); // assigned to others
        assertEquals("[TD_docs]", shown.get(shown.size() - 1));
        presenter.cleanup();
    }

    @Test
    public void pendingSignaturesShowAndAnEmptyFilterShowsTheEmptyState() {
        EsignOverviewPresenter presenter = new EsignOverviewPresenter();
        // initialize(false) must come before attachView; applyFilter then drives each load.
        presenter.initialize(false);
        final List<String> empty = new ArrayList<>();
        presenter.attachView(new TodoOverviewCallbacks() {
            public void showTodoList(List<GlobalSearchInteractor.SearchResult> items, boolean hasMore) { show(items); }
            public void scheduleLoadMore() { }
            public void scheduleRefresh() { }
            public void onLoadComplete() { empty.add("empty"); }
            public void showError(int errCode) { }
            public void showProgress() { }
            public void hideProgress() { }
        });
        presenter.applyFilter(-1, false, false);
        assertEquals("[SF_plan]", shown.get(0));

        // Clears earlier entries, so the check below sees only the callback from the filtered
        // load.
        empty.clear();
        presenter.applyFilter(1, true, true); // assigned to others: it waits for Alice
        // With nothing left after the filter, the presenter calls onLoadComplete, which the view
        // records as "empty".
        assertEquals("[empty]", empty.toString());
        presenter.cleanup();
    }

    @Test
    public void filesFilterByCreator() {
        // The three repositories are for all files, files created by the user ("me") and files
        // created by others ("others"). setFilter picks by index: 0 for the user's own files and 1
        // for the others' files.
        OverviewFilesPresenterImpl presenter = new OverviewFilesPresenterImpl(OverviewRepositories.getFileRepo(),
                OverviewRepositories.createFileRepo(GlobalSearchInteractor.SearchSource::createdByMe, "me"),
                OverviewRepositories.createFileRepo(GlobalSearchInteractor.SearchSource::createdByOthers, "others"));
        presenter.attachView(new TodoListView() {
            public void showTodoList(List<GlobalSearchInteractor.SearchResult> list, boolean hasTodo) { show(list); }
            public void showFilterChanged(int filter) { }
            public void showEmptyView() { }
            public void scheduleReload() { }
            public void showProgress() { }
            public void hideProgress() { }
        });
        // refresh() shows the unfiltered repository: both files.
        presenter.refresh();
        assertEquals("[F_plan, F_tax]", shown.get(0));
        presenter.setFilter(0);
        // The user created none of the seeded files, so filter 0 shows an empty list.
        assertEquals("[]", shown.get(shown.size() - 1));
        presenter.setFilter(1);
        assertEquals("[F_plan, F_tax]", shown.get(shown.size() - 1));
        presenter.cleanup();
    }

    @Test
    public void closedTodosShowTheCompletedOnesAndFilterByAssignee() {
        // Closes two to-dos up front so the closed list starts with exactly those two.
        for (String id : new String[]{"TD_call", "TD_docs"}) {
            BinderTodo closed = new BinderTodo();
            closed.setObjectId("B_plan");
            closed.setId(id);
            TodoInteractorImpl todo = new TodoInteractorImpl();
            todo.init(closed, null);
            todo.setCompleted(true, new Result<>());
        }

        TodoOverviewPresenterImpl presenter = new TodoOverviewPresenterImpl();
        presenter.attachView(new ESignOverviewView() {
            public void showESignItems(List<GlobalSearchInteractor.SearchResult> items, boolean hasMore) { show(items); }
            public void refresh() { }
            public void showError(int errorCode) { }
            public void scheduleLoadMore() { }
            public void showProgress() { }
            public void hideProgress() { }
        });
        // The closed list shows TD_docs before TD_call, the reverse of the order they were closed
        // in.
        assertEquals("[TD_docs, TD_call]", shown.get(0));
        presenter.updateItemState(1, true); // assigned to others
        assertEquals("[TD_docs]", shown.get(shown.size() - 1));
        // Index 2 keeps only the unassigned closed to-dos, which leaves TD_call.
        presenter.updateItemState(2, true); // unassigned
        assertEquals("[TD_call]", shown.get(shown.size() - 1));
        presenter.cleanup();
    }
}

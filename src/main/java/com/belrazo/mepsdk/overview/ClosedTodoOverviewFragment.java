/*
 * Shows a paged list of closed to-dos with a filter picker, driven by a presenter created in
 * onCreate and attached at the end of onViewCreated, which starts the first load. The presenter
 * pushes results back through showESignItems, showError, scheduleLoadMore and the progress
 * methods. The fragment asks for the next page when the list settles on its last row, and it
 * reloads the current filter index after a filter choice, a retry, or a return from a to-do's
 * details. One Handler holds two delayed retries: a next-page load and a full reload. Each is
 * cancelled before it is posted again and when the view is destroyed. The current filter index
 * lives in the presenter and is read back through getItemCount.
 */
package com.belrazo.mepsdk.overview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.common.base.BaseMvpFragment;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor.SearchResult;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.R;

import org.parceler.Parcels;

import java.util.List;

public class ClosedTodoOverviewFragment extends BaseMvpFragment<ClosedTodoOverviewPresenter> implements ESignOverviewView,
        View.OnClickListener, TodoAdapter.TodoClickListener {
    public static final String TAG = ClosedTodoOverviewFragment.class.getName();

    private Toolbar toolbar;
    private TextView filterLabel;
    private RecyclerView todoList;
    private View progressGroup;
    private View emptyGroup;
    private ImageView emptyIllustration;
    private TextView emptyTitle;
    private TextView emptySubtitle;
    private TodoAdapter adapter;

    /**
     * Holds the last hasMore flag from a non-empty result, because empty results leave it
     * unchanged. It starts true, so the first scroll to the end may request a page.
     */
    private boolean hasMoreItems = true;
    /**
     * Set when a to-do's details are opened and consumed once by onResume.
     */
    private boolean reloadOnResume = false;

    /**
     * Bound to the Looper of the thread that constructs the fragment, so both runnables run on
     * that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Retries a failed next-page request, since presenter.clearItems asks the current filter's
     * loader for more. scheduleLoadMore posts it.
     */
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            presenter.clearItems();
        }
    };
    /**
     * Reloads the current filter index from scratch with refresh set, for example 0 cleans the
     * assigned-to-you loader first. showError posts it.
     */
    private final Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            presenter.updateItemState(presenter.getItemCount(), true);
        }
    };

    /**
     * The array order is the index that the filter screen returns and the presenter maps: 0 to the
     * assigned-to-you loader, 1 to others, 2 to unassigned. Reordering the array breaks that
     * mapping.
     */
    private static final int[] filterLabels = {
            R.string.Assigned_To_You,
            R.string.Assigned_To_Others,
            R.string.Unassigned
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new TodoOverviewPresenterImpl();
        presenter.initialize(null);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mRootView = inflater.inflate(R.layout.fragment_todo_overview_closed_list, container, false);
    }

    @Override
    public void onDestroyView() {
        // Pending retries call into the presenter, whose results touch this view's widgets, so
        // they are dropped before the view goes away.
        handler.removeCallbacks(loadMoreRunnable);
        handler.removeCallbacks(reloadRunnable);

        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the whole host activity rather than popping back within it.
        if(item.getItemId() == android.R.id.home) {
            getActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        if(reloadOnResume && presenter != null) {
            // Cleared first, so a later resume without another item click does not reload again.
            // Refresh is false, so the loader is not cleaned and no progress is shown.
            reloadOnResume = false;

            // Reload the selected filter once we become visible again
            presenter.updateItemState(presenter.getItemCount(), false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = view.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar supportActionBar = activity.getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }

        progressGroup = view.findViewById(R.id.overview_progress_group);
        emptyGroup = view.findViewById(R.id.overview_empty_group);
        emptyIllustration = view.findViewById(R.id.overview_empty_illustration);
        emptyTitle = view.findViewById(R.id.overview_empty_title);
        emptySubtitle = view.findViewById(R.id.overview_empty_subtitle);
        // Only the subtitle of the empty group is used here; the illustration and the title stay
        // hidden.
        emptyIllustration.setVisibility(View.GONE);
        emptyTitle.setVisibility(View.GONE);

        filterLabel = view.findViewById(R.id.tv_filter);
        filterLabel.setOnClickListener(this);

        todoList = view.findViewById(R.id.recyclerView_todos);
        todoList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new TodoAdapter(getActivity(), this);
        todoList.setAdapter(adapter);
        // Requests the next page once scrolling stops on the last row.
        todoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisiblePosition = RecyclerView.NO_POSITION;
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                    // Other layout managers leave NO_POSITION (-1), which matches only when the
                    // adapter holds zero items (0 - 1 = -1).
                    if (layoutManager instanceof LinearLayoutManager) {
                        lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    }

                    if (lastVisiblePosition == recyclerView.getLayoutManager().getItemCount() - 1) {
                        // Cancels pending retries so that a scroll-triggered request is not
                        // doubled by a delayed one.
                        handler.removeCallbacks(loadMoreRunnable);
                        handler.removeCallbacks(reloadRunnable);
                        if (presenter != null && hasMoreItems) {
                            presenter.clearItems();
                        }
                        if (adapter != null) {
                            // Tells the adapter whether another page is expected, even when no
                            // request was made.
                            adapter.setLoadingMore(hasMoreItems);
                        }
                    }
                }
            }
        });

        presenter.attachView(this);
    }

    @Override
    public void showError(int errorCode) {
        // Only code 3000 gets an automatic retry. With a network, progress shows and the current
        // filter reloads after 1000 ms; without one, a dialog offers a manual retry. Every other
        // code gets the generic error dialog. The presenter reports errors only for filter indices
        // 0 to 2.
        if(errorCode == 3000) {
            if(UiUtils.isNetworkAvailable(AppContext.getContext())) {
                showProgress();

                handler.removeCallbacks(reloadRunnable);
                // Removing first keeps a single pending reload when errors repeat.
                handler.postDelayed(reloadRunnable, 1000L);
            } else {
                showNoInternetDialog();
            }
        } else {
            showErrorDialog();
        }
    }

    @Override
    public void showProgress() {
        emptyGroup.setVisibility(View.GONE);
        progressGroup.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressGroup.setVisibility(View.GONE);
    }

    @Override
    public void showESignItems(List<SearchResult> items, boolean hasMore) {
        todoList.setVisibility(View.VISIBLE);
        // An empty result hides the list. With index -1 (no filter) the filter label is disabled
        // and the all-completed hint shows; with a filter chosen, the hint suggests changing
        // filters.
        if (items.isEmpty()) {
            emptyGroup.setVisibility(View.VISIBLE);
            if (presenter.getItemCount() == -1) {
                filterLabel.setEnabled(false);
                emptySubtitle.setText(R.string.All_completed_to_dos_will_appear_here);
            } else {
                emptySubtitle.setText(R.string.Change_your_Filters_settings_to_see_more_to_dos);
            }
            todoList.setVisibility(View.GONE);
        } else {
            emptyGroup.setVisibility(View.GONE);
            adapter.setItems(items);
            // Updated only for non-empty pages, so an empty result keeps the previous flag.
            hasMoreItems = hasMore;
        }
    }

    @Override
    public void scheduleLoadMore() {
        // Called by the presenter after a failed page load. At most one retry is pending, and it
        // runs 1 s later.
        handler.removeCallbacks(loadMoreRunnable);
        handler.postDelayed(loadMoreRunnable, 1000L);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2021 is the request code that onClick passes to launchForResult. A cancelled result
        // leaves the filter and the label as they were.
        if (2021 == requestCode) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            int filterIndex = -1;
            if (data != null) {
                // Missing data or a missing extra falls back to -1, the unfiltered list.
                filterIndex = data.getIntExtra("selected_index", -1);
            }
            // With refresh, indices 0 to 2 get their loader cleaned and the progress view shown
            // before loading.
            presenter.updateItemState(filterIndex, true);
            if (filterIndex == -1) {
                filterLabel.setText(R.string.Filters);
            } else {
                // Formatted with a count of 1, because the result carries a single filter index at
                // most.
                filterLabel.setText(getString(R.string.Filters_x, 1));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_filter) {
            // Passes the current filter index (getItemCount) so the filter screen can mark it,
            // along with the labels in index order. The answer arrives in onActivityResult under
            // request code 2021.
            FragmentLauncher.launchForResult(getActivity(), this, 2021,
                    ContainerIds.getActivityClass(8), OverviewFilterFragment.class.getName(),
                    OverviewFilterFragment.createArguments(R.string.Show_To_Dos, presenter.getItemCount(), filterLabels));
        }
    }

    @Override
    public void onItemClick(BinderTodo todo, SearchResult searchResult) {
        final String binderId = searchResult.getBinderId();
        // The to-do's binder must have a conversation in BelrazoCore; otherwise a dialog shows and
        // nothing opens.
        if (BelrazoCore.getInstance().getConversationProvider().getConversation(binderId) == null) {
            showContentMissingDialog();
            return;
        }

        // Makes onResume reload the current filter when the details screen closes, so edits made
        // there appear in the list.
        reloadOnResume = true;
        Bundle args = new Bundle();
        BinderTodoVO todoVO = new BinderTodoVO();
        // The to-do is copied into a BinderTodoVO and wrapped with Parceler so it can travel in
        // the Bundle.
        todoVO.copyFrom(todo);

        args.putParcelable("BinderTodoVO", Parcels.wrap(todoVO));
        args.putBoolean("extra_need_clear_focus_for_edittext", true);
        args.putInt("arg_start_from_tag", 4);
        args.putLong("feed_sequence", searchResult.getFeedSequence());
        FragmentLauncher.launch(getActivity(), ContainerIds.getActivityClass(8), TodoDetailsFragment.class.getName(), args, TodoDetailsFragment.REQUEST_CODE);
    }

    private void onNoInternetRetry(DialogInterface dialogInterface, int i) {
        // The retry button reloads the current filter index with refresh, the same as refresh().
        presenter.updateItemState(presenter.getItemCount(), true);
    }

    private void showNoInternetDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle(R.string.No_Internet_Connection)
                .setMessage(R.string.Please_try_again_once_you_have_a_network_connection)
                .setNegativeButton(R.string.Dismiss, null);
        builder.setPositiveButton(R.string.Retry, (dialog, which) -> onNoInternetRetry(dialog, which));
        builder.show();
    }

    private void showContentMissingDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle(R.string.No_longer_exists)
                .setMessage(R.string.This_content_may_have_been_deleted_or_otherwise_removed)
                .setPositiveButton(R.string.Dismiss, null);
        builder.show();
    }

    private void onErrorRetry(DialogInterface dialogInterface, int i) {
        // The retry button reloads the current filter index with refresh.
        presenter.updateItemState(presenter.getItemCount(), true);
    }

    private void showErrorDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle(R.string.Something_went_wrong)
                .setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue)
                .setNegativeButton(R.string.Dismiss, null);
        builder.setPositiveButton(R.string.Retry, (dialog, which) -> onErrorRetry(dialog, which));
        builder.show();
    }

    @Override
    public void refresh() {
        // Reloads the current filter from scratch; for indices 0 to 2 this cleans that loader and
        // shows progress.
        presenter.updateItemState(presenter.getItemCount(), true);
    }
}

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
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.PrefsUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.R;

import org.parceler.Parcels;

import java.util.List;

public class TodoOverviewFragment extends BaseMvpFragment<FilterPresenter> implements EsignListView, View.OnClickListener, TodoOverviewAdapter.TodoItemListener {

    public static final String TAG = TodoOverviewFragment.class.getName();

    private TodoOverviewAdapter adapter;
    private RecyclerView todoRecyclerView;
    private Toolbar toolbar;
    private TextView filterButton;
    private View progressGroup;
    private View emptyGroup;
    private ImageView emptyIllustration;
    private TextView emptyTitle;
    private TextView emptySubtitle;
    /**
     * The one entity load in flight, or null. A new load, a dismissed dialog, a finished load and
     * view teardown all go through cancelLoading first.
     */
    private BinderEntityLoader loadingTask;
    /**
     * Set only when a to-do is opened, so the list is reloaded exactly once in onResume after the
     * user comes back from its details.
     */
    private boolean needsReload = false;
    /**
     * Posts the delayed retry in refreshFilter. Its queue is emptied before each new post and
     * again in onDestroyView, so at most one retry is pending and none outlives the view.
     */
    private final Handler handler = new Handler();
    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (presenter != null) {
                presenter.applyFilter(presenter.getFilter(), true);
            }
        }
    };

    /**
     * Row labels for the filter screen, in the index order the presenter maps to repositories: 0
     * assigned to you, 1 assigned to others, 2 unassigned. The value -1 means no filter.
     */
    private static final int[] FILTER_TITLES = {
        R.string.Assigned_To_You,
        R.string.Assigned_To_Others,
        R.string.Unassigned
    };

    /**
     * Calling this twice does nothing extra, because the second call finds loadingTask null.
     */
    private void cancelLoading() {
        if (loadingTask != null) {
            loadingTask.cleanup();
            loadingTask = null;
        }
    }

    /**
     * Wired as the progress dialog's dismiss listener, so closing the dialog also cleans up the
     * pending entity load.
     */
    private void onLoadingDismissed(DialogInterface dialog) {
        cancelLoading();
    }

    /**
     * Fetches the to-do's entity from its binder before opening it. A found entity opens the
     * details, a null one shows the not-found dialog, and each error dialog's Retry calls loadTodo
     * again with the same arguments.
     */
    private void loadTodo(final GlobalSearchInteractor.SearchResult result, final BinderTodo todo) {
        ProgressHelper.show(getActivity(), true, this::onLoadingDismissed);
        // Any earlier load is cleaned up, so only the newest request is kept in loadingTask.
        cancelLoading();
        loadingTask = new BinderEntityLoader(result.getBinderId(), "todo", todo.getTodoId(), new Callback<Entity>() {
            @Override
            public void onCompleted(Entity entity) {
                // The task is cleared before any dialog opens, so a Retry starts from a null
                // loadingTask.
                cancelLoading();
                ProgressHelper.hide();
                if (entity != null) {
                    openTodoDetail(todo, result);
                } else {
                    showTodoNotFoundDialog();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                cancelLoading();
                ProgressHelper.hide();
                // Only code 3000 while the network is down leads to the no-internet dialog. Any
                // other code, or 3000 with the network up, shows the generic retry dialog.
                if (errorCode != 3000) {
                    showRetryableErrorDialog((dialog, which) -> loadTodo(result, todo));
                } else if (UiUtils.isNetworkAvailable(AppContext.getContext())) {
                    showRetryableErrorDialog((dialog, which) -> loadTodo(result, todo));
                } else {
                    showRetryableNetworkDialog((dialog, which) -> loadTodo(result, todo));
                }
            }
        });
        loadingTask.load();
    }

    private void openTodoDetail(BinderTodo todo, GlobalSearchInteractor.SearchResult result) {
        Bundle bundle = new Bundle();
        BinderTodoVO binderTodoVO = new BinderTodoVO();
        binderTodoVO.copyFrom(todo);
        bundle.putParcelable("BinderTodoVO", Parcels.wrap(binderTodoVO));
        bundle.putInt("arg_start_from_tag", 4);
        bundle.putLong("feed_sequence", result.getFeedSequence());
        bundle.putBoolean("extra_need_clear_focus_for_edittext", true);
        FragmentLauncher.launch(getActivity(), ContainerIds.getActivityClass(8), TodoDetailsFragment.class.getName(),
            bundle, TodoDetailsFragment.TAG);
    }

    private void showRetryableNetworkDialog(DialogInterface.OnClickListener listener) {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(getContext());
        dialogBuilder
            .setTitle(R.string.No_Internet_Connection)
            .setMessage(R.string.Please_try_again_once_you_have_a_network_connection)
            .setNegativeButton(R.string.Dismiss, null)
            .setPositiveButton(R.string.Retry, listener);
        dialogBuilder.show();
    }

    /**
     * Offline dialog for the list. It returns quietly when the fragment is detached, and its Retry
     * re-applies the current filter with the progress spinner.
     */
    private void showNetworkErrorDialog(boolean clearFilter) {
        FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(context);
        dialogBuilder.setTitle(R.string.No_Internet_Connection)
            .setMessage(R.string.Please_try_again_once_you_have_a_network_connection)
            .setNegativeButton(R.string.Dismiss, null)
            .setPositiveButton(R.string.Retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    presenter.applyFilter(presenter.getFilter(), true);
                }
            });
        dialogBuilder.show();
    }

    private void showTodoNotFoundDialog() {
        FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(context);
        dialogBuilder.setTitle(R.string.No_longer_exists)
            .setMessage(R.string.This_content_may_have_been_deleted_or_otherwise_removed)
            .setPositiveButton(R.string.Dismiss, null);
        dialogBuilder.show();
    }

    private void showRetryableErrorDialog(DialogInterface.OnClickListener listener) {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(getContext());
        dialogBuilder
            .setTitle(R.string.Something_went_wrong)
            .setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue)
            .setNegativeButton(R.string.Dismiss, null)
            .setPositiveButton(R.string.Retry, listener);
        dialogBuilder.show();
    }

    /**
     * Generic failure dialog for the list. Retry re-applies the current filter with the spinner,
     * and does nothing if the presenter is gone.
     */
    private void showErrorDialog(boolean clearFilter) {
        FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(context);
        dialogBuilder
            .setTitle(R.string.Something_went_wrong)
            .setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue)
            .setNegativeButton(R.string.Dismiss, null)
            .setPositiveButton(R.string.Retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (presenter != null) {
                        presenter.applyFilter(presenter.getFilter(), true);
                    }
                }
            });
        dialogBuilder.show();
    }

    /**
     * Turns the presenter's results into adapter rows by adding marker items to the passed list
     * itself. With results, the rows are an optional HEADER, TITLE, the results, then BOTTOM. An
     * empty list that is filtered, or has any to-dos, becomes TITLE, MESSAGE, BOTTOM. An empty,
     * unfiltered list with no to-dos swaps the list for the empty illustration and disables the
     * filter button.
     */
    @Override
    public void showItems(List<GlobalSearchInteractor.SearchResult> list, boolean hasTodos) {
        todoRecyclerView.setVisibility(View.VISIBLE);
        // The guide tip needs the stored preference, which defaults to true, and no active filter
        // (-1).
        boolean showTip = (Boolean) PrefsUtils.get(getContext(), "show_todo_overview_guide_message", Boolean.TRUE)
            && presenter.getFilter() == -1;
        boolean filtered = presenter.getFilter() != -1;
        // Counted before markers are added: two results give a title count of 2, although the rows
        // become HEADER, TITLE, r1, r2, BOTTOM when the tip shows.
        int count = list.size();
        adapter.setTitleCount(count);
        adapter.setFiltered(filtered);
        if (list.isEmpty()) {
            if (hasTodos || filtered) {
                list.add(TodoOverviewAdapter.TITLE_ITEM);
                list.add(TodoOverviewAdapter.MESSAGE_ITEM);
                list.add(TodoOverviewAdapter.BOTTOM_ITEM);
                adapter.setItems(list);
            } else {
                emptyGroup.setVisibility(View.VISIBLE);
                todoRecyclerView.setVisibility(View.GONE);
                filterButton.setEnabled(false);
            }
        } else {
            // TITLE goes to index 0 first and HEADER is then inserted at 0, so the header ends up
            // above the title.
            list.add(0, TodoOverviewAdapter.TITLE_ITEM);
            if (showTip) {
                list.add(0, TodoOverviewAdapter.HEADER_ITEM);
            }
            list.add(TodoOverviewAdapter.BOTTOM_ITEM);
            adapter.setItems(list);
        }
    }

    @Override
    public void onViewClosed() {
        FragmentLauncher.launch(getActivity(), ContainerIds.getActivityClass(8), ClosedTodoOverviewFragment.class.getName(),
            null, ClosedTodoOverviewFragment.class.getSimpleName());
    }

    @Override
    public void hideProgress() {
        progressGroup.setVisibility(View.GONE);
    }

    /**
     * Error path for filtered loads; it hides both the list and the empty state first. Codes other
     * than 3000 get the generic dialog, and 3000 while offline gets the no-internet dialog. Code
     * 3000 while online shows the spinner and retries the current filter after one second.
     */
    @Override
    public void refreshFilter(int errorCode, boolean clearFilter) {
        todoRecyclerView.setVisibility(View.GONE);
        emptyGroup.setVisibility(View.GONE);
        if (errorCode != 3000) {
            showErrorDialog(clearFilter);
        } else if (UiUtils.isNetworkAvailable(AppContext.getContext())) {
            showProgress();
            // Clears earlier posts first, so repeated errors queue one retry rather than several.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    presenter.applyFilter(presenter.getFilter(), true);
                }
            }, 1000);
        } else {
            showNetworkErrorDialog(clearFilter);
        }
    }

    /**
     * Handles the filter screen's result for request code 2021. A cancelled screen keeps the
     * current filter, and a missing selected_index extra falls back to -1, which clears the
     * filter.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (2021 == reqCode) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            int currentFilter = -1;
            if (data != null) {
                currentFilter = data.getIntExtra("selected_index", -1);
            }
            // Reloads with the spinner, then relabels the button: plain Filters for -1, otherwise
            // Filters_x formatted with 1, since only one filter index can be active.
            presenter.applyFilter(currentFilter, true);
            if (currentFilter == -1) {
                filterButton.setText(R.string.Filters);
            } else {
                filterButton.setText(getString(R.string.Filters_x, 1));
            }

        } else {
            super.onActivityResult(reqCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_filter) {
            // Opens the filter screen with the current index preselected; the result comes back
            // through onActivityResult with the same 2021 code.
            FragmentLauncher.launchForResult(getActivity(), this, 2021,
                ContainerIds.getActivityClass(8), OverviewFilterFragment.class.getName(), OverviewFilterFragment
                    .createArguments(R.string.Show_To_Dos, presenter.getFilter(), FILTER_TITLES));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter exists before the view does; it is attached only in onViewCreated, once
        // the adapter and views are set up.
        presenter = new TodoOverviewPresenterImpl2();
        presenter.initialize(null);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_todo_overview_list, container, false);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending delayed retry and the entity load so that neither reaches the views of
        // a destroyed layout.
        handler.removeCallbacksAndMessages(null);
        cancelLoading();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the user returns from a to-do's details, reloads the current filter once without
        // the spinner.
        if (needsReload && presenter != null) {
            needsReload = false;
            presenter.applyFilter(presenter.getFilter(), false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar bar = activity.getSupportActionBar();
            if (bar != null) {
                bar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }
        progressGroup = view.findViewById(R.id.overview_progress_group);
        emptyGroup = view.findViewById(R.id.overview_empty_group);
        emptyIllustration = view.findViewById(R.id.overview_empty_illustration);
        emptyTitle = view.findViewById(R.id.overview_empty_title);
        emptySubtitle = view.findViewById(R.id.overview_empty_subtitle);

        // The empty state's content is set once here; showItems and refreshFilter only change its
        // visibility.
        emptyIllustration.setImageResource(R.drawable.ic_overview_no_todo);
        emptyTitle.setText(R.string.No_To_Dos);
        emptySubtitle.setText(R.string.View_and_track_the_status_of_all_your_to_dos_from_here);

        filterButton = view.findViewById(R.id.tv_filter);
        filterButton.setOnClickListener(this);
        todoRecyclerView = view.findViewById(R.id.recyclerView_todos);
        todoRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new TodoOverviewAdapter(getActivity(), this);
        todoRecyclerView.setAdapter(adapter);
        // Must stay last: attaching triggers loadInitial, which for the unfiltered list calls
        // showItems at once. That call needs the adapter, recycler view, empty group and filter
        // button assigned above.
        presenter.attachView(this);
    }

    @Override
    public void showProgress() {
        progressGroup.setVisibility(View.VISIBLE);
    }

    /**
     * If the core provider returns no conversation for the to-do, the not-found dialog shows
     * straight away. Otherwise needsReload is set and the entity is loaded.
     */
    @Override
    public void onTodoClick(BinderTodo todo, GlobalSearchInteractor.SearchResult entryInfo) {
        String boardId = entryInfo.getBinderId();
        if (BelrazoCore.getInstance().getConversationProvider().getConversation(boardId) == null) {
            showTodoNotFoundDialog();
        } else {
            needsReload = true;
            loadTodo(entryInfo, todo);
        }
    }
}

package com.belrazo.binder.ui.todo.board;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.ListPopupWindow;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.belrazo.binder.common.base.BaseListFragment;
import com.belrazo.binder.common.event.UserBinderEvent;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Todo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.todo.EditTodoControlsFragment;
import com.belrazo.binder.ui.todo.assignee.TodoSelectionListener;
import com.belrazo.binder.ui.util.ClipboardHelper;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.PermissionUtil;
import com.belrazo.binder.ui.util.SnackbarUtil;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.SettingsUtil;
import com.belrazo.mepsdk.util.UserSettings;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

public class TodoListFragment extends BaseListFragment<TodoListPresenter> implements TodoListView, View.OnClickListener, AdapterView.OnItemClickListener, TaskListAdapter.TaskListener, TextWatcher {
    private static final String TAG = TodoListFragment.class.getSimpleName();
    private TaskListAdapter todoAdapter;
    private Todo selectedTodo;
    private EditText searchEditText = null;
    /**
     * Current order shared by the drop listener, the sort popup and loadSortMode; CUSTOMIZE is the
     * manual order that drag-and-drop edits.
     */
    private SortMode sortMode = SortMode.CUSTOMIZE;
    private UserBinder userBinder;
    private TodoSelectionListener editListener;
    private Handler handler = new Handler();
    private View searchLayout;
    // empty view, when todo list is empty
    private View emptyView;

    /**
     * Missing arguments and a missing key both count as enabled, so lazy loading is off only when
     * the flag is explicitly false.
     */
    private boolean isLazyLoadingEnabled() {
        if (getArguments() == null) {
            return true;
        }
        return getArguments().getBoolean("lazy_loading_enabled", true);
    }

    /**
     * Dropping a row onto its own position does nothing. When a computed sort is active, the drop
     * first switches to CUSTOMIZE and rebuilds the adapter from its current task list, and only
     * then applies the move.
     */
    private DragSortListView.DropListener dragListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to && todoAdapter != null) {
                if (sortMode != SortMode.CUSTOMIZE) {
                    sortMode = SortMode.CUSTOMIZE;
                    refreshAdapterOrder();
                    todoAdapter.moveTask(from, to);
                } else {
                    todoAdapter.moveTask(from, to);
                }
            }
        }
    };

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 7) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            Todo todo = null;

            // A pressed position at or past the adapter count returns true at once, so the
            // superclass never sees that item.
            if (info.position >= getAdapter().getCount()) {
                return true;
            }

            todo = (BinderTodo) getAdapter().getItem(info.position);

            switch (item.getOrder()) {
                case 1:
                    if (todo != null) {
                        ClipboardHelper.copyToClipboard(getHostActivity(), todo.getName());
                        FragmentLauncher.showToast(getHostActivity(), getString(R.string.Copied_Successfully));
                    }
                    break;

                default:
                    break;
            }
        }
        // Every other item, handled or not, still reaches the superclass.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus goes to the list on each resume, not to the search box.
        getListView().requestFocus();
    }


    /**
     * Refuses drags on rows the adapter reports as undraggable and on the row at the adapter's
     * last position, and keeps the floating row on its own side of that row while it is dragged.
     */
    public class TodoDragController extends DragSortController {
        private int dragPosition;

        DragSortListView listView;

        public TodoDragController(DragSortListView listView) {
            super(listView);
            this.listView = listView;
        }

        @Override
        public View onCreateFloatView(int position) {
            // The position is stored before the draggable check so that onDragFloatView knows
            // which side of the barrier row the drag started on.
            dragPosition = position;
            if (!todoAdapter.isDraggable(position)) {
                return null;
            }

            return super.onCreateFloatView(position);
        }

        @Override
        public void onDestroyFloatView(View floatView) {
        }

        private int floatViewHeight = -1;

        // keeps the float view on its own side of the row at the adapter's last position
        @Override
        public void onDragFloatView(View floatView, Point location, Point touch) {
            int firstPosition = listView.getFirstVisiblePosition();
            int dividerHeight = listView.getDividerHeight();
            if (floatViewHeight == -1) {
                floatViewHeight = floatView.getHeight();
            }

            // getChildAt takes an index among the visible children, so this is null when the
            // barrier row is scrolled out of view, and in that case no clamping happens.
            View divider = listView.getChildAt(todoAdapter.getLastPosition() - firstPosition);
            if (divider != null) {
                if (dragPosition > todoAdapter.getLastPosition()) {
                    // Rows from below the barrier cannot rise above it: with a barrier bottom of
                    // 400 and a divider of 2, any y under 402 becomes 402.
                    int threshold = divider.getBottom() + dividerHeight;
                    if (location.y < threshold) {
                        location.y = threshold;
                    }
                } else {
                    // Rows from above the barrier cannot sink into it: with a barrier top of 300,
                    // a divider of 2 and a float height of 80, any y over 218 becomes 218.
                    int threshold = divider.getTop() - dividerHeight - floatView.getHeight();
                    if (location.y > threshold) {
                        location.y = threshold;
                    }
                }
            }
        }

        @Override
        public int startDragPosition(MotionEvent ev) {
            // Returning -1 refuses the drag; the barrier row itself can never be picked up.
            int position = super.dragHandleHitPosition(ev);
            if (position == todoAdapter.getLastPosition()) {
                return -1;
            }
            int width = listView.getWidth();
            int x = (int) ev.getX();
            // A touch x at or beyond the list's width is refused as well.
            if (x < width) {
                return position;
            } else {
                return -1;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With lazy loading off, the adapter is bound at once instead of waiting for a visibility
        // change.
        if (!isLazyLoadingEnabled()) {
            super.setAdapter(todoAdapter);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The do-while(false) lets each handled case break out and skip the superclass call. Code
        // 256 finishes the host activity, and code 1 shows a saved snackbar.
        do {
            if (resultCode == Activity.RESULT_OK && requestCode == 256) {
                getHostActivity().finish();
                break;
            }

            if (resultCode == Activity.RESULT_OK && requestCode == 1) {
                // returned from the editing controls screen opened from the lock dialog
                View rootView = getHostActivity().findViewById(android.R.id.content);
                if (rootView == null) {
                    break;
                }
                SnackbarUtil.show(rootView, R.string.Saved_successfully, Snackbar.LENGTH_SHORT);
                break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        } while (false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_sort_by) {
            // The popup anchors to the sort view found in the host activity, not to the clicked
            // view itself.
            View anchor = (View) getHostActivity().findViewById(R.id.tv_sort_by);
            showSortMenu(getContext(), anchor);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created here, before any presenter, because presenter callbacks and
        // bindUserBinder both use it.
        todoAdapter = new TaskListAdapter(getHostActivity(), true, 0, this);
        todoAdapter.setDragEnabled(true);
        userBinder = null;
        if (getArguments() != null && getArguments().getParcelable("UserBinderVO") != null) {
            userBinder = ((UserBinderVO) Parcels.unwrap(getArguments().getParcelable("UserBinderVO"))).toUserBinder();
        }
        // Without a binder in the arguments, the plain BasePresenter is used and the adapter keeps
        // its default read-only state.
        if (userBinder == null) {
            presenter = new BasePresenter();
        } else {
            presenter = new TodoListPresenterImpl();
            // The adapter is read-only whenever PermissionUtil.isNull reports false for the
            // binder; onEmptyStateChanged and bindUserBinder apply the same rule.
            todoAdapter.setReadOnly(!PermissionUtil.isNull(userBinder));
        }

        presenter.initialize(userBinder);
        // Registration lasts from onCreate until onDestroy, which is longer than the view's
        // lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_board_task_list, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        selectedTodo = (Todo) getAdapter().getItem(i);
        todoAdapter.setSelectedPosition(i);
        presenter.openTodo(selectedTodo);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (todoAdapter == null) {
            return;
        }
        // The query is stored on the adapter and also run through its filter. The create, update
        // and delete callbacks re-read the search box so the same query is applied again.
        todoAdapter.setQuery(s.toString());
        todoAdapter.getFilter().filter(s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchLayout = (View) view.findViewById(R.id.layout_search);
        emptyView = (View) view.findViewById(R.id.empty_view);
        // The empty view is made visible here, but the list only shows it while the adapter has no
        // rows.
        showEmptyView();

        super.getListView().setOnItemClickListener(this);
        ((DragSortListView) super.getListView()).setDropListener(dragListener);
        // A single controller acts as both float-view manager and touch listener, so its
        // startDragPosition decides from touch events which row may be dragged.
        DragSortController controller = createDragController((DragSortListView) super.getListView());
        ((DragSortListView) super.getListView()).setFloatViewManager(controller);
        ((DragSortListView) super.getListView()).setOnTouchListener(controller);
        ((DragSortListView) super.getListView()).setDragEnabled(false);

        super.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Any scroll that is not idle hides the keyboard opened from the search box.
                    UiUtils.hideKeyboard(getHostActivity(), searchEditText);
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        searchEditText = (EditText) view.findViewById(R.id.et_search);
        searchEditText.addTextChangedListener(this);
        view.findViewById(R.id.tv_sort_by).setOnClickListener(this);

        // setUserVisibleHint reacts only to changes, so a fragment that is already visible when
        // its view is built gets its adapter here.
        if (getUserVisibleHint()) {
            handleVisible();
        }
        // The presenter is attached last so that its load callbacks find the views and listeners
        // already in place.
        presenter.attachView(this);
    }

    @Subscribe
    public void processEvents(UserBinderEvent userBinderEvent) {
        bindUserBinder(userBinderEvent.getUserBinder());
    }

    private void bindUserBinder(UserBinder userBinder) {
        // The old presenter is detached and cleaned up first, so it stops calling back into this
        // view before it is replaced.
        if (presenter != null) {
            presenter.detachView();
            presenter.cleanup();
            presenter = null;
        }

        this.userBinder = userBinder;
        // The new binder is written back into the arguments, so onCreate reads it if the fragment
        // is recreated.
        if (getArguments() != null) {
            getArguments().putParcelable("UserBinderVO", Parcels.wrap(UserBinderVO.fromUserBinder(userBinder)));
        }

        presenter = new TodoListPresenterImpl();
        presenter.initialize(userBinder);
        todoAdapter.setReadOnly(!PermissionUtil.isNull(userBinder));
        presenter.attachView(this);
    }

    public DragSortController createDragController(DragSortListView parent) {
        TodoDragController controller = new TodoDragController(parent);
        // Drags start on a long press of the row's main_relative_layout, and the row is tinted
        // with the selected-cell colour while it is dragged.
        controller.setDragHandleId(R.id.main_relative_layout);
        controller.setSortEnabled(true);
        controller.setBackgroundColor(getResources().getColor(R.color.list_cell_selected));
        controller.setDragInitMode(DragSortController.ON_LONG_PRESS);
        return controller;
    }

    /**
     * The int values double as item ids in the sort popup, whose click handler maps an id back
     * through fromValue.
     */
    public enum SortMode {
        PRIORITY(0),
        DUE_DATE(1),
        ALPHABETICALLY(2),
        ASSIGNEE(3),
        CUSTOMIZE(4);

        private int value;

        SortMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * An unknown value falls back to CUSTOMIZE; for example, 7 gives CUSTOMIZE.
         */
        public static SortMode fromValue(int value) {
            for (SortMode mode : values()) {
                if (mode.value == value) {
                    return mode;
                }
            }
            return CUSTOMIZE;
        }
    }

    private void handleInvisible() {
        Log.d(TAG, "onInvisible(), begin");
        // Unbinding the adapter while hidden leaves the adapter and its tasks intact;
        // handleVisible rebinds the same instance only when no adapter is set.
        super.setAdapter(null);
        Log.d(TAG, "onInvisible(), end");
    }

    private void handleVisible() {
        Log.d(TAG, "onVisible(), begin");

        if (getAdapter() == null) {
            super.setAdapter(todoAdapter);
        }

        Log.d(TAG, "onVisible(), end");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // With lazy loading off, visibility changes never bind or unbind the adapter.
        if (!isLazyLoadingEnabled()) {
            return;
        }

        if (isVisibleToUser) {
            handleVisible();
        } else {
            handleInvisible();
        }
    }

    private void showSortMenu(Context context, View anchor) {
        final ListPopupWindow popup = new ListPopupWindow(context);
        final SortModeAdapter sortModeAdapter = new SortModeAdapter(context, sortMode);
        popup.setAdapter(sortModeAdapter);
        popup.setAnchorView(anchor);
        // The popup is as wide as its widest item plus 16dp, and as tall as the item height times
        // the item count, so every option fits without scrolling.
        popup.setContentWidth(sortModeAdapter.getMaxItemWidth() + FragmentLauncher.dp2px(context, 16.0F));
        popup.setHeight(sortModeAdapter.getItemHeight() * sortModeAdapter.getCount());
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                // The clicked item's id selects the mode; for example, id 1 gives DUE_DATE, which
                // is saved with the key "due_date".
                sortMode = SortMode.fromValue((int) id);

                // Save sort type
                UserSettings.SortSetting sortSetting = new UserSettings.SortSetting();
                if (sortMode == SortMode.DUE_DATE) {
                    sortSetting.setSortKey("due_date");
                } else if (sortMode == SortMode.ALPHABETICALLY) {
                    sortSetting.setSortKey("alphabet");
                } else if (sortMode == SortMode.PRIORITY) {
                    sortSetting.setSortKey("importance");
                } else if (sortMode == SortMode.ASSIGNEE) {
                    sortSetting.setSortKey("assignee");
                }
                // The setting is stored per account user id and board id. CUSTOMIZE saves a
                // setting with no key, and loadSortMode reads that back as CUSTOMIZE.
                SettingsUtil.saveSortSetting(SessionManager.getInstance().getAccount().getUserId(), userBinder.getBoardId(), sortSetting);

                setSortMode(sortMode);
            }
        });
        popup.show();
    }

    private void setSortMode(SortMode mode) {
        sortMode = mode;
        if (todoAdapter != null) {
            // The adapter does the reordering; this method only records the mode and passes it on.
            todoAdapter.applySortMode(mode);
        }
    }

    private void refreshAdapterOrder() {
        // Copying the tasks first keeps them available after clear, whether or not getTasks
        // returns the adapter's own list.
        List<Todo> tasks = new ArrayList<>(todoAdapter.getTasks());
        todoAdapter.clear();
        todoAdapter.addAll(tasks);
    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        super.getListView().setEmptyView(emptyView);
    }

    private void updateSearchLayoutVisibility() {
        if (todoAdapter != null) {
            // The search bar is hidden whenever the adapter holds no items and shown again once it
            // has any.
            searchLayout.setVisibility(todoAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onTaskChecked(Todo todo, boolean checked) {
        presenter.setTodoCompleted(todo, checked);
    }

    @Override
    public void onTaskUnchecked(final Todo todo) {
        // Internal users get an Editing Controls button, which for a BinderTodo opens
        // EditTodoControlsFragment with request code 1; onActivityResult then shows the saved
        // snackbar. Other users get a dismiss-only dialog that cannot be cancelled.
        if (SessionManager.getInstance().getAccount().isInternalUser()) {
            AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
            builder.setTitle(R.string.Unable_to_complete).setMessage(R.string.This_todo_can_only_be_completed_by_assignees)
                    .setNegativeButton(R.string.Dismiss, null)
                    .setPositiveButton(R.string.Editing_Controls, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (todo instanceof BinderTodo) {
                                Bundle args = new Bundle();
                                BinderTodoVO binderTodoVO = new BinderTodoVO();
                                binderTodoVO.copyFrom((BinderTodo) todo);
                                args.putParcelable("BinderTodoVO", Parcels.wrap(binderTodoVO));
                                FragmentLauncher.launchForResult(getHostActivity(), TodoListFragment.this, 1,
                                        ContainerIds.getActivityClass(8), EditTodoControlsFragment.class.getName(), args);
                            }

                        }
                    });

            builder.show();
        } else {
            AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
            builder.setTitle(R.string.Unable_to_complete).setMessage(R.string.This_field_was_locked_by_internal_users_so_that_only_the_assignee_can_complete_it)
                    .setCancelable(false)
                    .setNegativeButton(R.string.Dismiss, null);
            builder.show();
        }
    }

    @Override
    public void onTaskStarred(Todo todo, boolean isStarred) {
        presenter.setTodoPriority(todo, isStarred);
    }

    @Override
    public void onTaskMoved(Todo moveTodo, Todo nextTodo) {
        presenter.reorderTodo(moveTodo, nextTodo);
    }

    @Override
    public void onEmptyStateChanged(boolean isEmpty) {
        // The isEmpty flag comes from the presenter's isUserBinderNull, so read-only is set here
        // by the same rule as in onCreate.
        showEmptyView();
        if (todoAdapter != null) {
            todoAdapter.setReadOnly(!isEmpty);
            todoAdapter.notifyDataSetChanged();
            updateSearchLayoutVisibility();
        }
    }

    @Override
    public void onCompletedCountChanged(int size) {
        // Selects the row at index size, which is the first row after that many entries.
        getListView().setSelection(size);
    }

    @Override
    public void onTodosLoaded(List<Todo> todoList) {
        // A full load replaces the adapter's contents; a null list leaves it empty.
        todoAdapter.clear();
        if (todoList != null) {
            todoAdapter.addAll(todoList);
        }

        // This local variable shadows the field, and loadSortMode may also update the field.
        // CUSTOMIZE keeps the loaded order and only rebuilds the section headers.
        SortMode sortMode = loadSortMode();
        if (sortMode == SortMode.CUSTOMIZE) {
            todoAdapter.rebuildSectionHeaders();
            todoAdapter.notifyDataSetChanged();
        } else {
            setSortMode(sortMode);
        }
        updateSearchLayoutVisibility();
    }

    /**
     * Also stores the result in the sortMode field. An unrecognized key returns the mode already
     * held; no saved setting, or one with no key (Custom), gives CUSTOMIZE.
     */
    public SortMode loadSortMode() {
        // The lookup uses the same user id and board id keys that showSortMenu saves under.
        String userId = SessionManager.getInstance().getAccount().getUserId();
        UserSettings settings = SettingsUtil.getUserSettings(userId);
        if (settings != null) {
            UserSettings.BinderSettings binderSettings = settings.getBinderSettings(userBinder.getBoardId());
            if (binderSettings != null) {
                UserSettings.SortSetting sortSetting = binderSettings.getSortSetting();
                if (sortSetting != null && sortSetting.getSortKey() != null) {
                    if (sortSetting.getSortKey().equals("alphabet")) {
                        sortMode = SortMode.ALPHABETICALLY;
                    } else if (sortSetting.getSortKey().equals("importance")) {
                        sortMode = SortMode.PRIORITY;
                    } else if (sortSetting.getSortKey().equals("due_date")) {
                        sortMode = SortMode.DUE_DATE;
                    } else if (sortSetting.getSortKey().equals("assignee")) {
                        sortMode = SortMode.ASSIGNEE;
                    }
                    return sortMode;
                }
            }
        }
        return SortMode.CUSTOMIZE;
    }

    @Override
    public void onTodosCreated(List<Todo> todoList) {
        if (todoList != null && !todoList.isEmpty()) {
            todoAdapter.addAll(todoList);
            todoAdapter.rebuildSectionHeaders();
            todoAdapter.setQuery(searchEditText.getText().toString());
            todoAdapter.notifyDataSetChanged();
            updateSearchLayoutVisibility();
        }
    }

    @Override
    public void onTodosUpdated(List<Todo> todoList) {
        // The list only decides whether a refresh happens; its items are not read, and the
        // adapter's existing tasks are re-sectioned and redrawn.
        if (todoList != null && !todoList.isEmpty()) {
            todoAdapter.rebuildSectionHeaders();
            todoAdapter.setQuery(searchEditText.getText().toString());
            todoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void openTodoEditor(final Todo todo) {
        // If no listener is set yet, the request is retried once after 500 ms and dropped if the
        // listener is still missing then.
        if (editListener != null) {
            editListener.onTodoChanged(todo, false);
        } else {
            // Check after 0.5 second.
            // If editListener is not ready, wait 0.5 second and send request again
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (editListener != null) {
                        editListener.onTodoChanged(todo, false);
                    }

                }
            }, 500);
        }
    }

    public void setTodoEditListener(TodoSelectionListener editListener) {
        this.editListener = editListener;
    }

    @Override
    public void onCompletionConfirmRequired() {
        AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
        builder.setTitle(R.string.Unable_to_edit).setMessage(R.string.Editing_of_this_todo_was_locked_by_internal_users)
                .setCancelable(false)
                .setNegativeButton(R.string.Dismiss, null);
        builder.show();
    }

    @Override
    public void onTodosDeleted(List<Todo> todoList) {
        if (todoList != null && !todoList.isEmpty()) {
            for (Todo todo : todoList) {
                todoAdapter.removeTask(todo);
            }
            todoAdapter.setQuery(searchEditText.getText().toString());
            todoAdapter.notifyDataSetChanged();
            updateSearchLayoutVisibility();
        }
    }
}

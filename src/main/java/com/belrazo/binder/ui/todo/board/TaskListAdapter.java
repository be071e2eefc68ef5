package com.belrazo.binder.ui.todo.board;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.common.adapter.BaseListAdapter;
import com.belrazo.binder.core.util.FileUtil;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Todo;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.branding.widget.BrandingCheckBox;
import com.belrazo.binder.ui.branding.widget.BrandingCheckBox2;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.todo.board.TodoListFragment.SortMode;
import com.belrazo.binder.ui.util.SignerAvatarUtils;
import com.belrazo.binder.ui.util.DateUtil;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * Relies on two inherited lists: items holds every task, and filteredItems holds the ones that
 * matched the current query; the task filter reads the first and rewrites the second.
 */
public class TaskListAdapter extends BaseListAdapter<Todo> implements Filterable {

    private static final String TAG = TaskListAdapter.class.getSimpleName();

    /**
     * isDraggable needs both flags: dragging is allowed only when dragEnabled is true and locked
     * is false.
     */
    private boolean locked = false;
    private boolean dragEnabled = false;
    /**
     * sortComparator reads this field each time it compares, so changing it has no effect on lists
     * that are already built until the next rebuild.
     */
    private SortMode sortMode = SortMode.CUSTOMIZE;
    private boolean readOnly = false;
    /**
     * A list position that counts header rows, compared directly with the position in bindView; -1
     * means no row is highlighted.
     */
    private int selectedPosition = -1;

    /**
     * Attached only to the completed header row in bindView, so only that header toggles
     * expansion.
     */
    private final View.OnClickListener completedHeaderClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // notifyDataSetChanged must run after the flag flips, so that visibleTasks and
            // completedCount are rebuilt for the new state before anything reads them.
            completedExpanded = !completedExpanded;
            notifyDataSetChanged();
            // Only expanding reports a count. The rebuild refreshes completedCount, which is what
            // gets passed.
            if (completedExpanded && listener != null) {
                listener.onCompletedCountChanged(completedCount);
            }
        }
    };

    /**
     * May be null; every call site checks it before invoking a callback.
     */
    private TaskListener listener = null;

    /**
     * Starts collapsed, so completed tasks are hidden until the completed header is tapped.
     */
    private boolean completedExpanded = false;
    private final Context context;
    private boolean pendingRefresh;
    private boolean pendingUpdate;

    private final LayoutInflater inflater;
    /**
     * The task rows actually shown, with header rows excluded; getItem indexes it through
     * toTaskPosition.
     */
    private final List<Todo> visibleTasks;

    private int headerCount;
    private boolean sectionsEnabled;
    /**
     * Maps a list position to a pair of header text and the tag "OPEN" or "COMPLETED"; bindView
     * uses the tag to tell the two headers apart. TreeMap keeps the keys ascending, which
     * toTaskPosition relies on.
     */
    private TreeMap<Integer, Pair<String, String>> sectionHeaders;
    private int initialMode;
    /**
     * Number of completed tasks in filteredItems, recomputed by rebuildSectionHeaders; it stays 0
     * whenever sections are disabled.
     */
    private int completedCount;

    public TaskListAdapter(Context context, boolean sectionsEnabled, int initialMode, TaskListener listener) {
        // A null context falls back to the application context, both for the base class and for
        // inflating rows.
        super(context == null ? AppContext.getContext() : context);
        this.context = context == null ? AppContext.getContext() : context;
        this.pendingRefresh = false;
        this.pendingUpdate = false;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.visibleTasks = new ArrayList<Todo>();
        this.sectionsEnabled = sectionsEnabled;
        this.initialMode = initialMode;
        this.listener = listener;
        completedCount = 0;
        headerCount = 0;
        sectionHeaders = new TreeMap<Integer, Pair<String, String>>();
        // Same rebuild order as notifyDataSetChanged, so the adapter is consistent before its
        // first bind.
        rebuildFilteredItems();
        rebuildVisibleList();
        rebuildSectionHeaders();
    }

    /**
     * Picks red for an open task that is due today or overdue, and blue otherwise, including every
     * completed task. bindView calls it only when the due date is non-zero.
     */
    private int getDueColor(Todo task) {
        long dueTime = task.getDueDate();
        int color;
        if ((DateUtils.isToday(dueTime) || DateUtil.isPastDate(dueTime)) && !task.isCompleted()) {
            color = context.getResources().getColor(R.color.text_overdue_red);
        } else {
            color = context.getResources().getColor(R.color.text_taskdetails_blue_text);
        }
        return color;
    }

    /**
     * Takes list positions, header rows included. It looks up the moved task and the task that
     * will follow it, and passes both to onTaskMoved. It does not reorder any list itself; the
     * listener is expected to change the order and trigger a refresh.
     */
    public void moveTask(int originalPosition, int targetPosition) {
        // Switches the comparator to custom order for the next rebuild; nothing is re-sorted here.
        sortMode = TodoListFragment.SortMode.CUSTOMIZE;
        if (filteredItems.size() > 0) {
            // Both positions must be below getLastPosition. Example: 3 open and 2 completed tasks
            // put the completed header at 4, so positions 0 to 3 are accepted. With no completed
            // tasks, every row is accepted.
            if (originalPosition >= 0 && originalPosition < getLastPosition()) {
                if (targetPosition >= 0 && targetPosition < getLastPosition()) {
                    // Indexes filteredItems rather than visibleTasks; the two agree on the
                    // accepted rows because collapsed visibleTasks is a prefix of filteredItems.
                    Todo original = filteredItems.get(toTaskPosition(originalPosition));
                    Todo predecessor = null;

                    // adjust the predecessor position once the original position is removed
                    int predecessorPosition = targetPosition;
                    // Moving down, the original still occupies an earlier index, so the neighbour
                    // after the target is one further on. Moving 1 to 3 reads the row at 4.
                    if (targetPosition > originalPosition) {
                        predecessorPosition = targetPosition + 1;
                    }

                    // get predecessor task
                    if (targetPosition < getLastPosition() - 1) {
                        predecessor = filteredItems.get(toTaskPosition(predecessorPosition));
                    }

                    if (listener != null) {
                        listener.onTaskMoved(original, predecessor);
                    }

                }
            }
        }
    }

    /**
     * With sections disabled, visibleTasks holds every filtered task. When collapsed, completed tasks are
     * dropped. Since they sort last, what remains is a prefix of filteredItems, and an index into
     * either list names the same task.
     */
    public void rebuildVisibleList() {
        // Fully rebuilt on each call, so it must run after filteredItems has been refreshed.
        visibleTasks.clear();
        if (sectionsEnabled) {
            if (completedExpanded) {
                visibleTasks.addAll(filteredItems);
            } else {
                for (Todo task : filteredItems) {
                    if (task != null && !task.isCompleted()) {
                        visibleTasks.add(task);
                    }
                }
            }
        } else {
            visibleTasks.addAll(filteredItems);
        }
    }

    /**
     * Returns the live filteredItems list, not a copy, so it changes on every rebuild.
     */
    public List<Todo> getTasks() {
        return filteredItems;
    }

    public int getCompletedCount() {
        return completedCount;
    }

    /**
     * Gives the list position of the completed header, or the row count when there are no
     * completed tasks. Example: 3 open and 2 completed, expanded: 7 rows minus 2 minus 1 is 4.
     * Collapsed: 5 rows minus 1 is also 4, the header position.
     */
    public int getLastPosition() {
        int position = 0;
        if (getCompletedCount() == 0) {
            // This branch returns without subtracting 1, so the result is one past the last row.
            return getCount();
        } else {
            if (completedExpanded) {
                position = getCount() - getCompletedCount();
            } else {
                position = getCount();
            }
        }
        position = position - 1;
        return position;
    }

    @Override
    public Todo getItem(int position) {
        Todo task = null;
        if (sectionHeaders.containsKey(position)) {
            task = null;
        } else {
            task = visibleTasks.get(toTaskPosition(position));
        }
        return task;
    }

    /**
     * Subtracts the number of header keys at or before the position. Example: with headers at 0
     * and 4, position 5 passes both keys and maps to 3, and position 2 maps to 1. The loop breaks
     * at the first larger key because keys are ascending.
     */
    public int toTaskPosition(int position) {
        int headerCount = 0;
        if (sectionHeaders.size() > 0) {
            Iterator<Integer> it = sectionHeaders.keySet().iterator();
            while (it.hasNext()) {
                int keyPos = it.next();
                if (keyPos <= position) {
                    headerCount++;
                } else {
                    break;
                }
            }
        }
        return position - headerCount;
    }

    /**
     * Only a BinderTodo can pass; any other task, or null, returns false. The result depends on
     * the completable type and on the session's current assignee.
     */
    protected boolean canDelete(Todo task) {
        BinderTodo binderTodo = null;
        if (task instanceof BinderTodo) {
            binderTodo = (BinderTodo) task;
        }
        Assignee currentAssignee = SessionManager.getInstance().getCurrentAssignee();
        if (binderTodo != null) {
            int permissionLevel = binderTodo.getCompletableType();
            return (permissionLevel == 10
                    && currentAssignee.canManageTodos())
                    || (permissionLevel == 20 && (binderTodo.getAssignee() == null || !binderTodo
                    .getAssignee().isMyself()));

        }
        return false;
    }

    protected boolean requiresCompletionConfirm(Todo task) {
        BinderTodo binderTodo = null;
        if (task instanceof BinderTodo) {
            binderTodo = (BinderTodo) task;
        }
        Assignee currentAssignee = SessionManager.getInstance().getCurrentAssignee();
        return currentAssignee.canManageTodos() && binderTodo != null
                && binderTodo.getCompletableType() == 10;
    }

    /**
     * Header rows give a null item and so are never draggable, and neither are completed tasks.
     */
    public boolean isDraggable(int position) {
        Todo task = getItem(position);
        boolean isDraggable = (task != null && !task.isCompleted() && dragEnabled && !locked);
        return isDraggable;
    }

    @Override
    public boolean matchesFilter(Todo task, String pattern) {
        return UiUtils.matchesText(task.getName(), pattern);
    }

    /**
     * Rebuilds the header map and completedCount from filteredItems. It relies on completed tasks
     * sorting last, as sortComparator orders them, and must run after filteredItems has been
     * refreshed.
     */
    public void rebuildSectionHeaders() {

        sectionHeaders.clear();

        int count = 0;
        completedCount = 0;

        // find 'completed' divider
        if (sectionsEnabled) {
            // With sections disabled, count stays 0, so no headers are added and completedCount
            // remains 0.
            count = filteredItems.size();
        }

        for (int i = 0; i < count; i++) {
            if (filteredItems.get(i).isCompleted()) {
                // Everything from the first completed task onward is completed. Example: 5 tasks
                // whose first completed one is at index 3 give completedCount 2.
                completedCount = count - i;
                break;
            }
        }

        int openCount = count - completedCount;
        if (openCount > 0) {
            String header = AppContext.getContext().getResources()
                    .getQuantityString(R.plurals.open_todos, openCount, openCount);
            sectionHeaders.put(Integer.valueOf(0), new Pair<String, String>(header, "OPEN"));
        }
        if (completedCount > 0) {
            String header = AppContext.getContext().getResources()
                    .getQuantityString(R.plurals.completed_todos, completedCount, completedCount);
            // The open header occupies 0 and the open tasks 1 to openCount, so the completed
            // header goes at openCount + 1. Example: 3 open gives position 4. With no open tasks
            // there is no open header, so it goes at 0.
            sectionHeaders.put(Integer.valueOf(openCount > 0 ? openCount + 1 : openCount), new Pair<String, String>(header, "COMPLETED"));
        }
    }

    /**
     * Read only in bindView, and no refresh is triggered, so it takes effect on the next bind.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Goes through notifyDataSetChanged, which rebuilds every list and not just the highlight.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * Stores the mode without refreshing; applySortMode below also notifies.
     */
    public void setSortMode(SortMode sortMode) {
        this.sortMode = sortMode;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void applySortMode(SortMode sortMode) {
        setSortMode(sortMode);
        notifyDataSetChanged();
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        int type = getItemViewType(position);
        // Header rows keep their layout background and are never highlighted.
        if (type != 2) {
            if (position == selectedPosition) {
                view.setBackgroundColor(context.getResources().getColor(R.color.list_cell_selected));
            } else {
                // A transparent background clears any highlight left over from a recycled row.
                view.setBackgroundColor(0);
            }
        }

        if (type == 0) {

            TaskViewHolder holder = null;
            if (view.getTag() instanceof TaskViewHolder) {
                holder = (TaskViewHolder) view.getTag();
            }
            // A view without a TaskViewHolder tag is left unbound.
            if (holder == null) {
                return;
            }
            Todo task = getItem(position);
            if (task != null) {
                int taskPos = toTaskPosition(position);
                // Stores the task index, not the list position, so the listeners can index
                // filteredItems directly.
                holder.checkBox.setTag(Integer.valueOf(taskPos));
                // A new listener is set on every bind because the view is recycled across tasks;
                // the task is looked up again when the event fires.
                holder.checkBox.setOnExtendedCheckedChangedListener(new BrandingCheckBox.OnExtendedCheckedChangedListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    }

                    @Override
                    public boolean onCheckedChangeIntercepted(CompoundButton buttonView,
                            boolean isChecked) {
                        // Reads the tag at event time and bounds-checks it, so a stale index
                        // yields a null task instead of an exception.
                        int position = (Integer) buttonView.getTag();
                        Todo task = null;
                        if (position >= 0 && position < filteredItems.size()) {
                            task = filteredItems.get(position);
                        }
                        // Order matters. When isChecked is false, canDelete routes to
                        // onTaskUnchecked. When isChecked is true, both checks must pass before
                        // asking for confirmation. Either way the method returns true and skips
                        // the generic path below.
                        if (!isChecked && canDelete(task)) {
                            if (listener != null) {
                                listener.onTaskUnchecked(task);
                            }
                            return true;
                        }
                        if (isChecked && requiresCompletionConfirm(task) && canDelete(task)) {
                            if (listener != null) {
                                listener.onCompletionConfirmRequired();
                            }
                            return true;
                        }
                        // Selection is cleared only when a listener exists and isChecked is false;
                        // a null task skips onTaskChecked but still clears it.
                        if (listener != null) {
                            if (task != null) {
                                listener.onTaskChecked(task, !isChecked);
                            }
                            if (!isChecked) {
                                selectedPosition = -1;
                            }
                        }
                        return false;
                    }
                });
                holder.starCheckBox.setTag(Integer.valueOf(taskPos));
                boolean completed = task.isCompleted();
                // A completed task shows checked and cannot be starred; read-only mode disables
                // starring for every task.
                holder.checkBox.setChecked(completed);
                holder.starCheckBox.setClickable(!completed);
                if (readOnly) {
                    holder.starCheckBox.setEnabled(false);
                } else {
                    holder.starCheckBox.setEnabled(!completed);
                }
                holder.starCheckBox.setChecked(task.isStarred());
                // Read-only mode disables the check box; otherwise it stays enabled, for completed
                // tasks too.
                holder.checkBox.setEnabled(!readOnly);
                if (readOnly) {
                    holder.checkBox.setEnabled(false);
                } else if (completed) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setEnabled(true);
                }
                String taskName = task.getName();
                // An empty or null name shows the Unknown string instead of a blank title.
                if (TextUtils.isEmpty(taskName)) {
                    holder.titleView.setText(R.string.Unknown);
                } else {
                    holder.titleView.setText(taskName);
                }
                if (completed) {
                    holder.titleView.setTextColor(AppContext.getColor(R.color.textview_text_disabled));
                } else {
                    holder.titleView.setTextColor(AppContext.getColor(R.color.text_tasklist_title));
                }

                // A due date of 0 means no date: the subtitle is hidden, and both due-date blocks
                // below agree on this.
                if (task.getDueDate() == 0) {
                    holder.subtitleView.setVisibility(View.GONE);
                } else {
                    holder.subtitleView.setVisibility(View.VISIBLE);
                }

                if (task.getCommentCount() <= 0) {
                    holder.commentIcon.setVisibility(View.GONE);
                } else {
                    holder.commentIcon.setVisibility(View.VISIBLE);
                }

                long dueTime = task.getDueDate();
                if (dueTime == 0) {
                    holder.subtitleView.setVisibility(View.GONE);
                } else {
                    // The text color is set on every bind, so a recycled row cannot keep another
                    // task's overdue red.
                    holder.subtitleView.setText(UiUtils.formatDueDate(dueTime));
                    int color = getDueColor(task);
                    holder.subtitleView.setTextColor(color);
                }

                if (!task.getAttachments().isEmpty()) {
                    holder.attachmentIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.attachmentIcon.setVisibility(View.GONE);
                }

                Actor actor = task.getAssignee();
                // An assignee with an empty id counts as unassigned.
                if (actor != null && !TextUtils.isEmpty(actor.getId())) {
                    if (actor.isTeam()) {
                        holder.avatarView.setAvatarPictureResource(R.drawable.mx_team_avatar);
                    } else {
                        String picUrl = SignerAvatarUtils.getAvatarUrl(actor);
                        holder.avatarView.setAvatar(picUrl, ContactInfo.fromActor(actor));
                    }
                    holder.avatarView.setVisibility(View.VISIBLE);
                } else {
                    // Clears the picture before hiding it, so a recycled row does not show a
                    // previous avatar once it is made visible again.
                    holder.avatarView.setAvatarPictureResource(0);
                    holder.avatarView.setVisibility(View.GONE);
                }

                if (completed) {
                    holder.commentIcon.setEnabled(false);
                    holder.attachmentIcon.setEnabled(false);
                    // OR-ing and AND-NOT-ing only the strike-through bit preserves any other paint
                    // flags already on the view.
                    holder.titleView.setPaintFlags(holder.titleView.getPaintFlags()
                            | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    holder.commentIcon.setEnabled(true);
                    holder.attachmentIcon.setEnabled(true);
                    holder.titleView.setPaintFlags(holder.titleView.getPaintFlags()
                            & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }
                // Disables the whole row for a completed task, matching the disabled icons above.
                view.setEnabled(!completed);

            }
        } else if (type == 2) {
            // Header rows come from sectionHeaders; a missing entry or holder leaves the row
            // unbound.
            LabelViewHolder holder = null;
            if (view.getTag() instanceof LabelViewHolder) {
                holder = (LabelViewHolder) view.getTag();
            }
            if (sectionHeaders.get(position) != null && holder != null) {
                holder.labelView.setText(sectionHeaders.get(position).first);
                // The open header is not clickable and hides its indicator; the completed header
                // gets the toggle listener, and its indicator mirrors completedExpanded.
                if (TextUtils.equals(sectionHeaders.get(position).second, "OPEN")) {
                    holder.sectionView.setOnClickListener(null);
                    holder.indicatorCheckBox.setVisibility(View.INVISIBLE);
                } else if (sectionsEnabled) {
                    holder.sectionView.setOnClickListener(completedHeaderClickListener);
                    holder.indicatorCheckBox.setVisibility(View.VISIBLE);
                    holder.indicatorCheckBox.setChecked(completedExpanded);
                }
            }

        }
    }

    @Override
    public void setQuery(String query) {
        super.setQuery(query);
    }

    @Override
    protected Comparator<? super Todo> getComparator() {
        return sortComparator;
    }

    /**
     * Compares completion state first, then the current sortMode, and falls back to creation time
     * for most ties.
     */
    private Comparator<Todo> sortComparator = new Comparator<Todo>() {

        @Override
        public int compare(Todo lhs, Todo rhs) {

            // completed tasks last
            if (lhs.isCompleted() != rhs.isCompleted()) {
                // Completed tasks sort after open ones, whatever the mode; rebuildSectionHeaders
                // and the collapsed prefix both depend on this.
                return lhs.isCompleted() ? 1 : -1;
            }

            switch (sortMode) {
                case DUE_DATE:
                    if (lhs.getDueDate() != rhs.getDueDate()) {
                        long l1 = lhs.getDueDate();
                        long l2 = rhs.getDueDate();

                        // A zero due date sorts after any real date. Example: dates 0 and 500 put
                        // the 500 task first.
                        if (l1 == 0L) {
                            return 1;
                        }
                        if (l2 == 0L) {
                            return -1;
                        }
                        if (l1 == l2) {
                            return 0;
                        }
                        return (l1 > l2) ? 1 : -1;
                    } else {
                        return compareByCreatedTime(lhs, rhs);
                    }
                case ASSIGNEE:
                    // Compares assignee references; null assignees sort last.
                    if (lhs.getAssignee() != rhs.getAssignee()) {
                        if (lhs.getAssignee() == null) {
                            return 1;
                        }
                        if (rhs.getAssignee() == null) {
                            return -1;
                        }
                        // When the assignee objects differ but their names are equal ignoring
                        // case, this returns 0, with no creation-time fallback.
                        return lhs.getAssignee().getName()
                                .compareToIgnoreCase(rhs.getAssignee().getName());
                    } else {
                        return compareByCreatedTime(lhs, rhs);
                    }
                case CUSTOMIZE:
                    // equal custom order falls back to creation time
                    if (lhs.getCustomOrder() != rhs.getCustomOrder()) {
                        // Double.compare gives ascending custom order.
                        return Double.compare(lhs.getCustomOrder(), rhs.getCustomOrder());
                    } else {
                        return compareByCreatedTime(lhs, rhs);
                    }
                case PRIORITY:
                    if (lhs.isStarred() != rhs.isStarred()) {
                        // Starred tasks sort before unstarred ones.
                        return lhs.isStarred() ? -1 : 1;
                    } else {
                        return compareByCreatedTime(lhs, rhs);
                    }
                case ALPHABETICALLY:
                    // Names are compared ignoring case, with equal names ordered by creation time.
                    if (!lhs.getName().equalsIgnoreCase(rhs.getName())) {
                        return lhs.getName().compareToIgnoreCase(rhs.getName());
                    } else {
                        return compareByCreatedTime(lhs, rhs);
                    }
                default:
                    // starred task on top
                    if (lhs.isStarred() != rhs.isStarred()) {
                        return lhs.isStarred() ? -1 : 1;
                    }
                    return compareByCreatedTime(lhs, rhs);
            }
        }

        // Orders by ascending creation time, oldest first; equal times return 0.
        private int compareByCreatedTime(Todo lhs, Todo rhs) {
            if (lhs.getCreatedTime() == rhs.getCreatedTime()) {
                return 0;
            }
            return lhs.getCreatedTime() > rhs.getCreatedTime() ? 1 : -1;
        }

    };

    @Override
    public int getCount() {
        int count = 0;
        // Rows are the visible tasks plus the header rows, so this grows by 2 when both sections
        // exist.
        count = visibleTasks.size() + sectionHeaders.size();
        return count;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public Filter getFilter() {
        return taskFilter;
    }

    /**
     * Shared by every star check box through TaskViewHolder. The tag holds the task index set in
     * bindView, and the new checked state is passed on as the starred flag.
     */
    private final View.OnClickListener starClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean starred = ((CompoundButton) v).isChecked();
            int position = (Integer) v.getTag();
            if (listener != null && position >= 0 && position < filteredItems.size()) {
                listener.onTaskStarred(filteredItems.get(position), starred);
            }
        }
    };

    /**
     * Filters the unfiltered items by name in performFiltering, and swaps the result into
     * filteredItems in publishResults.
     */
    private Filter taskFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();

            // Android runs performFiltering on a worker thread, so matches are collected into a
            // new list here and copied into filteredItems in publishResults on the UI thread.
            List<Todo> matched = new ArrayList<Todo>();
            for (int i = 0; i < items.size(); i++) {
                Todo task = items.get(i);
                // The constraint is converted to a string for each item and passed to
                // matchesFilter.
                if (matchesFilter(task, constraint.toString())) {
                    matched.add(task);
                }
            }
            filterResults.count = matched.size();
            filterResults.values = matched;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            @SuppressWarnings("unchecked")
            List<Todo> matched = (List<Todo>) results.values;
            // Locks on the same filteredItems object as notifyDataSetChanged, so a swap and a
            // rebuild do not interleave.
            synchronized (filteredItems) {
                filteredItems.clear();
                if (matched != null) {
                    filteredItems.addAll(matched);
                }
            }
            // Rebuilds visibleTasks and the headers from the new matches and refreshes the view.
            notifyDataSetChanged();
        }
    };

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        if (sectionHeaders.containsKey(position)) {
            type = 2;
        }
        return type;
    }

    @Override
    public boolean isEmpty() {
        if (items != null && items.size() > 0) {
            return false;
        }
        return super.isEmpty();
    }

    @Override
    protected View newView(Context context, int position, ViewGroup viewGroup, int type) {

        View view = null;
        int viewType = getItemViewType(position);
        if (viewType == 2) {
            view = inflater.inflate(R.layout.task_label_listitem, viewGroup, false);
            view.setTag(new LabelViewHolder(view));
        } else if (viewType == 0) {
            view = inflater.inflate(R.layout.task_listitem, null);
            view.setTag(new TaskViewHolder(view, starClickListener));
            // Only task rows get the drag handler; header rows cannot be dragged.
            FileUtil.attachDragHandler(this, view);
        }
        return view;

    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Caches the child views of a task row so that bindView avoids repeated lookups.
     */
    static class TaskViewHolder {
        public BrandingCheckBox checkBox;
        public BrandingCheckBox2 starCheckBox;
        public TextView titleView;
        public TextView subtitleView;
        public BrandingStateImageView attachmentIcon;
        public BrandingStateImageView commentIcon;
        public MXAvatarImageView avatarView;
        public ImageView dragHandle;
        public RelativeLayout mainLayout;

        public TaskViewHolder(View view, View.OnClickListener clickListener) {
            checkBox = (BrandingCheckBox) view.findViewById(R.id.task_checkbox);
            starCheckBox = (BrandingCheckBox2) view.findViewById(R.id.task_starred_checkbox);
            titleView = (TextView) view.findViewById(R.id.task_title_textview);
            subtitleView = (TextView) view.findViewById(R.id.task_subtitle_textview);
            attachmentIcon = (BrandingStateImageView) view.findViewById(R.id.task_attachment_imageview);
            commentIcon = (BrandingStateImageView) view.findViewById(R.id.task_comment_imageview);
            avatarView = (MXAvatarImageView) view.findViewById(R.id.task_assign_placeholder);

            // The star listener is attached once, when the view is created; bindView only updates
            // the star's tag and state.
            starCheckBox.setOnClickListener(clickListener);
            dragHandle = (ImageView) view.findViewById(R.id.drag_move_imageview);
            mainLayout = (RelativeLayout) view.findViewById(R.id.main_relative_layout);
        }

    }

    /**
     * Caches the child views of a header row; sectionView receives the expand toggle listener.
     */
    static class LabelViewHolder {
        public View sectionView;
        public TextView labelView;
        public CheckBox indicatorCheckBox;

        public LabelViewHolder(View view) {
            sectionView = view.findViewById(R.id.task_label_section);
            labelView = (TextView) view.findViewById(R.id.task_label);
            indicatorCheckBox = (CheckBox) view.findViewById(R.id.task_label_indicator);
        }

    }

    /**
     * Receives the row events the adapter does not handle itself; each callback is invoked only
     * when the listener is non-null.
     */
    public interface TaskListener {
        /**
         * The second argument is the inverse of the isChecked value seen by the check box
         * listener.
         */
        public void onTaskChecked(Todo todo, boolean isPenddingReload);

        public void onTaskUnchecked(Todo todo);

        public void onTaskStarred(Todo todo, boolean isChecked);

        /**
         * The second task is the one that will follow the moved task, or null when the move lands
         * on the last accepted row.
         */
        public void onTaskMoved(Todo source, Todo targetPredecessor);

        /**
         * Called with the refreshed count only when the completed section is expanded.
         */
        public void onCompletedCountChanged(int completedNum);

        public void onCompletionConfirmRequired();
    }

    @Override
    public void notifyDataSetChanged() {
        // Shares its lock with publishResults, so that a filter swap cannot interleave with a
        // rebuild.
        synchronized (filteredItems) {
            rebuildFilteredItems();
            rebuildVisibleList();
            rebuildSectionHeaders();
        }
        super.notifyDataSetChanged();
    }
}

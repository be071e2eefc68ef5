package com.belrazo.mepsdk.overview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.util.DateUtil;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.PermissionUtil;
import com.belrazo.binder.ui.widget.ProgressBar;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

public class TodoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final static GlobalSearchInteractor.SearchResult LOAD_MORE_ITEM = new GlobalSearchInteractor.SearchResult();
    interface TodoClickListener {
        void onItemClick(BinderTodo todo, GlobalSearchInteractor.SearchResult result);
    }

    /**
     * Stored by reference in setItems, so the adapter shows the caller's list rather than a copy.
     */
    private List<GlobalSearchInteractor.SearchResult> items = new ArrayList<>();
    /**
     * Controls only the footer's progress bar; reset to false on every setItems.
     */
    private boolean loadingMore;
    private Context context;
    private TodoClickListener listener;

    public TodoAdapter(Context context, TodoClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.load_more_progress);
        }
    }

    class TodoViewHolder extends RecyclerView.ViewHolder {

        private View divider;
        private CheckBox checkBox;
        private TextView titleView;
        private TextView infoView;
        private TextView assignedLabel;
        private TextView assignedUserView;
        private TextView assignedToYouView;
        private TextView dueDateView;

        public TodoViewHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.view_divide_line);
            titleView = (TextView) itemView.findViewById(R.id.tv_todo_title);
            infoView = (TextView) itemView.findViewById(R.id.tv_todo_info);
            assignedLabel = (TextView) itemView.findViewById(R.id.tv_assigned);
            assignedUserView = itemView.findViewById(R.id.tv_assigned_user);
            assignedToYouView = itemView.findViewById(R.id.tv_assigned_to_you);
            dueDateView = (TextView) itemView.findViewById(R.id.tv_due_date);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }
    }

    /**
     * The clicked View is not used; a null listener makes clicks no-ops.
     */
    private void onTodoClick(BinderTodo todo, GlobalSearchInteractor.SearchResult result, View v) {
        if (listener != null) {
            listener.onItemClick(todo, result);
        }
    }

    @Override
    public int getItemCount() {
        // One extra position for the footer: 5 results give 6 positions, 0 to 4 for to-dos and 5
        // for the footer. An empty list still shows the footer alone, and a null list shows
        // nothing.
        return items != null ? items.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer, type 102; onCreateViewHolder chooses layouts by
        // the same constants.
        if (position == getItemCount() - 1) {
            return 102;
        }

        return 103;
    }

    public void setItems(List<GlobalSearchInteractor.SearchResult> items) {
        this.items = items;
        notifyDataSetChanged();
        // Runs after notifyDataSetChanged so the footer position is computed from the new list
        // size.
        setLoadingMore(false);
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
        // Notifies only the footer position so the to-do rows are not rebound.
        notifyItemChanged(getItemCount() - 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoadMoreViewHolder) {
            ((LoadMoreViewHolder)(holder)).progressBar.setVisibility(loadingMore ? View.VISIBLE : View.GONE);
            return;
        }

        TodoViewHolder viewHolder = (TodoViewHolder) holder;
        GlobalSearchInteractor.SearchResult searchResult = items.get(position);
        // Every entity in the list must be a BinderTodo, or this cast throws.
        final BinderTodo todo = (BinderTodo) searchResult.getEntity();
        // The checkbox is always shown checked and disabled, so rows cannot be toggled from here.
        viewHolder.checkBox.setChecked(true);
        viewHolder.checkBox.setEnabled(false);
        viewHolder.titleView.setText(todo.getName());
        viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.mxCommon3_60));
        // Formats the binder's title into the in_x string for the secondary line.
        viewHolder.infoView.setText(context.getString(R.string.in_x, PermissionUtil.getBinderTitle(searchResult.getBinderObject())));
        //assigned info
        Actor assignee = todo.getAssignee();
        // Three cases: no assignee shows Unassigned, the current user shows Assigned to you, and
        // anyone else shows Assigned to with their display name, prefixed by a space, in a
        // separate view.
        if (assignee == null) {
            viewHolder.assignedLabel.setText(context.getString(R.string.Unassigned));
            viewHolder.assignedUserView.setVisibility(View.GONE);
        } else if (assignee.isMyself()) {
            viewHolder.assignedLabel.setText(context.getString(R.string.Assigned_to_you_2));
            viewHolder.assignedUserView.setVisibility(View.GONE);
        } else {
            viewHolder.assignedLabel.setText(context.getString(R.string.Assigned_to));
            viewHolder.assignedUserView.setVisibility(View.VISIBLE);
            viewHolder.assignedUserView.setTextColor(AppContext.getColor(R.color.mxCommon3_60));
            viewHolder.assignedUserView.setText(" " + DisplayNames.getName(assignee));
        }
        viewHolder.assignedLabel.setVisibility(View.VISIBLE);
        // The separate assigned-to-you view is always hidden; the label above carries that text
        // instead.
        viewHolder.assignedToYouView.setVisibility(View.GONE);
        //due date
        long dueDate = todo.getDueDate();
        // A due date of zero or less means none is set and shows the No Due Date text.
        if (dueDate > 0) {
            String dueDateString = DateUtil.formatDate(dueDate);
            viewHolder.dueDateView.setText(dueDateString);
        } else {
            viewHolder.dueDateView.setText(context.getString(R.string.No_Due_Date));
        }

        viewHolder.dueDateView.setTextColor(context.getResources().getColor(R.color.mxCommon3_60));
        //listener
        viewHolder.itemView.setOnClickListener(v -> onTodoClick(todo, searchResult, v));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 102 gets a to-do row.
        if (viewType == 102) {
            View loadMore = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mep_timeline_filter_load_more, parent, false);
            return new LoadMoreViewHolder(loadMore);
        }

        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mep_todo_overview_item, parent, false);
        return new TodoViewHolder(root);
    }
}

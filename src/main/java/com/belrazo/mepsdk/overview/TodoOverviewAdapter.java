package com.belrazo.mepsdk.overview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor.SearchResult;
import com.belrazo.binder.ui.util.DateUtil;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.PermissionUtil;
import com.belrazo.binder.ui.util.PrefsUtils;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

public class TodoOverviewAdapter extends RecyclerView.Adapter<TodoOverviewAdapter.TodoViewHolder> {
    /**
     * getItemViewType returns these values, and onCreateViewHolder maps each one to a layout.
     */
    public static final int HEADER_TYPE = 100;
    public static final int TITLE_TYPE = 101;
    public static final int BOTTOM_TYPE = 102;
    public static final int ITEM_TYPE = 103;
    public static final int MESSAGE_TYPE = 104;
    /**
     * Compared by reference, so only these exact instances mark special rows. An equal-looking new
     * SearchResult becomes a to-do row, and its entity is then cast to BinderTodo.
     */
    public static final SearchResult HEADER_ITEM = new SearchResult();
    public static final SearchResult TITLE_ITEM = new SearchResult();
    public static final SearchResult BOTTOM_ITEM = new SearchResult();
    public static final SearchResult MESSAGE_ITEM = new SearchResult();

    private Context context;
    /**
     * Replaced wholesale by setItems and kept by reference, so onHeaderDismiss also removes the
     * header from the caller's list.
     */
    private List<SearchResult> items = new ArrayList<>();
    /**
     * Shown in the title row, for example 5 renders as " (5)".
     */
    private int titleCount = 0;
    private TodoItemListener listener;
    /**
     * Chooses the empty-message text: a change-filters hint when true, otherwise the
     * all-open-to-dos hint.
     */
    private boolean filtered = false;

    public TodoOverviewAdapter(Context ctx, TodoItemListener listener) {
        this.context = ctx;
        this.listener = listener;
    }

    @Override
    public TodoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == HEADER_TYPE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_todo_overview_header_item, parent, false);
        } else if (viewType == TITLE_TYPE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_todo_overview_title_item, parent, false);
        } else if (viewType == BOTTOM_TYPE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_todo_overview_bottom_item, parent, false);
        } else if (viewType == ITEM_TYPE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_todo_overview_item, parent, false);
        } else {
            // Any type not matched above, in practice MESSAGE_TYPE, gets the message layout.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_todo_overview_msg_item, parent, false);
        }
        return new TodoViewHolder(view);
    }

    private void onItemClick(BinderTodo todo, SearchResult result, View view) {
        if (listener != null) {
            listener.onTodoClick(todo, result);
        }
    }

    private void onBottomClick(View view) {
        if (listener != null) {
            listener.onViewClosed();
        }
    }

    private void onHeaderDismiss(View view) {
        // The dismissal is persisted as false under this preference key, and the header row is
        // then removed by identity. A full notify follows because every later position shifts by
        // one.
        PrefsUtils.put(context, "show_todo_overview_guide_message", Boolean.FALSE);
        items.remove(HEADER_ITEM);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(TodoViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TITLE_TYPE) {
            holder.titleCountView.setText(String.format(" (%1$d)", titleCount));
        } else if (type == ITEM_TYPE) {
            SearchResult searchItem = items.get(position);
            // To-do rows must carry a BinderTodo entity; any other entity type fails this cast
            // with ClassCastException.
            BinderTodo todo = (BinderTodo) searchItem.getEntity();

            // Only the to-do layout has a divider, so other layouts leave it null.
            if (holder.divider != null) {
                // Hidden on the second-to-last row, for example position 4 of 6, so the to-do just
                // above the final row draws no line.
                if (position == (items.size() - 2)) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
            }

            // completed to-dos can't be toggled
            holder.checkbox.setEnabled(false);

            holder.todoTitleView.setText(todo.getName());
            holder.todoInfoView.setText(context.getString(R.string.in_x, PermissionUtil.getBinderTitle(searchItem.getBinderObject())));

            Actor assignee = todo.getAssignee();
            // Three cases: no assignee shows "Unassigned", the current user shows the
            // assigned-to-you view, and anyone else shows "Assigned to" plus their display name.
            if (assignee == null) {
                holder.assignedLabel.setText(context.getString(R.string.Unassigned));
                holder.assignedLabel.setVisibility(View.VISIBLE);
                holder.assignedToYouView.setVisibility(View.GONE);
                holder.assignedUserView.setVisibility(View.GONE);
            } else if (assignee.isMyself()) {
                holder.assignedLabel.setVisibility(View.GONE);
                holder.assignedUserView.setVisibility(View.GONE);
                holder.assignedToYouView.setVisibility(View.VISIBLE);
            } else {
                holder.assignedLabel.setText(context.getString(R.string.Assigned_to));
                holder.assignedLabel.setVisibility(View.VISIBLE);
                holder.assignedUserView.setVisibility(View.VISIBLE);
                holder.assignedUserView.setText(" " + DisplayNames.getName(assignee));
                holder.assignedToYouView.setVisibility(View.GONE);
            }

            long dueDate = todo.getDueDate();
            // A zero or negative date shows "No Due Date". A positive date is red when it is today
            // or DateUtil.isUpcoming says so, and muted otherwise.
            if (dueDate > 0) {
                holder.dueDateView.setText(DateUtil.formatDate(dueDate));
                if (DateUtils.isToday(dueDate) || DateUtil.isUpcoming(dueDate)) {
                    holder.dueDateView.setTextColor(context.getResources().getColor(R.color.warning_red));
                } else {
                    holder.dueDateView.setTextColor(context.getResources().getColor(R.color.mxCommon3_60));
                }
            } else {
                holder.dueDateView.setText(context.getString(R.string.No_Due_Date));
                holder.dueDateView.setTextColor(context.getResources().getColor(R.color.mxCommon3_60));
            }

            holder.itemView.setOnClickListener(v -> onItemClick(todo, searchItem, v));
        } else if (type == MESSAGE_TYPE) {
            if (filtered) {
                if (holder.emptyMessageView != null) {
                    holder.emptyMessageView.setText(R.string.Change_your_Filters_settings_to_see_more_to_dos);
                }
            } else {
                if (holder.emptyMessageView != null) {
                    holder.emptyMessageView.setText(R.string.All_to_dos_that_are_not_complete_will_appear_here);
                }
            }
        } else if (type == BOTTOM_TYPE) {
            // The bottom row's button reports onViewClosed to the listener.
            holder.viewClosedButton.setOnClickListener(v -> onBottomClick(v));
        } else if (type == HEADER_TYPE) {
            // The header's close button dismisses the guide row for good.
            holder.closeButton.setOnClickListener(v -> onHeaderDismiss(v));
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 when setItems was given null.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Identity checks against the sentinels; any other object falls through to ITEM_TYPE.
        Object o = items.get(position);
        if (o == HEADER_ITEM) {
            return HEADER_TYPE;
        } else if (o == TITLE_ITEM) {
            return TITLE_TYPE;
        } else if (o == BOTTOM_ITEM) {
            return BOTTOM_TYPE;
        } else if(o == MESSAGE_ITEM) {
            return MESSAGE_TYPE;
        }
        return ITEM_TYPE;
    }

    public void setTitleCount(int count) {
        // Does not notify; the title row picks up the value on its next bind.
        titleCount = count;
    }

    public void setFiltered(boolean filter) {
        // Does not notify; the message row picks up the value on its next bind.
        filtered = filter;
    }

    public void setItems(List<SearchResult> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Receives to-do row clicks and the bottom row's button click.
     */
    interface TodoItemListener {

        void onTodoClick(BinderTodo todo, SearchResult result);

        void onViewClosed();
    }

    /**
     * Looks up every id that any of the five layouts might have. findViewById returns null for ids
     * absent from the inflated layout, so only the fields of this row's layout are set, and each
     * bind branch reads only those.
     */
    class TodoViewHolder extends RecyclerView.ViewHolder {
        private View divider;
        private TextView titleCountView;
        private TextView todoTitleView;
        private TextView todoInfoView;
        private TextView assignedLabel;
        private TextView assignedUserView;
        private TextView assignedToYouView;
        private TextView dueDateView;
        private TextView viewClosedButton;
        private CheckBox checkbox;
        private TextView emptyMessageView;
        private View closeButton;

        public TodoViewHolder(View itemView) {
            super(itemView);

            divider = itemView.findViewById(R.id.view_divide_line);

            titleCountView = itemView.findViewById(R.id.tv_title_count);

            todoTitleView = itemView.findViewById(R.id.tv_todo_title);
            todoInfoView = itemView.findViewById(R.id.tv_todo_info);
            assignedLabel = itemView.findViewById(R.id.tv_assigned);
            assignedUserView = itemView.findViewById(R.id.tv_assigned_user);
            assignedToYouView = itemView.findViewById(R.id.tv_assigned_to_you);
            dueDateView = itemView.findViewById(R.id.tv_due_date);
            viewClosedButton = itemView.findViewById(R.id.tv_view_closed);

            checkbox = itemView.findViewById(R.id.checkbox);

            emptyMessageView = itemView.findViewById(R.id.tv_empty_msg);

            closeButton = itemView.findViewById(R.id.iv_close);
        }
    }
}

package com.belrazo.binder.ui.flow;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.ui.util.DateUtil;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.mepsdk.R;

/**
 * The details row at the top of a flow detail screen: it keeps the object shown (mData) and
 * whether the user may edit it (mEditable), and hands clicks on its children to the screen.
 */
public abstract class BinderDetailView<T> extends RecyclerView.ViewHolder implements View.OnClickListener {

    /** The screen that hosts the row hears the clicks that the row does not handle itself. */
    public interface OnItemActionListener {
        void onItemChildClick(View view, int id);
    }

    protected final Context mContext;
    protected final OnItemActionListener mListener;
    protected T mData;
    protected boolean mEditable;

    public BinderDetailView(Context context, View itemView, OnItemActionListener listener) {
        super(itemView);
        mContext = context;
        mListener = listener;
    }

    public void setData(T data) {
        mData = data;
    }

    public T getData() {
        return mData;
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
    }

    /** Draws mData; row is the adapter position of the row. */
    public void bindData(int row) {
        onChanged(row);
    }

    public void onChildClick(View itemView, int id) {
        if (mListener != null) {
            mListener.onItemChildClick(itemView, id);
        }
    }

    @Override
    public void onClick(View view) {
        onChildClick(view, view.getId());
    }

    // The editable details row of a flow object (a to-do): its views, found by initViews, show the
    // object's fields; edits go to the screen through the Listener.

    /** The screen hears the edits made in the row. */
    public interface Listener extends OnItemActionListener {
        void onTitleChanged(String title);

        void onCompleteChanged(boolean completed);

        /** The due date, reminder or assignee was tapped: the screen opens the editor. */
        void onEditClicked();
    }

    protected Listener listener;
    /** The activity that hosts the row, once bound. */
    protected Activity host;
    protected EditText titleEditText;
    protected CheckBox completedCheckBox;
    protected TextView dueDateView;
    protected TextView remindTimeView;
    protected TextView assigneeView;
    protected TextView sourceView;
    protected TextView commentCountView;
    /** The title had the focus: a rebind of row 0 leaves the text being typed alone. */
    protected boolean wasFocused;
    protected boolean focusHandled = true;

    public BinderDetailView(Context context, View itemView, Listener listener, boolean readOnly) {
        this(context, itemView, (OnItemActionListener) listener);
        this.listener = listener;
        mEditable = !readOnly;
    }

    protected void initViews(View parent) {
        titleEditText = parent.findViewById(R.id.todo_title);
        completedCheckBox = parent.findViewById(R.id.todo_completed);
        dueDateView = parent.findViewById(R.id.todo_due_date);
        remindTimeView = parent.findViewById(R.id.todo_remind_time);
        assigneeView = parent.findViewById(R.id.todo_assignee);
        sourceView = parent.findViewById(R.id.todo_source);
        commentCountView = parent.findViewById(R.id.todo_comment_count);
        titleEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChanged(v, hasFocus);
            }
        });
        completedCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCompleteChanged(completedCheckBox.isChecked());
                }
            }
        });
        View.OnClickListener edit = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && canEdit()) {
                    listener.onEditClicked();
                }
            }
        };
        dueDateView.setOnClickListener(edit);
        remindTimeView.setOnClickListener(edit);
        assigneeView.setOnClickListener(edit);
    }

    protected void showCompleted(boolean completed) {
        completedCheckBox.setChecked(completed);
    }

    protected void showDueDate(long time) {
        dueDateView.setText(time > 0 ? DateUtil.formatDate(time) : mContext.getString(R.string.No_due_date));
    }

    protected void showRemindTime(long time) {
        remindTimeView.setText(time > 0 ? DateUtil.formatDateTime(time) : mContext.getString(R.string.No_reminder));
    }

    protected void showTitle(String title) {
        if (!TextUtils.equals(titleEditText.getText(), title)) {
            titleEditText.setText(title);
        }
    }

    protected void showAssignee(Assignee assignee) {
        assigneeView.setText(assignee != null ? DisplayNames.getDisplayName(assignee) : mContext.getString(R.string.No_assignee));
    }

    /** The board number is no text of the row: it only tells the row which board the object is on. */
    protected void showBoardId(long boardId) {
        itemView.setTag(R.id.tag_key_2, boardId);
    }

    protected void showSource(String source) {
        sourceView.setText(source);
        sourceView.setVisibility(TextUtils.isEmpty(source) ? View.GONE : View.VISIBLE);
    }

    protected void showCommentCount(int count) {
        commentCountView.setText(String.valueOf(count));
    }

    /** Enables the inputs as the user may edit the object. */
    protected void updateViews() {
        titleEditText.setEnabled(canEdit());
        completedCheckBox.setEnabled(mEditable);
    }

    public void onItemClick(View view, int position) {
    }

    /** Row index changed: the row is drawn again from mData. */
    public void onChanged(int index) {
    }

    protected boolean canEdit() {
        return mEditable;
    }

    protected String getTitle() {
        return "";
    }

    protected boolean canDelete() {
        return false;
    }

    protected boolean canAssign() {
        return false;
    }

    protected void onFocusChanged(View view, boolean visible) {
    }

    public void bindActivity(Activity activity) {
        host = activity;
    }

    /** Draws the object again, as it is now. */
    public void refresh(T data) {
        mData = data;
        onChanged(0);
    }

    public void setReminderDate(long time) {
        showRemindTime(time);
    }
}

/*
 * Shows one to-do in a detail view that may be editable or read-only. It fills each field from the
 * bound BinderTodo and decides from the to-do's state and the session's current assignee whether
 * edit, delete and assign are offered. Title edits are committed when focus leaves: a blank title
 * raises an alert and sends focus back to the title, and a changed non-blank title goes to the
 * listener. The wasFocused and focusHandled flags set in onFocusChanged also decide whether
 * onChanged rebinds the data.
 */
package com.belrazo.binder.ui.flow.todo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.flow.BinderDetailView;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.mepsdk.R;

public class TodoDetailView extends BinderDetailView<BinderTodo> implements View.OnClickListener {
    private static final String TAG = TodoDetailView.class.getSimpleName();

    /**
     * Defaults to an editable view.
     */
    public TodoDetailView(Context context, View parentView, Listener listener) {
        this(context, parentView, listener, false);
    }

    /**
     * A null to-do leaves every field as it was. Otherwise each field is pushed to the view, and
     * updateViews runs last so that it sees all of the new values.
     */
    public void bindTodo(BinderTodo todo) {
        if (todo == null) {
            return;
        }
        showCompleted(todo.isCompleted());
        showDueDate(todo.getDueDate());
        showRemindTime(todo.getReminderTime());
        showTitle(todo.getName());
        showAssignee(todo.getAssignee());
        showBoardId(todo.getBoardId());
        showSource(todo.getSource());
        showCommentCount(todo.getCommentCount());
        updateViews();
    }

    /**
     * initViews runs only after super has stored the context, parent view and listener.
     */
    public TodoDetailView(final Context context, View parentView, Listener listener, boolean readOnly) {
        super(context, parentView, listener, readOnly);

        initViews(parentView);
    }

    @Override
    public void onItemClick(final View view, final int position) {
    }

    @Override
    public void onChanged(final int Index) {
        // While the last focus change left wasFocused true, a change at index 0 is ignored, so
        // mData is not rebound over the field in use. Any other index is still handled.
        if (wasFocused && Index == 0) {
            return;
        }
        super.onChanged(Index);
        bindTodo(mData);
    }

    @Override
    protected boolean canEdit() {
        return mEditable && mData != null && !mData.isCompleted();
    }

    @Override
    protected String getTitle() {
        return mData.getName();
    }

    @Override
    protected boolean canDelete() {
        // A null mData falls through to false. Owner type 10 needs the current assignee's
        // canManageTodos right. Owner type 20 is deletable when the to-do has no assignee or its
        // assignee is not the current user. Any other owner type returns false.
        if (mData != null) {
            int ownerType = mData.getOwnerType();
            if (ownerType == 10 && SessionManager.getInstance().getCurrentAssignee().canManageTodos()) {
                return true;
            }
            if (ownerType == 20 && (mData.getAssignee() == null || !mData.getAssignee().isMyself())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean canAssign() {
        // All three must hold: the manage right, data present, and status 10. A status of 20, for
        // example, gives false.
        return SessionManager.getInstance().getCurrentAssignee().canManageTodos() && mData != null && mData.getStatus() == 10;
    }

    @Override
    protected void onFocusChanged(final View view, final boolean visible) {
        if (!visible) {
            if (!((Activity)mContext).isFinishing()) {
                final String newTitle = titleEditText.getText().toString();
                if (TextUtils.isEmpty(newTitle.trim())) {
                    // The check runs after the current message, on the Handler of the calling
                    // thread.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The alert shows only if focusHandled was already true when the
                            // runnable runs. The flag is then set true either way, so a blank
                            // title on the first pass shows no alert.
                            if (focusHandled) {
                                Context context = view.getContext();
                                MXAlertDialog.show(context, null, AppContext.getString(R.string.To_Do_title_is_required), R.string.OK, new MXAlertDialog.OnButtonClickListener() {
                                    @Override
                                    public void onButtonClick() {
                                        titleEditText.requestFocus();
                                        new Handler().postDelayed(new Runnable() {
                                                public void run() {
                                                    UiUtils.hideKeyboard(view.getContext(), view);
                                                    if (host != null && host instanceof FragmentActivity) {
                                                        FragmentActivity activity = (FragmentActivity) host;
                                                        FragmentManager manager = activity.getSupportFragmentManager();
                                                        Fragment fragment = manager.findFragmentByTag(TodoDetailsFragment.class.getSimpleName());
                                                        if (fragment != null && fragment instanceof TodoDetailsFragment) {
                                                            int scrollY = 0;
                                                            int scrollX = 0;
                                                            ((TodoDetailsFragment) fragment).scrollView.scrollTo(scrollX, scrollY);
                                                        }
                                                    }
                                                }
                                        }, 300);
                                    }
                                });
                            }
                            focusHandled = true;
                        }
                    });
                    // Returning here skips the flag updates below, so wasFocused stays as it was
                    // and onChanged keeps ignoring index 0.
                    return;
                } else { // valid title
                    // A title equal to the current name is not reported, so moving focus away
                    // without editing sends nothing.
                    if (!TextUtils.equals(newTitle, getTitle())) {
                        // fire data changed
                        if (listener != null) {
                            listener.onTitleChanged(newTitle);
                        }
                    }
                }
            }
        }

        // The state recorded here is what onChanged checks next.
        if (visible) {
            wasFocused = true;
        } else {
            wasFocused = false;
        }

        focusHandled = true;
    }

}

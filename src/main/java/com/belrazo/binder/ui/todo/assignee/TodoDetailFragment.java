package com.belrazo.binder.ui.todo.assignee;

import android.os.Bundle;

import com.belrazo.binder.common.base.BaseListFragment;
import com.belrazo.binder.common.base.Presenter;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.util.PermissionUtil;
import com.belrazo.util.Log;

/**
 * 显示todo细节的Fragment基类
 */
public class TodoDetailFragment<P extends Presenter> extends BaseListFragment<P> {
    private static final String TAG = TodoDetailFragment.class.getSimpleName();

    protected String todoId;
    protected String todoObjectId;
    protected String binderId;
    protected BinderTodo todo;
    protected BinderInfo binder;
    protected boolean canWrite;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required here; an absent key yields a null id.
        todoId = getArguments().getString("todo_id");
        todoObjectId = getArguments().getString("todo_object_id");
        binderId = getArguments().getString("binder_id");
        todo = new BinderTodo();
        todo.setId(todoId);
        todo.setObjectId(todoObjectId);
        binder = new BinderInfo();
        // Only the object id is set, so the permission check below sees nothing else of the
        // binder.
        binder.setObjectId(binderId);

        canWrite = PermissionUtil.canWrite(binder);

        Log.i(TAG, "mTodoId = {}, mTodoObjectId = {}, mBinderId = {}, mCanWrite = {}", todoId, todoObjectId, binderId, canWrite);
    }
}

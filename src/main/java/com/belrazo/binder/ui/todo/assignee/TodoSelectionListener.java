package com.belrazo.binder.ui.todo.assignee;

import com.belrazo.binder.model.entity.Todo;

/**
 * 选中todo回调
 */
public interface TodoSelectionListener {
    void onTodoChanged(Todo todo, boolean canWrite);
}

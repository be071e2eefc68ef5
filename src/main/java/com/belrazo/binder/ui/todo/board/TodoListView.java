package com.belrazo.binder.ui.todo.board;

import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.model.entity.Todo;

import java.util.List;

/**
 * Callbacks the presenter makes; it calls them only while this view is attached.
 */
public interface TodoListView extends BaseView {
    void onTodosLoaded(List<Todo> todoList);

    void onTodosCreated(List<Todo> todoList);

    void onTodosUpdated(List<Todo> todoList);

    void openTodoEditor(Todo todo);

    void onTodosDeleted(List<Todo> todoList);

    void onEmptyStateChanged(boolean isEmpty);
}

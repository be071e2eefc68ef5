package com.belrazo.binder.ui.todo.board;

import com.belrazo.binder.common.base.Presenter;
import com.belrazo.binder.model.entity.Todo;
import com.belrazo.binder.model.entity.UserBinder;

public interface TodoListPresenter extends Presenter<TodoListView, UserBinder> {
    void setTodoCompleted(Todo todo, boolean completed);

    void openTodo(Todo todo);

    void reorderTodo(Todo moveTodo, Todo nextTodo);

    void setTodoPriority(Todo todo, boolean priority);
}

// Stand-in for the maker's embedding SDK (com.belrazo.sdk.chat.controller, not obtainable): the
// to-do hooks. TodoDetailActionListener hears the to-do detail's actions; it is the listener the
// to-do board calls when a to-do is picked, which it takes as a to-do received.
package com.belrazo.sdk.chat.controller;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Todo;
import com.belrazo.binder.ui.todo.assignee.TodoSelectionListener;

public interface TodoController {

    interface TodoDetailActionListener extends TodoSelectionListener {
        void onClose();

        void onTodoReceived(BinderTodo todo);

        void onFlagChanged(boolean isDone);

        void showTodoDetail(BinderTodo todo);

        @Override
        default void onTodoChanged(Todo todo, boolean canWrite) {
            if (todo instanceof BinderTodo) onTodoReceived((BinderTodo) todo);
        }
    }
}

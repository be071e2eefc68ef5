package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Todo;

import java.util.List;

public interface TodoInteractor {

    /**
     * Receives batched changes from the subscription that getTodoList opens. A list is never empty
     * when delivered by the shown implementation.
     */
    public interface TodoListener {
        public void onTodosAdded(List<Todo> todoList);

        public void onTodosUpdated(List<Todo> todoList);

        public void onTodosDeleted(List<Todo> todoList);
    }

    /**
     * Call this before any request method, because the shown implementation reads the binder id
     * from here on every request.
     */
    public void init(BinderInfo binder, TodoListener listener);

    public void cleanup();

    /**
     * get todo list and subscribe to its changes
     *
     * @param callback
     */
    public void getTodoList(Callback<List<Todo>> callback);

    /**
     * create new todo
     *
     * @param name
     * @param note
     * @param userIds               mentioned user ids
     * @param editableEditorType    -1 to leave unset
     * @param completableEditorType -1 to leave unset
     * @param callback
     */
    public void createTodo(String name, String note, List<String> userIds, int editableEditorType,
                            int completableEditorType, Callback<BinderTodo> callback);

    /**
     * reorder todo position
     *
     * @param todo
     * @param beforeTodo
     * @param callback
     */
    public void moveTodo(Todo todo, Todo beforeTodo, Callback<Void> callback);

    /**
     * get all todo list
     *
     * @param callback
     */
    public void retrieveAllTodoList(Callback<List<Todo>> callback);

}

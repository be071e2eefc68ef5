// Stand-in for the maker's embedding SDK (com.belrazo.sdk.chat.impl, not obtainable): a to-do as
// handed to the embedding app's hooks.
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.Todo;

public class TodoImpl implements com.belrazo.sdk.chat.model.Todo {
    private final Todo todo;

    public TodoImpl(Todo todo) {
        this.todo = todo;
    }

    public String getId() {
        return todo.getId();
    }

    public String getBinderId() {
        return todo.getObjectId();
    }

    /** The binder's to-do behind this one. */
    public com.belrazo.binder.model.entity.BinderTodo getAbsTodo() {
        com.belrazo.binder.model.entity.BinderTodo binderTodo = new com.belrazo.binder.model.entity.BinderTodo();
        binderTodo.setObjectId(todo.getObjectId());
        binderTodo.setId(todo.getId());
        return binderTodo;
    }

    /** A to-do handed on as an entity of its binder. */
    public TodoImpl(com.belrazo.binder.model.entity.Entity todo) {
        this((Todo) todo);
    }
}

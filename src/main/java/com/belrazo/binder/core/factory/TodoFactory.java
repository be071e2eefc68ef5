package com.belrazo.binder.core.factory;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Todo;

/**
 * Makes the entity for an entry of a binder's to-do list, by its todo_type.
 */
public final class TodoFactory {
    private TodoFactory() {
    }

    public static Todo create(String todoType) {
        return "todo".equals(todoType) ? new BinderTodo() : new Todo();
    }
}

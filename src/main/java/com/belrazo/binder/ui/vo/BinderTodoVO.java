package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderTodo;

import org.parceler.Parcel;

/**
 * A to-do of a binder (a {@link BinderTodo}) as screens pass it in a Bundle.
 */
@Parcel
public class BinderTodoVO extends EntityVO {

    public void copyFrom(BinderTodo todo) {
        itemId = todo.getId();
        objectId = todo.getObjectId();
    }

    public BinderTodo toBinderTodo() {
        BinderTodo todo = new BinderTodo();
        todo.setItemId(itemId);
        todo.setObjectId(objectId);
        return todo;
    }
}

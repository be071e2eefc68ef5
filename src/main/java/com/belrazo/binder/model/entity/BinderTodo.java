package com.belrazo.binder.model.entity;

/**
 * A to-do of a binder: item mId of the binder object.
 */
public class BinderTodo extends Todo {

    /** The to-do as events about it carry it. */
    public BinderTodo getTodoObject() {
        return this;
    }
}

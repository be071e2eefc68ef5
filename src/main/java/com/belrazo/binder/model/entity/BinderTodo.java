package com.belrazo.binder.model.entity;

/**
 * A to-do of a binder: item mId of the binder object.
 */
public class BinderTodo extends Todo {

    /** The to-do's number within its binder. */
    public long getTodoId() {
        return getLong("sequence");
    }

    public boolean isCompleted() {
        return getBoolean("is_complete");
    }

    /** The to-do as events about it carry it: its number, which the overview lists match on. */
    public long getTodoObject() {
        return getTodoId();
    }

    /** The number of the board the to-do belongs to ("board_id"). */
    public long getBoardId() {
        return getLong("board_id");
    }
}

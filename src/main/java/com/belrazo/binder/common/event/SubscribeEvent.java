package com.belrazo.binder.common.event;

/**
 * An app-wide event posted on EventBus: a type code (read as getType or getCode) and the object it
 * carries, if any (the picked contacts, a saved meet, a Bundle of arguments...).
 */
public class SubscribeEvent {
    private final int type;
    private Object data;
    private android.os.Bundle extras;
    private android.os.Bundle arguments;

    public SubscribeEvent(int type) {
        this(null, type);
    }

    public SubscribeEvent(Object data, int type) {
        this.data = data;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getCode() {
        return type;
    }

    /** The carried object, as the type that the receiver knows its code to carry. */
    @SuppressWarnings("unchecked")
    public <T> T getData() {
        return (T) data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /** A to-do to open (type 108) is carried as the data. */
    public void setTodo(com.belrazo.binder.model.entity.Todo todo) {
        this.data = todo;
    }

    /** Arguments for the screen that the event opens. */
    public void setExtras(android.os.Bundle extras) {
        this.extras = extras;
    }

    public android.os.Bundle getExtras() {
        return extras;
    }

    /** The arguments of the screen that posted the event. */
    public void setArguments(android.os.Bundle arguments) {
        this.arguments = arguments;
    }

    public android.os.Bundle getArguments() {
        return arguments;
    }

    /** The posting screen's arguments (a picker's action and entity), else the extras. */
    public android.os.Bundle getBundle() {
        return arguments != null ? arguments : extras;
    }

    /** The carried object as an entity (the binder picked for a copy). */
    public Object getEntity() {
        return data;
    }

    /** The binder object the event is about. */
    public void setEntity(Object entity) {
        setData(entity);
    }
}

package com.belrazo.binder.model.entity;

/**
 * A change of the session's entities: what changed (a code) and the ids of the entities.
 */
public class SessionEvent {
    private final int code;
    private final String[] ids;

    public SessionEvent(int code, String... ids) {
        this.code = code;
        this.ids = ids;
    }

    public int getCode() {
        return code;
    }

    public String[] getIds() {
        return ids;
    }
}

package com.belrazo.binder.common.event;

/**
 * An app-wide event about a binder or an object in it (posted on EventBus).
 */
public class BinderEvent {
    private final String binderId;
    private final int type;
    private final Object data;

    private BinderEvent(String binderId, int type, Object data) {
        this.binderId = binderId;
        this.type = type;
        this.data = data;
    }

    public static BinderEvent create(String binderId, int type, Object data) {
        return new BinderEvent(binderId, type, data);
    }

    public String getBinderId() {
        return binderId;
    }

    public int getType() {
        return type;
    }

    public Object getPayload() {
        return data;
    }
}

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

    /** The types of events about a binder as a whole (besides the to-do ones, 513 and 514). */
    public static final class EventType {
        /** A whiteboard is to be made in the binder (payload: the binder, folder and name). */
        public static final int CREATE_WHITEBOARD = 1;

        private EventType() {
        }
    }

    private com.belrazo.binder.model.entity.Folder folder;
    private String name;

    /** An event about the binder itself, carrying it. */
    public static BinderEvent create(com.belrazo.binder.model.entity.UserBinder binder, int type,
                                     com.belrazo.binder.model.entity.Folder folder, String name) {
        BinderEvent event = new BinderEvent(binder.getBoardId(), type, binder);
        event.folder = folder;
        event.name = name;
        return event;
    }

    /**
     * The binder the event is about: the one it carries, else the binder on screen when the event
     * is about that one (a to-do of it changed, say); null otherwise.
     */
    public com.belrazo.binder.model.entity.UserBinder getBinder() {
        if (data instanceof com.belrazo.binder.model.entity.UserBinder) {
            return (com.belrazo.binder.model.entity.UserBinder) data;
        }
        com.belrazo.binder.model.entity.UserBinder current = com.belrazo.binder.ui.app.AppContext.getInstance().getCurrentBinder();
        return current != null && binderId != null && binderId.equals(current.getBoardId()) ? current : null;
    }

    public com.belrazo.binder.model.entity.Folder getFolder() {
        return folder;
    }

    public String getName() {
        return name;
    }
}

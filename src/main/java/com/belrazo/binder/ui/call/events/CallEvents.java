/*
 * An Event pairs a Type with an untyped payload, which subscribers cast according to the type.
 */
package com.belrazo.binder.ui.call.events;

/** Events of the current 1:1 or meet call, posted on the EventBus. */
public final class CallEvents {
    private CallEvents() {
    }

    public enum Type {
        CALL_STATE_CHANGED,
        PEER_UPDATED
    }

    public static class Event {
        private final Type type;
        /**
         * For CALL_STATE_CHANGED, CallProviderImpl puts a CallState here.
         */
        private final Object data;

        public Event(Type type, Object data) {
            this.type = type;
            this.data = data;
        }

        public Type getType() {
            return type;
        }

        public Object getData() {
            return data;
        }
    }
}

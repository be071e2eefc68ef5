/*
 * Event types and immutable event objects for UC call changes: a CallsEvent pairs a CallsEventType
 * with the Call it concerns, while a ConnectionEvent carries only its ConnectionEventType, with no
 * call attached.
 */
package com.belrazo.binder.ui.call.uc;

import com.belrazo.sdk2.meet.model.Call;

/** Updates of the UC calls and of their connection, posted on the EventBus. */
public final class CallUpdates {
    /**
     * Private, so the class only groups the nested types and is never instantiated.
     */
    private CallUpdates() {
    }

    public enum CallsEventType {
        UPDATE
    }

    public enum ConnectionEventType {
        RECONNECTING,
        RECONNECT_FAILED
    }

    public static class CallsEvent {
        private final CallsEventType type;
        private final Call call;

        public CallsEvent(CallsEventType type, Call call) {
            this.type = type;
            this.call = call;
        }

        public CallsEventType getType() {
            return type;
        }

        public Call getCall() {
            return call;
        }
    }

    public static class ConnectionEvent {
        private final ConnectionEventType type;

        public ConnectionEvent(ConnectionEventType type) {
            this.type = type;
        }

        public ConnectionEventType getType() {
            return type;
        }
    }
}

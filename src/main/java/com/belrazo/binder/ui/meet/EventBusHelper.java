/*
 * Routes app events through the single default greenrobot EventBus and defines the event objects
 * posted on it. register and unregister keep their own list of subscribers alongside the bus, so
 * an object is registered at most once through this helper, and only objects it registered are
 * later unregistered. Every event type extends BusEvent, which pairs an int code with an optional
 * payload. The subclasses add public fields for one, two or four extra values, or for a
 * CoBrowseTab with an extra object.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.entity.CoBrowseTab;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public final class EventBusHelper {
    private static final EventBus bus = EventBus.getDefault();
    /**
     * Holds each subscriber added by register until unregister removes it. contains and remove
     * compare with equals, and the list keeps a reference to each subscriber in the meantime.
     */
    private static ArrayList<Object> pendingRegistrations = new ArrayList<>();

    private static EventBus getBus() {
        return bus;
    }

    public static void post(Object event) {
        getBus().post(event);
    }

    public static void register(Object event) {
        // Both checks are needed: the list skips objects this helper already added, and
        // isRegistered skips objects registered on the bus elsewhere, which are then not tracked
        // here.
        if (!pendingRegistrations.contains(event) && !getBus().isRegistered(event)) {
            getBus().register(event);
            pendingRegistrations.add(event);
        }
    }

    public static void unregister(Object event) {
        // An object registered on the bus directly, not through register, is not in the list and
        // stays registered.
        if (pendingRegistrations.contains(event)) {
            getBus().unregister(event);
            pendingRegistrations.remove(event);
        }
    }

    /**
     * code is fixed at construction. payload stays null until setData is called.
     */
    private static class BusEvent {
        private Object payload;
        private int code;

        protected BusEvent(int code) {
            this.code = code;
        }

        public int getType() {
            return code;
        }

        public Object getData() {
            return payload;
        }

        public void setData(Object payload) {
            this.payload = payload;
        }
    }

    public static class FlagEvent extends BusEvent {
        public FlagEvent(int code) {
            super(code);
        }
    }

    public static class SimpleEvent extends BusEvent {
        public SimpleEvent(int code) {
            super(code);
        }

    }

    public static class ObjectEvent extends BusEvent {
        public Object value;

        public ObjectEvent(int code) {
            super(code);
        }
    }

    public static class MeetingEvent extends BusEvent {
        public CoBrowseTab meeting;
        public Object extra;

        public MeetingEvent(int code) {
            super(code);
        }
    }

    public static class SingleObjectEvent extends BusEvent {
        public Object value;

        public SingleObjectEvent(int code) {
            super(code);
        }
    }

    public static class ValueEvent extends BusEvent {
        public Object value;

        public ValueEvent(int code) {
            super(code);
        }
    }

    public static class PairEvent extends BusEvent {
        public Object first;
        public Object second;

        /**
         * Protected, so only subclasses and classes in this package can create a PairEvent.
         */
        protected PairEvent(int code) {
            super(code);
        }
    }

    public static class QuadEvent extends BusEvent {
        public Object first;
        public Object second;
        public Object third;
        public Object fourth;

        public QuadEvent(int code) {
            super(code);
        }
    }

}

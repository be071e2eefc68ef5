package com.belrazo.binder.ui.call;

import com.belrazo.binder.model.entity.UserBinder;

/**
 * How a one-to-one call is placed.
 */
public class CallConfig {
    /** The options of a call: the conversation it belongs to, and its media. */
    public static class CallOptions {
        /** The conversation that the call is placed from; null when none. */
        public UserBinder userBinder;
        public boolean videoCall;
        public boolean voipEnabled;
        public boolean allVideoOn;
        /** Started from the call-now screen. */
        public boolean callNow;
        /** The session of the user placing the call. */
        public String sessionKey;
        /** Whether the call may be turned into a meet. */
        public boolean meetEnabled;
    }
}

package com.belrazo.binder.ui.call.impl;

import com.belrazo.sdk2.meet.CallSession;

import java.util.HashSet;
import java.util.Set;

/**
 * The keys of the call callbacks that wait for a call session.
 */
public class CallSessionRegistry {
    private static final CallSessionRegistry INSTANCE = new CallSessionRegistry();

    private final Set<Integer> callbacks = new HashSet<>();
    private CallSession activeSession;

    public static CallSessionRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void registerCallback(int key) {
        callbacks.add(key);
    }

    /** The call session that the call screen shows. */
    public synchronized void setActiveSession(CallSession session) {
        activeSession = session;
    }

    public synchronized CallSession getActiveSession() {
        return activeSession;
    }
}

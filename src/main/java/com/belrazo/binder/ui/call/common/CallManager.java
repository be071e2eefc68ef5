package com.belrazo.binder.ui.call.common;

import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.impl.CallSessionImpl;
import com.belrazo.sdk2.meet.model.Call;

/**
 * The one-to-one call of this device: its session while the call runs.
 */
public class CallManager {
    private static final CallManager INSTANCE = new CallManager();

    private CallSession session;

    public static CallManager getInstance() {
        return INSTANCE;
    }

    public synchronized CallSession getSession() {
        return session;
    }

    public synchronized void setSession(CallSession session) {
        this.session = session;
    }

    /** The call of the session; null when there is none, or it is not in the call. */
    public synchronized Call getCurrentCall() {
        if (session instanceof CallSessionImpl && session.isInCall()) {
            return ((CallSessionImpl) session).getCall();
        }
        return null;
    }
}

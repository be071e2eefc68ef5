package com.belrazo.binder.ui.call.uc;

import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.Call;

/**
 * The unified-communications (PBX) calls of this device: the call ringing now and the session of
 * the call that runs.
 */
public class UcCallManager {
    private static final UcCallManager INSTANCE = new UcCallManager();

    private Call ringingCall;
    private CallSession session;

    public static UcCallManager getInstance() {
        return INSTANCE;
    }

    public synchronized Call getRingingCall() {
        return ringingCall;
    }


    public synchronized CallSession getSession() {
        return session;
    }

}

package com.belrazo.binder.ui.call.pstn;

import com.belrazo.sdk2.meet.model.Call;

/**
 * The telephone (PSTN) call of this device, while one runs.
 */
public class PSTNManager {
    private static final PSTNManager INSTANCE = new PSTNManager();

    private Call currentCall;

    public static PSTNManager getInstance() {
        return INSTANCE;
    }

    public synchronized Call getCurrentCall() {
        return currentCall;
    }

}

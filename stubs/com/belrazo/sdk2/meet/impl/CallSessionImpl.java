// Stand-in for the maker's calling SDK (com.belrazo.sdk2.meet.impl.CallSessionImpl, not
// obtainable): a call session over one Call; it is in the call until the call has ended.
package com.belrazo.sdk2.meet.impl;

import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallState;

public class CallSessionImpl implements CallSession {
    private final Call call;

    public CallSessionImpl(Call call) {
        this.call = call;
    }

    public Call getCall() {
        return call;
    }

    @Override
    public boolean isInCall() {
        return call.getState() == CallState.CONNECTED;
    }

    /** Moves the call to the state, with the reason when one is known. */
    public static void updateCallStatus(Call call, CallState state, String reason) {
        if (call != null) {
            call.setState(state, reason);
        }
    }

    private final StringBuilder dtmf = new StringBuilder();

    @Override
    public void sendDtmfCode(char digit) {
        dtmf.append(digit);
    }

    /** The digits sent so far. */
    public String getDtmfCodes() {
        return dtmf.toString();
    }

    /** A phone call cannot become a meet. */
    @Override
    public void switchToMeet() {
    }

    @Override
    public void hangup(com.belrazo.sdk.common.ApiCallback<String> callback) {
        call.setState(CallState.ENDED, "hangup");
        if (callback != null) {
            callback.onCompleted(CallState.ENDED.name());
        }
    }

    @Override
    public CallState getCallState() {
        return call.getState();
    }

    @Override
    public com.belrazo.sdk.meet.model.Meet getMeet() {
        return null;
    }

    @Override
    public com.belrazo.sdk.common.model.User getPeer() {
        return null;
    }

    @Override
    public com.belrazo.sdk.meet.model.MeetSession getMeetSession() {
        return null;
    }
}

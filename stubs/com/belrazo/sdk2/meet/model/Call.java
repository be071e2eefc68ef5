// Stand-in for the maker's calling SDK (com.belrazo.sdk2.meet.model.Call, not obtainable): a call
// to or from a peer, with its state.
package com.belrazo.sdk2.meet.model;

public class Call {
    private final String callId;
    private final String peerName;
    private final String peerSipNumber;
    private CallState state = CallState.CONNECTING;
    private String reason;

    public Call(String callId, String peerName, String peerSipNumber) {
        this.callId = callId;
        this.peerName = peerName;
        this.peerSipNumber = peerSipNumber;
    }

    public String getCallId() {
        return callId;
    }

    public String getPeerName() {
        return peerName;
    }

    public String getPeerSipNumber() {
        return peerSipNumber;
    }

    public CallState getState() {
        return state;
    }

    /** Why the call reached its state, such as why it ended; null when not told. */
    public String getReason() {
        return reason;
    }

    public void setState(CallState state, String reason) {
        this.state = state;
        this.reason = reason;
    }

    /** A phone peer has no picture. */
    public void fetchPeerAvatar(com.belrazo.sdk.common.ApiCallback<String> callback) {
        callback.onError(404, "no picture for " + peerSipNumber);
    }
}

// Stand-in for the maker's calling SDK (com.belrazo.sdk2.meet.CallSession, not obtainable): the
// app's handle on a running call.
package com.belrazo.sdk2.meet;

public interface CallSession {
    boolean isInCall();

    void sendDtmfCode(char digit);

    /** Turns the call into a meet with the people invited to it. */
    void switchToMeet();

    void hangup(com.belrazo.sdk.common.ApiCallback<String> callback);

    com.belrazo.sdk2.meet.model.CallState getCallState();

    /** The meet that the call runs in; null for a phone (SIP) call. */
    com.belrazo.sdk.meet.model.Meet getMeet();

    /** The user at the other end; null for a phone (SIP) call. */
    com.belrazo.sdk.common.model.User getPeer();

    com.belrazo.sdk.meet.model.MeetSession getMeetSession();
}

// Stand-in for the maker's calling SDK (com.belrazo.sdk2.meet.CallSession, not obtainable): the
// app's handle on a running call.
package com.belrazo.sdk2.meet;

public interface CallSession {
    boolean isInCall();
}

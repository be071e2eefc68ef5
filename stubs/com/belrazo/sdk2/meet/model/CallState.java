// Stand-in for the maker's calling SDK (com.belrazo.sdk2.meet.model.CallState, not obtainable):
// the state of a one-to-one or PBX call.
package com.belrazo.sdk2.meet.model;

public enum CallState {
    CONNECTING,
    CONNECTED,
    ENDED
}

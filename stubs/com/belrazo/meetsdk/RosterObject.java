// Stand-in for the meeting media engine (com.belrazo.meetsdk): a plain in-memory engine that keeps
// each session's state and calls back, so that the project's code runs.
package com.belrazo.meetsdk;

/** An entry of a session's roster, as the roster lists hand it out. */
public interface RosterObject {
    String getParticipantId();
}

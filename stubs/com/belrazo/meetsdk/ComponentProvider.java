// Stand-in for the meeting media engine (com.belrazo.meetsdk): a plain in-memory engine that keeps
// each session's state and calls back, so that the project's code runs.
package com.belrazo.meetsdk;

/** A running component of a session (screen share, file presenting, co-browse). */
public interface ComponentProvider {
    MeetComponent.Type getComponentType();
}

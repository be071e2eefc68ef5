// Stand-in for the meeting media engine (com.belrazo.meetsdk): a plain in-memory engine that keeps
// each session's state and calls back, so that the project's code runs.
package com.belrazo.meetsdk;

/** Control side of a meet; the manager only holds a reference to it. */
public class MeetController {
}
